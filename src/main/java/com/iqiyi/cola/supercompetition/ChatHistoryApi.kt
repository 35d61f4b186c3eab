/*
 * Retrofit declaration of one GET request for system chat history, paged by page and pageSize, for
 * a given chatRoomId and msgId, emitted once as a Single.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.chatsdk.api.model.HistoryMessage
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface ChatHistoryApi {

    @GET("/v1/chat/getSystemHistory")
    fun getSystemHistory(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int,
            @Query("chatRoomId") chatRoomId: String,
            @Query("msgId") msgId: String
    ): Single<BaseResp2<HistoryMessage>>

}
