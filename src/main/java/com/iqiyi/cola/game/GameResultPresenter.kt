/*
 * Loads a finished game's results and turns them into display rows for a result list view.
 * Construction builds or reuses a shared Retrofit client, then derives the group chat API from it.
 * When onResult receives player IDs, the current user is fetched first. Then the game-over result,
 * the user profiles and the friend relations are fetched together. Each result item is matched to
 * a profile and a friendship status, and the rows go back to the view on the main thread. The
 * subscription is kept in one field, so execute can cancel it.
 */
package com.iqiyi.cola.game

import android.content.Context
import com.google.gson.GsonBuilder
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.game.model.FourGameResult
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.match.model.source.GameMatchRepository
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.Retrofit

class GameResultPresenter(
    val view: GameResultCallbacks.GameListCallback,
    private val gameType: Int,
    private val roomId: String,
    private val context: Context
) : GameResultCallbacks.StringListCallback {

    /**
     * Holds only the subscription from the latest onResult call; a new call replaces the
     * reference.
     */
    private var disposable: Disposable? = null
    private val matchDataSource = GameMatchRepository()
    private var chatSdkApi = ChatService.getInstance()
    private var currentUserId: String? = null
    private val groupApi: GroupChatApi
    init {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // One client and Retrofit instance is cached per base URL
        var cached = ApiClient.clients[baseUrl]
        // On a cache miss, a client with no interceptors and a Gson converter with a Boolean
        // adapter is built and stored. Later presenters for the same base URL then reuse it.
        if (cached == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()
                    )
                )
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            cached = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = cached
        }
        // Logs on every construction, hit or miss, so the size shows how many base URLs have
        // clients.
        Logger.instance.info(
            "okhttp_create",
            "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size
        )
        groupApi = cached.second.create(GroupChatApi::class.java)
    }

    /**
     * Linear scan by colaId; when no user matches, a blank User is returned instead of null, so
     * every result row still gets a user object.
     */
    private fun findUser(list: ArrayList<User>, userId: String): User {
        for (user in list) {
            if (user.colaId == userId) {
                return user
            }
        }
        return User()
    }

    override fun onResult(list: ArrayList<String>) {
        // For example, ["12", "34"] becomes "12,34", the single ID string both the profile and
        // friendship requests take.
        val userIds = list.joinToString(",")
        val loginSource = (context.applicationContext as QYGameApp).loginSource
        val loginObservable =
            loginSource.queryUserInfo2(refresh = true)
        val resultObservable = matchDataSource.gameOver(gameType.toString(), roomId)
        val userInfoObservable = groupApi.getUserInfos(userIds).toResult()
        val friendShipMapObservable = chatSdkApi.getFriendRelationMap(userIds)
        disposable = loginObservable.observeOn(AndroidSchedulers.mainThread())
            .flatMap { user ->
                currentUserId = user.colaId
                // Zip waits for all three results, and an error in any one ends the whole chain in
                // GameResultErrorLogger.
                Singles.zip(
                    resultObservable,
                    userInfoObservable,
                    friendShipMapObservable
                ).observeOn(Schedulers.io())
            }
            .observeOn(Schedulers.io())
            .map { triple ->
                val gameResultItems = ArrayList<FourGameResult>()

                val resultItems = triple.first
                val userInfos = triple.second
                val friendshipMap = triple.third
                for (resultItem in resultItems) {
                    // A null colaId is searched as "0", which normally matches no user, giving a
                    // blank User.
                    val user = findUser(userInfos, resultItem.colaId ?: "0")
                    // The map key is colaId.toString(), so a null ID is looked up as the string
                    // "null"; a missing entry or status becomes relationship 0.
                    val fRItem = friendshipMap[resultItem.colaId.toString()]
                    val relationShip = fRItem?.friendStatus ?: 0
                    gameResultItems.add(FourGameResult(resultItem, relationShip, user))
                }
                Pair(gameResultItems, currentUserId ?: "")
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                view.onGamesLoaded(result.first, result.second)
            },
                    GameResultErrorLogger
            )

    }

    /**
     * Only cancels the pending load; calling it before onResult or twice is harmless because of
     * the null-safe call.
     */
    override fun execute() {
        disposable?.dispose()
    }
}
