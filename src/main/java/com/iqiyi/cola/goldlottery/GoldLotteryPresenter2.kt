/*
 * Fetches the server's game list, matches it against local game assets, and gives the view rows of
 * three games. It also keeps a separate pool for random picks. The constructor reuses or builds a
 * Retrofit client for the current base url. loadGamePlayList filters on the io scheduler and
 * delivers on the main thread. The mode bit mask decides which game types are shown and which can
 * be picked, and execute cancels pending loads.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.goldlottery.model.PlayGameInfo
import com.iqiyi.cola.goldlottery.model.PlayGameListInfo
import com.iqiyi.cola.goldlottery.model.PlayGameRow
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import java.util.Random

class GoldLotteryPresenter2(
    private val context: Context,
    private val view: GoldLotteryContract2.View2,
    private val mode: Int) :
    GoldLotteryContract2.Presenter {
    /**
     * Holds every load subscription so execute can cancel them together; once disposed it also
     * disposes anything added later at once.
     */
    private val disposables = CompositeDisposable()

    private val api: GoldLotteryApi

    init {
        // Reuse the cached client for this base url, or build and cache a new one
        val baseUrl = ApiConfig.baseUrl
        // ApiClient.clients is shared with other callers, so any instance using the same base url
        // reuses one client and Retrofit pair.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(com.iqiyi.converter.gson.GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                    .create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        api = clientPair.second.create(GoldLotteryApi::class.java)
    }

    /**
     * Random-pick pool, cleared and refilled by each load; it can be smaller than the shown list
     * because some types are shown but not pickable.
     */
    private val gameDetailList = arrayListOf<PlayGameListInfo>()

    /**
     * Needs a load that put at least one game in the pool; on an empty pool nextInt(0) throws
     * IllegalArgumentException.
     */
    override fun pickRandomGame(): PlayGameListInfo {
        return gameDetailList[Random().nextInt(gameDetailList.size)]
    }


    /**
     * Linear search for the first server entry with a matching gameId; null when the list is null
     * or nothing matches.
     */
    private fun findGameDetail(
        gameDetails: ArrayList<PlayGameInfo>?,
        gameId: Int
    ): PlayGameInfo? {

        gameDetails?.let {
            for (gameDetail in it) {
                if (gameId == gameDetail.gameId)
                    return gameDetail
            }
        }
        return null
    }

    override fun loadGamePlayList() {


        val disposable = api.getGamePlusList()
            .toResult()
            .observeOn(Schedulers.io())
            .map { games ->
                val gameDetailResult = arrayListOf<PlayGameListInfo>()
                gameDetailList.clear()
                GameAssetManager.getInstance(context).gameDetails.let {
                    if (it.size <= 0) {
                      // The map runs on the io scheduler, so the toast is posted to the main
                      // thread; an empty asset list still continues and yields no rows.
                      AndroidSchedulers.mainThread().scheduleDirect { Toast.makeText(context, "获取游戏数据失败", Toast.LENGTH_LONG).show() }

                    }
                    it.forEach { gameAsset ->
                        val gameInfo = findGameDetail(games.gameList, gameAsset.gameId)
                        // Assets without a matching server entry are skipped, so only games
                        // present on both sides appear.
                        gameInfo?.let {
                            val gameDetailListInfo = PlayGameListInfo(gameAsset, it.winPlus, it.isWinMore)
                            // Mode 0 shows every matched game but keeps types 4 and 1 out of the
                            // pool.
                            if (mode == 0) {
                                gameDetailResult.add(gameDetailListInfo)
                                if(gameAsset.gameType!=4&&gameAsset.gameType!=1)
                                    gameDetailList.add(gameDetailListInfo)
                            } else {
                                if (gameAsset.gameType == 2 && (mode and 1 != 0)) {
                                    gameDetailResult.add(gameDetailListInfo)
                                    gameDetailList.add(gameDetailListInfo)


                                }
                                if (gameAsset.gameType == 0 && (mode and 2 != 0)) {
                                    gameDetailResult.add(gameDetailListInfo)
                                    gameDetailList.add(gameDetailListInfo)
                                }
                                if (gameAsset.gameType == 1 && (mode and 4 != 0)) {
                                    gameDetailResult.add(gameDetailListInfo)
                                    // Types 1 and 4 join the pool only when mode is exactly 4, 8
                                    // or 12.
                                    if(mode == 4 || mode==8 || mode==12)
                                        gameDetailList.add(gameDetailListInfo)

                                }
                                if (gameAsset.gameType == 4 && (mode and 8 != 0)) {
                                    gameDetailResult.add(gameDetailListInfo)
                                    if(mode == 4 || mode==8 || mode==12)
                                        gameDetailList.add(gameDetailListInfo)
                                }
                            }
                        }
                    }

                    // Packs shown games three per row: with 7 games i takes 0, 3, 6, giving rows
                    // (0,1,2), (3,4,5), (6,null,null), so only the last row has empty slots.
                    val rowItemInfoList = arrayListOf<PlayGameRow>()
                    if (gameDetailResult.size > 0) {
                        var i = 0
                        while (gameDetailResult.size > i) {
                            val playGameRow = if (gameDetailResult.size > i + 2) PlayGameRow(gameDetailResult[i], gameDetailResult[i + 1], gameDetailResult[i + 2])
                            else {
                                if (gameDetailResult.size > i + 1) PlayGameRow(gameDetailResult[i], gameDetailResult[i + 1], null)
                                else PlayGameRow(gameDetailResult[i], null, null)

                            }
                            rowItemInfoList.add(playGameRow)
                            i += 3
                        }
                    }
                    // return@map leaves only the map lambda; the pair carries the rows plus the
                    // presenter's own pool list.
                    return@map Pair(rowItemInfoList,gameDetailList)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({



                // No rows is reported as an error with an empty message rather than as an empty
                // list.
                if (it.first.size > 0) {
                    view.showGamePlayList(it.first)
                } else {
                    view.showError("")
                }

            }, {
                // A throwable without a message is passed as the string "null".
                view.showError(it.message.toString())
            })

        disposable.addTo(disposables)
    }


    override fun execute() {
        disposables.dispose()
    }


    companion object
}
