/*
 * Carries a single Int status for a VIP card, 0 if absent.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class VipCardStatus(
    //vip卡状态
    @SerializedName("vipCardStatus")
    val vipCardStatus: Int = 0
)
