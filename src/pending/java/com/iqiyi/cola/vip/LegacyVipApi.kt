package com.iqiyi.cola.vip

import com.iqiyi.cola.vip.model.VipMissionResponse
import com.iqiyi.cola.vip.model.WinnerResponse
import com.iqiyi.net.BaseResp2
import io.b.v
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Same calls as VipApi, under the /v1 paths instead of /v2.
 */
interface LegacyVipApi {

    @GET("/v1/vip/getWinnerList")
    fun getWinnerList(): v<BaseResp2<WinnerResponse>>


    @GET("/v1/vip/getVipMission")
    fun getVipMission(@Query("testTime") testTime: Long?): v<BaseResp2<VipMissionResponse>>

}
