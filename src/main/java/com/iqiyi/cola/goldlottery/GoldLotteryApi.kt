/*
 * Declares the Retrofit endpoints of the gold-lottery activity, each returning a one-shot RxJava
 * Single of a BaseResp2 wrapper. GET calls read the lottery, activity, VIP bag, sign-in and
 * game-plus state. POST calls draw, receive a reward, exchange pieces, check the VIP bag or sign
 * in. Every argument travels as a URL query parameter, not as a request body.
 */
package com.iqiyi.cola.goldlottery

import com.google.gson.JsonObject
import com.iqiyi.cola.goldlottery.model.LotteryActivityInfo
import com.iqiyi.cola.goldlottery.model.LotteryExchangeItem
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.cola.goldlottery.model.LotteryReceiveItem
import com.iqiyi.cola.goldlottery.model.LotterySignIn
import com.iqiyi.cola.goldlottery.model.LotterySignInInfo
import com.iqiyi.cola.goldlottery.model.MyVipPackage
import com.iqiyi.cola.goldlottery.model.PlayGameItemInfo
import com.iqiyi.cola.goldlottery.model.VipCardStatus
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GoldLotteryApi {
    @GET("/v1/activity/goldLottery/getLotteryInfo")
    fun getLotteryInfo(): Single<BaseResp2<LotteryInfo>>

    @GET("/v1/activity/goldLottery/getInfo")
    fun getActivityInfo(@Query("isLogin") isLogin: Int): Single<BaseResp2<LotteryActivityInfo>>

    @GET("/v1/activity/goldLottery/getVIPBagInfo")
    fun getVipBagInfo(): Single<BaseResp2<MyVipPackage>>

    @POST("/v1/activity/goldLottery/checkVIPBagInfo")
    fun checkVipBagInfo(@Query("maxCardId") maxCardId: Int): Single<BaseResp2<VipCardStatus>>

    @GET("/v1/activity/getSignInInfo")
    fun getSignInInfo(): Single<BaseResp2<LotterySignInInfo>>

    @POST("/v1/activity/goldLottery/doLottery")
    fun doLottery(@Query("type") type: Int): Single<BaseResp2<JsonObject?>>

    @POST("/v1/activity/goldLottery/receiveReward")
    fun receiveReward(): Single<BaseResp2<LotteryReceiveItem>>

    @POST("/v1/activity/goldLottery/exchangePiece")
    fun exchangePiece(@Query("exchangeId") exchangeId: Int): Single<BaseResp2<LotteryExchangeItem>>

    @POST("/v1/activity/signIn")
    fun signIn(): Single<BaseResp2<LotterySignIn>>

    @GET("/v1/activity/goldLottery/getGamePlusList")
    fun getGamePlusList(): Single<BaseResp2<PlayGameItemInfo>>

}
