/*
 * Drives the match screen: it loads the player's info and rank, a room's member list, skin
 * resources and game assets, then forwards each result to a weakly held view. Network calls go
 * through a GameService built on a Retrofit instance that is shared per base url. Top-level Rx
 * subscriptions are collected in one CompositeDisposable. The asset callback and its mode are kept
 * in fields so that execute can unregister them; execute is the teardown step, after which the
 * presenter should not be reused.
 */
package com.iqiyi.cola.match

import android.content.Context
import com.google.gson.GsonBuilder
import com.hyphenate.easeui.skin.SkinResource
import com.hyphenate.easeui.skin.SkinManager
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.image.IndexedData
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.match.model.source.GameService
import com.iqiyi.cola.models.RoomInfoUser
import com.iqiyi.cola.models.User
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * The view is held through a WeakReference, so every callback calls viewRef.get()? and does
 * nothing once the view has been collected.
 */
class MatchPresenter(val viewRef: WeakReference<MatchContract.MatchView>, private val loginSource: LoginSource, private val gameAsset: GameAssetManager) : MatchContract.Presenter {
    /**
     * Holds the mode last passed to loadGame; execute needs it to remove the matching callback,
     * and it stays 0 if loadGame was never called.
     */
    private var matchType: Int = 0
    /**
     * Each loadGame call replaces this listener, so execute only removes the most recent one.
     */
    private var loadListener: GameAssetManager.Callback2? = null
    /**
     * After dispose() in execute, any further add() disposes the new subscription at once instead
     * of keeping it.
     */
    private val disposables = CompositeDisposable()

    private val matchApi: GameService

    /**
     * Builds a client and Retrofit pair only when none is cached for the base url; otherwise it
     * reuses the existing pair, so all presenters on one base url share a single OkHttpClient.
     */
    init {
        // Retrofit instances are cached per base url
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var apiPair = ApiClient.clients[baseUrl]
        if (apiPair == null) {
            val client: OkHttpClient = ApiClient.createClient(*interceptors)
            // The Gson adapter is registered for the primitive boolean type only, so boxed Boolean
            // fields keep default parsing.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            apiPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = apiPair
        }
        Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        matchApi = apiPair.second.create(GameService::class.java)
    }

