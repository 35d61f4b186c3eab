package com.iqiyi.cola.prize

import com.iqiyi.cola.goldlottery.model.TermBegin
import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.f_2
import j.c.o
import j.c.t

interface PrizeApi {

  @f_2(a = "/v1/activity/rankPrizeTicket")
  fun fetchRankPrizeTickets(): v<BaseResp2<List<VipTicket>>>

  /**
   * Takes the transCode string carried by a VipTicket.
   */
  @o(a = "/v1/activity/rankPrize")
  fun submitRankPrize(@t(a = "transCode") transCode: String): v<BaseResp2<ReceiveVipTicket>>

  @f_2(a = "/v1/termBegin/grantReward")
  fun grantTermReward(): v<BaseResp2<TermBegin>>

}
