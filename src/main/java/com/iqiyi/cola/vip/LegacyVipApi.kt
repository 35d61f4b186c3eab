/*
 * Declares the v1 winner-list and mission endpoints, mirroring VipApi's v2 pair with the same
 * reply types; Retrofit leaves a null testTime out of the query.
 */
package com.iqiyi.cola.vip

import com.iqiyi.cola.vip.model.VipMissionResponse
import com.iqiyi.cola.vip.model.WinnerResponse
import com.iqiyi.net.BaseResp
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface LegacyVipApi {

    @GET("/v1/vip/getWinnerList")
    fun getWinnerList(): Single<BaseResp<WinnerResponse>>


    @GET("/v1/vip/getVipMission")
    fun getVipMission(@Query("testTime") testTime: Long?): Single<BaseResp<VipMissionResponse>>

}