    /**
     * A null or 0 skin id, or a missing context, yields an empty resource straight away, with no
     * main-thread hop.
     */
    private fun loadSkinResource(context: Context?, skinId: Int?): Single<SkinResource> {
        return if (skinId == null || skinId == 0 || context == null) {
            Single.just(SkinResource(0, null, null, null, 0))
        } else {
            // The context is only dereferenced for a real skin id while the view is still
            // present. Load failures fall back to the empty resource, so the subscriber never
            // sees an error.
            Single.fromObservable(SkinManager.getInstance(context).loadSkin(skinId))
                    .onErrorResumeNext(Single.just(SkinResource(0, null, null, null, 0)))
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Both the user-info and rank requests must succeed, because zip reports the first error
     * through showError. On success the user goes to slot 0, that slot's skin is loaded, and then
     * game assets for the same mode are fetched.
     */
    override fun selectMode(type: Int) {
        disposables.add(
                Singles.zip(loginSource.queryUserInfo2(), matchApi.getGameFullRankNote(type).toResult())
                        .subscribeBy(onError = { viewRef.get()?.showError(it) }) { (user, rank) ->
                            viewRef.get()?.showUserInfo(user, rank)

                            // The context is null once the view is gone, and loadSkinResource then
                            // returns the empty resource.
                            val context = viewRef.get()?.getContext()
                            loadSkinResource(context, user.matchSkinResId)
                                    .subscribeBy { res ->
                                        viewRef.get()?.showSkin(0, res)
                                    }

                            loadGame(type)
                        }
        )
    }

    override fun joinRoom(roomId: Long) {
        // The mapper moves the current user to index 0 before display, so skin indices line up
        // with the reordered list. For example, skin ids [5, 0, 5] give the map {5: [0, 2], 0:
        // [1]}.
        disposables.add(
                Singles.zip(matchApi.getRoomInfo(roomId.toString()).toResult(false), loginSource.queryUserInfo2())
                        .map(UserToFrontMapper)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = { viewRef.get()?.showError(it) }) { roomInfo ->
                            viewRef.get()?.showRoomInfo(roomInfo)

                            // 皮肤资源 id 与用户位置的对应关系
                            val skinIndexMap = roomInfo.userInfoList.withIndex().groupBy({ it.value.matchSkinResId }, { it.index })
                            // flatMap may emit out of order, so each result is placed by its resId
                            // rather than by arrival. Users sharing a skin id each receive that
                            // result.
                            Observable.fromIterable(roomInfo.userInfoList)
                                    .flatMap { loadSkinResource(viewRef.get()?.getContext(), it.matchSkinResId).toObservable() }
                                    .subscribeBy { res ->
                                        skinIndexMap[res.resId]?.forEach { index ->
                                            viewRef.get()?.showSkin(index, res)
                                        }
                                    }

                        }
        )
    }

    /**
     * Finds the first entry whose colaId matches the current user and moves it to the front in
     * place. For example, [A, me, B] becomes [me, A, B]. If there is no match, the list is left
     * unchanged.
     */
    private object UserToFrontMapper : Function<Pair<GameRoomInfo, User>, GameRoomInfo> {
        override fun apply(pair: Pair<GameRoomInfo, User>): GameRoomInfo {
            val (roomInfo, myself) = pair

            // 在房间内找到当前用户
            val userList = roomInfo.userInfoList
            var myIndex: IndexedData<RoomInfoUser>? = null
            for (i in 0 until userList.size) {
                val user = userList[i]
                // Entries that are not RoomInfoUser are skipped even when they are in the list.
                if (user is RoomInfoUser && user.colaId == myself.colaId) {
                    myIndex = IndexedData(i, user)
                    break
                }
            }

            // 将自己移到首位
            myIndex?.let { myIndex ->
                roomInfo.userInfoList.removeAt(myIndex.index)
                // Removing before inserting keeps the list size unchanged, and the stored index
                // stays valid because nothing has shifted yet.
                roomInfo.userInfoList.add(0, myIndex.data)
            }

            // The same room-info object is returned, now with its list mutated.
            return pair.first
        }
    }

    /**
     * Loading is hidden only on success; a failure shows the error instead.
     */
    override fun startMatch(gameDetail: GameDetail, mapId: Int, roomInfoId: Long) {
        disposables.add(GameController.joinMatch(gameDetail.gameId.toString(), mapId, roomInfoId)
                .subscribeBy(
                        onError = {
                            viewRef.get()?.showError(it)
                        },
                        onSuccess = {
                            viewRef.get()?.hideLoading()
                        }
                ))
    }

    /**
     * Progress, completion and error events from the asset manager are forwarded to the view while
     * it still exists.
     */
    fun loadGame(mode: Int) {
        this.matchType = mode
        loadListener = object : GameAssetManager.Callback2 {
            override fun onProgress(progress: Float, downloadSpeed: Long, remainingTime: Long) {
                viewRef.get()?.showProgress(progress)
            }

            override fun onComplete(detail: GameDetail, role: ArrayList<RoleInfo>) {
                viewRef.get()?.showRoles(detail, role)
            }

            override fun onError(code: Int, throwable: Throwable) {
                viewRef.get()?.showErrorCode(code, throwable)
            }
        }
        // loadListener was assigned just above, so it is non-null here.
        gameAsset.fetchGameDetail(mode, loadListener!!)
    }

    override fun setMatchState(state: Int) = GameController.exitGameLoading(state)

    /**
     * If loadGame never ran, this passes mode 0 and a null listener to removeCallback.
     */
    override fun execute() {
        // remove callbacks and cleanup.
        gameAsset.removeCallback(matchType, loadListener)
        disposables.dispose()
    }

    companion object

}
