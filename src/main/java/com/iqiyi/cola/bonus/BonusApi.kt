/*
 * Retrofit endpoints for bonus points, each returning an RxJava Single of BaseResp2: a bodyless
 * mark POST, the gift recharge log and completion messages.
 */
package com.iqiyi.cola.bonus

import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST

interface BonusApi {

    @POST("/v1/bonusPoints/mark")
    fun mark(): Single<BaseResp2<Any>>

    @GET("/v1/bonusPoints/getGiftRechargeLog")
    fun getGiftRechargeLog(): Single<BaseResp2<Array<GiftRechargeLog>>>

    @GET("/v1/bonusPoints/getCompleteMsg")
    fun getCompleteMsgs(): Single<BaseResp2<Array<String>>>
}
