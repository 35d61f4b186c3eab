package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * 领取抽奖奖励
 */
data class LotteryReceiveItem(
    @SerializedName("ownPieces")
    val ownPieces: Int = 0,
    @SerializedName("rewardId")
    val rewardId: Int = 0
)
