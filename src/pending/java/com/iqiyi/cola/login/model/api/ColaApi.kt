package com.iqiyi.cola.login.model.api

import com.google.a.l
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.login.model.GiftConfig
import com.iqiyi.cola.models.User
import com.iqiyi.cola.update.CheckVersionResult
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.GameLevel
import com.iqiyi.cola.user.model.GameRankResponse
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.c_2
import j.c.f_2
import j.c.n
import j.c.o
import j.c.q
import j.c.t
import okhttp3.MultipartBody

/**
 * @brief Cola 的接口
 */
interface ColaApi {

    /**
     * phone defaults to null and may be left out; authCookie is always required.
     */
    @n(a = "/v1/user/login")
    fun login(@t(a = "phone") phone: String? = null,
              @t(a = "authCookie") authCookie: String): v<BaseResp2<User>>

    @f_2(a = "/v1/app/getConfig")
    fun getConfig(): v<BaseResp2<AppConfig>>

    @j.c.e_2
    @o(a = "/v1/app/messageReceiveCallback")
    fun messageReceiveCallback(@c_2(a = "type") type: String): v<BaseResp2<l>>

    @f_2(a = "/v1/user/getUserInfo")
    fun getUserInfo(@t(a = "queryColaId") queryColaId: String): v<BaseResp2<User>>

    @f_2(a = "/v1/user/relogin")
    fun relogin(@t(a = "authCookie") authCookie: String): v<BaseResp2<User>>

    /**
     * All seven fields are non-null and must be supplied on every call.
     */
    @n(a = "/v1/user/updateUserInfo")
    fun updateUserInfo(@t(a = "nickName") nickName: String,
                       @t(a = "birthday") birthday: String,
                       @t(a = "sex") sex: Int,
                       @t(a = "weixinOpenId") weixinOpenId: String,
                       @t(a = "qqOpenId") qqOpenId: String,
                       @t(a = "location") location: String,
                       @t(a = "systemUserIconId") systemUserIconId: String): v<BaseResp2<User>>
    /**
     * Takes a single multipart part built by the caller.
     */
    @j.c.l
    @o(a = "/v1/image/uploadUserIcon")
    fun uploadUserIcon(@q icon: MultipartBody.Part): v<BaseResp2<l>>

    @f_2(a = "/v1/user/checkNickName")
    fun checkNickName(@t(a = "nickName") nickName: String): v<BaseResp2<l>>

    @f_2(a = "/v1/app/getGiftConfig")
    fun getGiftConfig(): v<BaseResp2<List<GiftConfig>>>


    /**
     * Every argument here is required; none has a default.
     */
    @o(a = "/v1/chat/sendGift")
    fun sendGift(@t(a = "giftId") giftId: Int,
                 @t(a = "toColaId") toColaId: String,
                 @t(a = "sceneType") sceneType: Int,
                 @t(a = "isCancel") isCancel: Int,
                 @t(a = "sceneParam") sceneParam: Int): v<BaseResp2<l>>

    @o(a = "/v1/chat/firstChat")
    fun firstChat(): v<BaseResp2<l>>

    /**
     * The Kotlin name colaId is sent as searchColaId; the same holds for the list below.
     */
    @f_2(a = "/v1/medal/getUserMedalList")
    fun getUserMedalList(@t(a = "searchColaId") colaId: String): v<BaseResp2<BadgeList>>


    @f_2(a = "/v1/medal/getCptUserMedalList")
    fun getCptUserMedalList(@t(a = "searchColaId") colaId: String): v<BaseResp2<BadgeList>>


    /**
     * Results are paged by pageNo for the user named by searchColaId.
     */
    @f_2(a = "/v1/medal/traces")
    fun getMedalTraces(
      @t(a = "searchColaId") colaId: String,
      @t(a = "pageNo") pageNo: Int): v<BaseResp2<MedalTracesResp>>



    /**
     * The argument named type is sent as channelId.
     */
    @f_2(a = "/v1/app/checkVersion")
    fun checkVersion(@t(a = "channelId") type: String): v<BaseResp2<CheckVersionResult>>


    /**
     * medalId is a Long, unlike the Int ids used for gifts and games.
     */
    @f_2(a = "/v1/medal/draw")
    fun drawMedal(
       @t(a = "medalId") medalId: Long): v<BaseResp2<Boolean>>


    @f_2(a = "/v1/rank/getSingleGameUserRank")
    fun getSingleGameUserRank(@t(a = "gameId") gameId: Int): v<BaseResp2<GameRankResponse>>

    @f_2(a = "/v1/rank/getGameRecordRank")
    fun getGameRecordRank(@t(a = "queryColaId") queryColaId: String): v<BaseResp2<List<GameLevel>>>

}
