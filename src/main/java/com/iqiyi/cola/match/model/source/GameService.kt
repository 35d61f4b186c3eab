/*
 * Retrofit declarations for the game and medal endpoints. Every argument is sent as a query
 * parameter, and every response is a Single of the server's BaseResp2 envelope.
 */
package com.iqiyi.cola.match.model.source

import com.google.gson.JsonElement
import com.iqiyi.cola.game.model.FourGameResultItem
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GameService {
    @GET(value = "/v1/game/getRoomInfo")
    fun getRoomInfo(@Query(value = "roomId") roomId: String): Single<BaseResp2<GameRoomInfo>>

    @GET(value = "/v1/game/gameOver")
    fun gameOver(@Query(value = "gameId") gameId: String, @Query(value = "roomId") roomId: String): Single<BaseResp2<ArrayList<FourGameResultItem>>>

    /**
     * Both match methods POST to the same path. The adventure variant only adds the adventureId
     * query, and GameMatchRepository chooses between them.
     */
    @POST(value = "/v1/game/matchGamePlayer")
    fun matchGamePlayer(@Query(value = "gameId") gameId: String, @Query(value = "gameStartLocation") gameStartLocation: Int): Single<BaseResp2<JsonElement>>

    @POST(value = "/v1/game/matchGamePlayer")
    fun matchGamePlayerWithAdventure(@Query(value = "gameId") gameId: String,
                                     @Query(value = "gameStartLocation") gameStartLocation: Int,
                                     @Query(value = "adventureId") adventureId: Long): Single<BaseResp2<JsonElement>>

    /**
     * Here gameId is an Int, while the match calls take it as a String.
     */
    @DELETE(value = "/v1/game/cancelGamePlayer")
    fun cancelGamePlayer(@Query(value = "gameId") gameId: Int): Single<BaseResp2<JsonElement>>

    /**
     * Uses the medal path prefix but shares this interface and its base URL.
     */
    @GET(value = "/v1/medal/getGameFullRankNote")
    fun getGameFullRankNote(@Query(value = "gameId") gameId: Int): Single<BaseResp2<String>>
}
