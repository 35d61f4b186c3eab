/*
 * Declares the chat module's HTTP endpoints for Retrofit, covering messages, sessions, friends,
 * game invites and user lookups. Each method returns an RxJava Single wrapping BaseResp2, and the
 * request is made only when that Single is subscribed. @Query parameters go into the URL. @Field
 * parameters go into a form body, which needs @FormUrlEncoded, and @Part parameters into a
 * multipart body, which needs @Multipart. Endpoints with no payload model here return the raw
 * JsonElement for the caller to read.
 */
package com.iqiyi.cola.chatsdk.api

import com.google.gson.JsonElement
import com.iqiyi.cola.chatsdk.api.model.AcceptFriend
import com.iqiyi.cola.chatsdk.api.model.ChatPhysicalItem
import com.iqiyi.cola.chatsdk.api.model.FriendRelationItem
import com.iqiyi.cola.chatsdk.api.model.GameInviteItem
import com.iqiyi.cola.chatsdk.api.model.HistoryMessage
import com.iqiyi.cola.chatsdk.model.ContactFriendItem
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.models.SystemNotifyItem
import com.iqiyi.cola.models.User
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 聊天模块接口
 */
interface ChatApi {



    /**
     * Paged by page and pageSize within one chatRoomId; msgId is sent as a string.
     */
    @GET("/v1/chat/search")
    fun searchChatMessages(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("chatRoomId") chatRoomId: String,
        @Query("msgId") msgId: String
    ): Single<BaseResp2<HistoryMessage>>



    /**
     * 清空未读消息数
     */
    @FormUrlEncoded
    @POST("/v1/chatSession/clearNotReadMsg")
    fun clearUnreadMessages(
        @Field("chatRoomIdStoreIdMap") chatRoomIdStoreIdMap: String
    ): Single<BaseResp2<JsonElement>>


    /**
     * A POST that puts every argument in the query string and sends no body.
     */
    @POST("/v1/friend/addUserFriend")
    fun addFriend(
        @Query("friendColaId") friendColaId: String,
        @Query("sourceType") sourceType: Int,
        @Query("cptRoomId") cptRoomId: Long
    ): Single<BaseResp2<JsonElement>>

    /**
     * Shares its path with acceptFriendRequest. This one parses data into AcceptFriend, while the
     * other leaves it as a JsonElement.
     */
    @POST("/v1/friend/acceptUserFriend")
    fun acceptFriend(
        @Query("friendColaId") friendColaId: String,
        @Query("cptRoomId") cptRoomId: Long
    ): Single<BaseResp2<AcceptFriend>>

    @PUT("/v1/chat/leaveGameRoom")
    fun leaveGameRoom(
            @Query("chatRoomId") chatRoomId: String,
            @Query("gameRoomId") gameRoomId: String
    ): Single<BaseResp2<JsonElement>>

    @POST("/v1/chat/continueGame")
    fun continueGame(
            @Query("chatRoomId") chatRoomId: String,
            @Query("gameRoomId") gameRoomId: String,
            @Query("result") result: Int
    ): Single<BaseResp2<JsonElement>>


    /**
     * content travels in the URL query rather than a body, so it is URL-encoded there.
     * sendMessageWithAttachment posts to the same path.
     */
    @POST("/v1/chat/send")
    fun sendMessage(
        @Query("chatRoomId") chatRoomId: String,
        @Query("itype") itype: String,
        @Query("content") content: String
    ): Single<BaseResp2<JsonElement>>

    @PUT("/v1/chatSession/msgCall")
    fun reportMessageCall(
        @Query("chatRoomId") chatRoomId: String,
        @Query("msgId") msgId: String,
        @Query("storeId") storeId: String,
        @Query("readMsgCount") readMsgCount: Int,
        @Query("msgCallType") msgCallType: Int
    ): Single<BaseResp2<JsonElement>>

