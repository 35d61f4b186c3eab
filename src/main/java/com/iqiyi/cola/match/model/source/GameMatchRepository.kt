/*
 * Builds the game service once per repository and exposes match start, match cancel and game-over
 * results as RxJava Singles. The init block reuses or creates an OkHttpClient and Retrofit pair
 * for ApiConfig.baseUrl. Every method then delegates to that single GameService. Each method
 * unwraps the server's BaseResp2 envelope through toResult or toBooleanResult, so callers see only
 * the payload or a Boolean.
 */
package com.iqiyi.cola.match.model.source

import com.google.gson.GsonBuilder
import com.iqiyi.cola.game.model.FourGameResultItem
import com.iqiyi.cola.log.Logger
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toBooleanResult
import com.iqiyi.net.toResult
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class GameMatchRepository : GameMatchSource {
    private val gameService: GameService

    /**
     * Clients are shared per base URL through ApiClient.clients, so repositories on the same
     * URL reuse one OkHttpClient and Retrofit.
     */
    init {
        val interceptors: Array<Interceptor> = arrayOf()
        val baseUrl = ApiConfig.baseUrl
        // The also block writes the pair back even when it came from the cache, so an existing
        // entry is overwritten with the same pair.
        val client = ApiClient.clients[baseUrl] ?: run {
            val okHttpClient: OkHttpClient = ApiClient.createClient(*interceptors)
            val retrofit: Retrofit = Retrofit.Builder().baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()

            Pair(okHttpClient, retrofit)
        }.also { ApiClient.clients[baseUrl] = it }

        Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        gameService = client.second.create(GameService::class.java)
    }

    fun gameOver(gameId: String, roomId: String): Single<ArrayList<FourGameResultItem>> {
        return gameService.gameOver(gameId, roomId).toResult()
    }

    override fun startMatch(gameId: String, gameStartLocation: Int, adventureId: Long): Single<Boolean> {
        // An adventureId of 0 selects the request without adventureId. Any other value, for
        // example 42, uses the variant that adds adventureId=42 to the query.
        return if (adventureId == 0L) gameService.matchGamePlayer(gameId, gameStartLocation).toBooleanResult()
        else gameService.matchGamePlayerWithAdventure(gameId, gameStartLocation, adventureId).toBooleanResult()
    }

    override fun cancelMatch(gameId: Int): Single<Boolean> {
        return gameService.cancelGamePlayer(gameId).toBooleanResult()
    }

}
