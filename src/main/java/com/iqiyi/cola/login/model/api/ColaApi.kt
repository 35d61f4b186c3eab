/*
 * Declares the app's server calls as a Retrofit interface, each returning a Single of BaseResp2
 * wrapping a typed payload or a raw JsonElement. No request is sent until the Single is
 * subscribed. Most inputs go in the query string, even on PATCH and POST. Only
 * messageReceiveCallback sends a form body, and only uploadUserIcon sends a multipart body.
 */
package com.iqiyi.cola.login.model.api

import com.google.gson.JsonElement
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.GiftConfig
import com.iqiyi.cola.models.User
import com.iqiyi.cola.update.CheckVersionResult
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.GameLevel
import com.iqiyi.cola.user.model.GameRankResponse
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * @brief Cola 的接口
 */
interface ColaApi {

    /**
     * phone defaults to null, and Retrofit omits a null query parameter, so a Kotlin caller can
     * log in with authCookie alone.
     */
    @PATCH("/v1/user/login")
    fun login(@Query("phone") phone: String? = null,
              @Query("authCookie") authCookie: String): Single<BaseResp2<User>>

    /**
     * Takes no parameters; the whole AppConfig arrives in one response.
     */
    @GET("/v1/app/getConfig")
    fun getConfig(): Single<BaseResp2<AppConfig>>

    /**
     * FormUrlEncoded is required for the Field parameter, which puts type in the request body.
     */
    @FormUrlEncoded
    @POST("/v1/app/messageReceiveCallback")
    fun messageReceiveCallback(@Field("type") type: String): Single<BaseResp2<JsonElement>>

    /**
     * A null queryColaId is left out of the query.
     */
    @GET("/v1/user/getUserInfo")
    fun getUserInfo(@Query("queryColaId") queryColaId: String?): Single<BaseResp2<User>>

    /**
     * Unlike login, this uses GET and takes only the auth cookie.
     */
    @GET("/v1/user/relogin")
    fun relogin(@Query("authCookie") authCookie: String): Single<BaseResp2<User>>

    /**
     * nickName, birthday and sex are always sent; a null optional field is left out of the query.
     */
    @PATCH("/v1/user/updateUserInfo")
    fun updateUserInfo(@Query("nickName") nickName: String,
                       @Query("birthday") birthday: String,
                       @Query("sex") sex: Int,
                       @Query("weixinOpenId") weixinOpenId: String?,
                       @Query("qqOpenId") qqOpenId: String?,
                       @Query("location") location: String?,
                       @Query("systemUserIconId") systemUserIconId: String?): Single<BaseResp2<User>>
    /**
     * The caller builds the part, including its name and content type; Multipart is required for a
     * Part parameter.
     */
    @Multipart
    @POST("/v1/image/uploadUserIcon")
    fun uploadUserIcon(@Part icon: MultipartBody.Part): Single<BaseResp2<JsonElement>>

    /**
     * The name travels as a query parameter; the verdict comes back inside a loose JsonElement.
     */
    @GET("/v1/user/checkNickName")
    fun checkNickName(@Query("nickName") nickName: String): Single<BaseResp2<JsonElement>>

    @GET("/v1/app/getGiftConfig")
    fun getGiftConfig(): Single<BaseResp2<List<GiftConfig>>>


    /**
     * Each gift argument, isCancel included, travels as a query parameter, and the POST has no
     * body parameters.
     */
    @POST("/v1/chat/sendGift")
    fun sendGift(@Query("giftId") giftId: Int,
                 @Query("toColaId") toColaId: String,
                 @Query("sceneType") sceneType: Int,
                 @Query("isCancel") isCancel: Int,
                 @Query("sceneParam") sceneParam: Int): Single<BaseResp2<JsonElement>>

    @POST("/v1/chat/firstChat")
    fun firstChat(): Single<BaseResp2<JsonElement>>

    /**
     * The Kotlin name colaId is sent as searchColaId.
     */
    @GET("/v1/medal/getUserMedalList")
    fun getUserMedalList(@Query("searchColaId") colaId: String): Single<BaseResp2<BadgeList>>


    @GET("/v1/medal/getCptUserMedalList")
    fun getCptUserMedalList(@Query("searchColaId") colaId: String): Single<BaseResp2<BadgeList>>


    /**
     * pageNo picks one page of traces; page size is not set by this call.
     */
    @GET("/v1/medal/traces")
    fun getMedalTraces(
      @Query("searchColaId") colaId: String,
      @Query("pageNo") pageNo: Int): Single<BaseResp2<MedalTracesResp>>



    /**
     * The argument named type is sent as channelId.
     */
    @GET("/v1/app/checkVersion")
    fun checkVersion(@Query("channelId") type: String): Single<BaseResp2<CheckVersionResult>>


    /**
     * The payload is a bare Boolean inside BaseResp2.
     */
    @GET("/v1/medal/draw")
    fun drawMedal(
       @Query("medalId") medalId: Long): Single<BaseResp2<Boolean>>


    @GET("/v1/rank/getSingleGameUserRank")
    fun getSingleGameUserRank(@Query("gameId") gameId: Int): Single<BaseResp2<GameRankResponse>>

    /**
     * Returns a list of GameLevel; a null queryColaId is omitted from the query.
     */
    @GET("/v1/rank/getGameRecordRank")
    fun getGameRecordRank(@Query("queryColaId") queryColaId: String?): Single<BaseResp2<List<GameLevel>>>

    // The tree names no paths for the next three calls (LoginSource's updateNickname,
    // markRedDotAsRead, queryTaskStatus); these follow the neighbouring /v1/user/... paths.
    @PATCH("/v1/user/updateNickName")
    fun updateNickname(@Query("nickName") nickName: String): Single<BaseResp2<JsonElement>>

    /**
     * Like sendGift, a POST whose only input is a query parameter.
     */
    @POST("/v1/user/markRedDotAsRead")
    fun markRedDotAsRead(@Query("type") type: String): Single<BaseResp2<JsonElement>>

    /**
     * The answer comes back as a Boolean payload.
     */
    @GET("/v1/user/queryTaskStatus")
    fun queryTaskStatus(@Query("taskId") taskId: Long): Single<BaseResp2<Boolean>>

}
