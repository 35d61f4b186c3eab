package com.iqiyi.cola.bonus

import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.f_2
import j.c.o

/**
 * Every call wraps its payload in BaseResp2. The mark call leaves its data untyped as Any.
 */
interface BonusPointsApi {

    @o(a = "/v1/bonusPoints/mark")
    fun markBonusPoints(): v<BaseResp2<Any>>

    @f_2(a = "/v1/bonusPoints/getGiftRechargeLog")
    fun getGiftRechargeLog(): v<BaseResp2<Array<GiftRechargeLog>>>

    @f_2(a = "/v1/bonusPoints/getCompleteMsg")
    fun getCompleteMessages(): v<BaseResp2<Array<String>>>
}
