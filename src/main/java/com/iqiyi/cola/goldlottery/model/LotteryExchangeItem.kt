package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * 可以兑换的条件
 */
data class LotteryExchangeItem(
    @SerializedName("ownPieces")
    val ownPieces: Int = 0,
    @SerializedName("limitNum")
    val limitNum: Int = 0,
    @SerializedName("exchangeState")
    val exchangeState: Int = 0,
    @SerializedName("vipCardStatus")
    val vipCardStatus: Int = 0
)