    /**
     * teamRoomId defaults to 0 through a Kotlin default argument, so a call that omits it still
     * sends teamRoomId=0.
     */
    @POST("/v1/chat/sendGameInvite")
    fun sendGameInvite(
            @Query("gameId") gameId: String,
            @Query("chatRoomId") chatRoomId: String,
            @Query("gameVersion") gameVersion: String,
            @Query("engineVersion") engineVersion: String,
            @Query("isRandomGame") isRandomGame: Int,
            @Query("teamRoomId") teamRoomId: Long = 0 //组队id，可选
    ): Single<BaseResp2<GameInviteItem>>

    /**
     * Every argument, handleResult included, is sent as a string query parameter.
     */
    @PUT("/v1/chat/handleGameInvite")
    fun handleGameInvite(
            @Query("gameId") gameId: String,
            @Query("gameRoomId") gameRoomId: String,
            @Query("handleResult") handleResult: String,
            @Query("chatRoomId") chatRoomId: String,
            @Query("gameVersion") gameVersion: String,
            @Query("engineVersion") engineVersion: String,
            @Query("msgId") msgId: String
    ): Single<BaseResp2<JsonElement>>

    /**
     * Same path and query parameters as sendMessage. file goes as a multipart part, and a null
     * file is left out of the body.
     */
    @Multipart
    @POST("/v1/chat/send")
    fun sendMessageWithAttachment(
            @Query("chatRoomId") chatRoomId: String,
            @Query("itype") itype: String,
            @Query("content") content: String,
            @Part file: MultipartBody.Part?): Single<BaseResp2<JsonElement>>

    /**
     * Both ids are Ints sent in a form body.
     */
    @FormUrlEncoded
    @POST("/v1/fightingTeam/accept")
    fun acceptFightingTeam(
            @Field("applyColaId") applyColaId: Int,
            @Field("msgId") msgId: Int): Single<BaseResp2<JsonElement>>

    @GET("/v1/chatRoom/getChatRoomId")
    fun getChatRoomId(
            @Query("toColaId") toColaId: String //好友可乐Id，必传
    ): Single<BaseResp2<JsonElement>>




    @POST("/v1/friend/acceptUserFriend")
    fun acceptFriendRequest(
            @Query("friendColaId") friendColaId: String,
            @Query("cptRoomId") cptRoomId: Long
    ): Single<BaseResp2<JsonElement>>


    @GET("/v1/friend/getUserFriends")
    fun getFriends(
            @Query("page") page: Int,
            @Query("pageSize") pageSize: Int): Single<BaseResp2<List<User>>>

    @GET("/v1/friend/isFriend")
    fun isFriend(@Query("friendColaId") friendColaId: String): Single<BaseResp2<FriendRelationItem>>

    /**
     * All ids travel in the single friendColaIds string, and the reply is a map from string keys
     * to FriendRelationItem.
     */
    @GET("/v1/friend/multiIsFriend")
    fun isMultiFriend(@Query("friendColaIds") friendColaIds: String): Single<BaseResp2<Map<String, FriendRelationItem>>>
    /**
     * Phone numbers go in a form body rather than the URL.
     */
    @FormUrlEncoded
    @POST("/v1/friend/getContactFriends")
    fun getContactFriends(@Field("phoneNums") phoneNums: String): Single<BaseResp2<List<ContactFriendItem>>>


    @GET("/v1/chatSession/initChatSession")
    fun initChatSession(
            @Query("colaId") colaId: String
    ): Single<BaseResp2<List<IMMessage>>>

    /**
     * Looks up several users with one colaIds string and returns them as an array.
     */
    @FormUrlEncoded
    @POST("/v1/user/multiGetUserInfo")
    fun getUsersInfo(
            @Field("colaIds") colaIds: String
    ): Single<BaseResp2<Array<User>>>

    /**
     * 获取精力体力值
     */
    @GET("/v1/mission/getStaminaPoints")
    fun getStaminaPoints(): Single<BaseResp2<ChatPhysicalItem>>

    /**
     * 获取系统消息列表
     */
    @GET("/v1/chat/getSystemMsgList")
    fun getSystemMsgList(@Query("page") page: Int,
                         @Query("pageSize") pageSize: Int
    ): Single<BaseResp2<SystemNotifyItem>>
}
