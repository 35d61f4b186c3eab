/*
 * Declares the Retrofit endpoints for the game hall's missions, stamina points, gold lottery and
 * vitality boxes. Every method returns an RxJava Single that wraps the typed payload in BaseResp2,
 * so callers subscribe once and get one response or one error. Form-encoded POSTs send their
 * arguments as form fields, while the bare POSTs send no fields.
 */
package com.iqiyi.cola.gamehall

import com.google.gson.JsonElement
import com.iqiyi.cola.gamehall.model.MissionData
import com.iqiyi.cola.gamehall.model.NewTaskMissionItem
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.goldlottery.model.ActiveBox
import com.iqiyi.cola.goldlottery.model.CollectGoldItem
import com.iqiyi.cola.goldlottery.model.GoldLotteryBoxItem
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface GameHallApi {

    @GET("/v1/mission/getMissions")
    fun getMissions(): Single<BaseResp2<MissionData>>

    @GET("/v1/mission/getStaminaPoints")
    fun getStaminaPoints(): Single<BaseResp2<PhysicalItem>>

    /**
     * FormUrlEncoded is what allows the Field parameter, which is sent as missionId in the form
     * body.
     */
    @FormUrlEncoded
    @POST("/v1/mission/gainMissionReward")
    fun gainMissionReward(
            @Field("missionId") missionId: String
    ): Single<BaseResp2<NewTaskMissionItem>>

    @GET("/v1/activity/goldRelatedInfo")
    fun getGoldRelatedInfo(): Single<BaseResp2<LotteryInfo>>

    @POST("/v1/activity/goldLottery/getBox")
    fun getGoldLotteryBox(): Single<BaseResp2<GoldLotteryBoxItem>>

    @POST("/v1/activity/goldLottery/collectGold")
    fun collectGold(): Single<BaseResp2<CollectGoldItem>>

    /**
     * The payload is left as a raw JsonElement, so callers parse it themselves.
     */
    @POST("/v1/activity/goldLottery/showNewerGift")
    fun showNewerGift(): Single<BaseResp2<JsonElement>>

    /**
     * Both fields go in the form body, with boxId as a number and type as a string.
     */
    @FormUrlEncoded
    @POST("/v1/vitality/getBox")
    fun getVitalityBox(
            @Field("boxId") boxId: Int,
            @Field("type") type: String
    ): Single<BaseResp2<ActiveBox>>
}
