/*
 * Declares the Retrofit endpoints for friends, chat rooms, medals and user profiles. Each method
 * returns a Single of BaseResp2 wrapping the reply's payload type. Paths start with a slash, so
 * Retrofit resolves them from the host root of the base URL. Methods marked FormUrlEncoded send
 * their Field arguments as a form body. GroupChatManager calls getGroupMembers and then
 * getUserInfos.
 */
package com.iqiyi.cola.group.a

import com.google.gson.JsonElement
import com.iqiyi.cola.group.item.UserStatusItem
import com.iqiyi.cola.models.User
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface GroupChatApi {
    @POST("/v1/friend/finderStranger")
    fun findStranger(): Single<BaseResp2<JsonElement>>

    /**
     * chatRoomIds travels as a single query string, and the reply is an array with one
     * GroupInfoResponse per room.
     */
    @GET("/v1/chatRoom/getGroupInfos")
    fun getGroupInfos(@Query("chatRoomIds") chatRoomIds: String): Single<BaseResp2<Array<GroupInfoResponse>>>

    /**
     * This PUT carries its arguments in a form body rather than in the query string.
     */
    @PUT("/v1/chatRoom/notDisturb")
    @FormUrlEncoded
    fun setNotDisturb(@Field("chatRoomId") chatRoomId: String, @Field("notDisturbType") notDisturbType: Int): Single<BaseResp2<JsonElement>>

    @FormUrlEncoded
    @POST("/v1/chatRoom/createChatGroup")
    fun createChatGroup(@Field("chatRoomMembers") chatRoomMembers: String, @Field("imSdkVersion")imSdkVersion: String): Single<BaseResp2<CreateChatGroupResponse>>

    @FormUrlEncoded
    @POST("/v1/chatRoom/addChatRoomMember")
    fun addChatRoomMember(@Field("chatRoomMembers") chatRoomMembers: String, @Field("chatRoomId") chatRoomId: String, @Field("imSdkVersion") imSdkVersion: String): Single<BaseResp2<JsonElement>>

    @FormUrlEncoded
    @POST("/v1/chatRoom/deleteChatRoomMember")
    fun deleteChatRoomMember(@Field("chatRoomId") chatRoomId: String, @Field("imSdkVersion") imSdkVersion: String): Single<BaseResp2<JsonElement>>

    /**
     * The reply holds member ids as strings; GroupChatManager parses each one to Long.
     */
    @GET("/v1/chatRoom/getGroupMembers")
    fun getGroupMembers(@Query("chatRoomId") chatRoomId: String): Single<BaseResp2<ArrayList<String>>>

    @FormUrlEncoded
    @POST("/v1/chatRoom/updateGroupName")
    fun updateGroupName(@Field("chatRoomId") chatRoomId: String, @Field("chatRoomName") chatRoomName: String): Single<BaseResp2<JsonElement>>

    @FormUrlEncoded
    @POST("/v1/medal/getUserRankMedal")
    fun getUserRankMedal(@Field("userList") userList: String): Single<BaseResp2<UserStatusItem>>

    /**
     * colaIds is one comma-joined string of user ids, and the reply lists a User for each id
     * found.
     */
    @FormUrlEncoded
    @POST("/v1/user/multiGetUserInfo")
    fun getUserInfos(@Field("colaIds") colaIds: String): Single<BaseResp2<ArrayList<User>>>
}
