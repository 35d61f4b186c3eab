/*
 * Declares the competition-room HTTP endpoints as a Retrofit interface. Each method returns an
 * RxJava Single wrapping a BaseResp2. No request is sent until the Single is subscribed, and each
 * request then emits one parsed response or an error.
 */
package com.iqiyi.cola.competitionroom

import com.google.gson.JsonElement
import com.iqiyi.cola.competitionroom.model.BoardResp
import com.iqiyi.cola.competitionroom.model.GameResult2
import com.iqiyi.cola.competitionroom.model.PageInfo
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CompetitionRoomApi{
    @GET(value = "/v1/comp/room/getQuickChatMsg")
    fun getQuickChatMessages():Single<BaseResp2<ArrayList<String>>>

    /**
     * Sends the four fields as a form-encoded request body; Retrofit requires FormUrlEncoded on
     * any method that uses Field parameters.
     */
    @FormUrlEncoded
    @POST(value = "/v1/chat/sendGift")
    fun sendGift(
            @Field(value = "giftId") giftId: Int,
            @Field(value = "toColaId") toColaId: String,
            @Field(value = "sceneType") sceneType: Int,
            @Field(value = "sceneParam") sceneParam: String): Single<BaseResp2<JsonElement>>

    @GET(value = "/v1/comp/room/getGameResult")
    fun getGameResult(@Query(value = "cptRoomId") roomId: String,
                      @Query(value = "sceneId") sceneId: String): Single<BaseResp2<GameResult2>>

    @GET(value = "/v1/comp/room/pageInfo")
    fun getPageInfo(): Single<BaseResp2<PageInfo>>

    @GET(value = "/v1/comp/room/boardInfo")
    fun getBoardInfo(): Single<BaseResp2<BoardResp>>
}
