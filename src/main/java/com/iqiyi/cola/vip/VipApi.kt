/*
 * Declares the VIP endpoints that Retrofit turns into Single calls. VipMainActivity builds this
 * interface from a Retrofit instance cached per base URL and calls getCenterStage.
 */
package com.iqiyi.cola.vip

import com.iqiyi.cola.vip.model.CenterStage
import com.iqiyi.cola.vip.model.JoinLotteryVipResponse
import com.iqiyi.cola.vip.model.LotteryJoinData
import com.iqiyi.cola.vip.model.VipMission
import com.iqiyi.cola.vip.model.VipMissionResponse
import com.iqiyi.cola.vip.model.WinnerResponse
import com.iqiyi.net.BaseResp
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints for the VIP screens; every reply is wrapped in BaseResp.
 */
interface VipApi {

    @GET("/v2/vip/getWinnerList")
    fun getWinnerList(): Single<BaseResp<WinnerResponse>>


    @GET("/v2/vip/getVipMission")
    fun getVipMission(@Query("testTime") testTime: Long?): Single<BaseResp<VipMissionResponse>>


    @POST("/v2/vip/gainVipReward")
    fun gainVipReward(@Query("missionId") missionId: Int): Single<BaseResp<VipMission>>

    /**
     * Retrofit leaves a null testTime out of the URL, so the query appears only when
     * TestTimeHolder.testTime has been set.
     */
    @GET("/v1/vip/getCenterStage")
    fun getCenterStage(@Query("testTime") testTime: Long?): Single<BaseResp<CenterStage>>

    /**
     * missionId travels as a query parameter of the POST, not in a body. These lottery calls take
     * a Long id, while gainVipReward takes an Int.
     */
    @POST("/v1/vip/joinLotteryVip")
    fun joinLottery(@Query("missionId") missionId: Long): Single<BaseResp<JoinLotteryVipResponse>>

    @GET("/v1/vip/lotteryJoinData")
    fun getLotteryJoinData(@Query("missionId") missionId: Long): Single<BaseResp<LotteryJoinData>>
}
