package com.iqiyi.cola.game

import com.google.gson.JsonElement
import com.iqiyi.cola.chatsdk.api.model.ChatPhysicalItem
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit interface. Every gameId travels as a URL query parameter, even on POST calls.
 */
interface GameApi {

    @POST("/v1/miniGame/gameStart")
    fun startGame(@Query("gameId") gameId: String): Single<BaseResp2<JsonElement>>

    @POST("/v1/miniGame/gamePlayStart")
    fun startGamePlay(@Query("gameId") gameId: String): Single<BaseResp2<JsonElement>>

    @GET("/v1/mission/getStaminaPoints")
    fun getStaminaPoints(): Single<BaseResp2<ChatPhysicalItem>>
    @POST("/v1/miniGame/quitGame")
    fun quitGame(@Query("gameId") gameId: String): Single<BaseResp2<JsonElement>>
}
