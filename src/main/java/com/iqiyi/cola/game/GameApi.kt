package com.iqiyi.cola.game

import com.google.gson.JsonElement
import com.iqiyi.cola.chatsdk.api.model.ChatPhysicalItem
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.net.BaseResp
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

    /**
     * Opens a team room for the game in the chosen mode. The versions are those installed here.
     */
    @POST("/v1/miniGame/createTeamRoom")
    fun createTeamRoom(@Query("gameId") gameId: Long, @Query("mode") mode: Int,
                       @Query("gameVersion") gameVersion: Long, @Query("engineVersion") engineVersion: Long): Single<BaseResp<TeamRoomInfo>>

    /**
     * Joins an existing team room; a room that no longer exists answers E01013.
     */
    @POST("/v1/miniGame/joinTeamRoom")
    fun joinTeamRoom(@Query("gameId") gameId: Long, @Query("teamRoomId") teamRoomId: Long,
                     @Query("gameVersion") gameVersion: Long, @Query("engineVersion") engineVersion: Long): Single<BaseResp<TeamRoomInfo>>
}
