/*
 * Retrofit endpoints for the prize flow: fetch rank-prize tickets, submit one by its transCode,
 * and claim a term reward, each answered once as an RxJava Single wrapped in BaseResp2.
 */
package com.iqiyi.cola.prize

import com.iqiyi.cola.goldlottery.model.TermBegin
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PrizeApi {

  @GET("/v1/activity/rankPrizeTicket")
  fun fetchRankPrizeTickets(): Single<BaseResp2<List<VipTicket>>>

  @POST("/v1/activity/rankPrize")
  fun submitRankPrize(@Query("transCode") transCode: String): Single<BaseResp2<ReceiveVipTicket>>

  @GET("/v1/termBegin/grantReward")
  fun grantTermReward(): Single<BaseResp2<TermBegin>>

}
