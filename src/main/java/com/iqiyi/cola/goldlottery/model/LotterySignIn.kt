package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * 金券签到
 */
data class LotterySignIn(
    @SerializedName("signInDays")
    val signInDays: Int = 0,
    @SerializedName("signInStatus")
    val signInStatus: Int = 0
)
