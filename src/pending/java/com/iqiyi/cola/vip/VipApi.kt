package com.iqiyi.cola.vip

import com.iqiyi.cola.vip.model.CenterStage
import com.iqiyi.cola.vip.model.JoinLotteryVipResponse
import com.iqiyi.cola.vip.model.LotteryJoinData
import com.iqiyi.cola.vip.model.VipMission
import com.iqiyi.cola.vip.model.VipMissionResponse
import com.iqiyi.cola.vip.model.WinnerResponse
import com.iqiyi.net.BaseResp2
import io.b.v
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints for the VIP screens; every reply is wrapped in BaseResp2.
 */
interface VipApi {

    @GET("/v2/vip/getWinnerList")
    fun getWinnerList(): v<BaseResp2<WinnerResponse>>


    /**
     * A null testTime drops the parameter from the URL.
     */
    @GET("/v2/vip/getVipMission")
    fun getVipMission(@Query("testTime") testTime: Long?): v<BaseResp2<VipMissionResponse>>


    /**
     * missionId is sent in the query string, not the body.
     */
    @POST("/v2/vip/gainVipReward")
    fun gainVipReward(@Query("missionId") missionId: Int): v<BaseResp2<VipMission>>

    @GET("/v1/vip/getCenterStage")
    fun getCenterStage(@Query("testTime") testTime: Long?): v<BaseResp2<CenterStage>>

    /**
     * missionId is a Long here, while gainVipReward takes an Int.
     */
    @POST("/v1/vip/joinLotteryVip")
    fun joinLottery(@Query("missionId") missionId: Long): v<BaseResp2<JoinLotteryVipResponse>>

    @GET("/v1/vip/lotteryJoinData")
    fun getLotteryJoinData(@Query("missionId") missionId: Long): v<BaseResp2<LotteryJoinData>>
}
