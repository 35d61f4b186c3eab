package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * 金币抽奖箱
 */
data class GoldLotteryBoxItem(
    //下次开宝箱时间
    @SerializedName("nextBoxOpenTime")
    val nextBoxOpenTime: Long = 0,
    //宝箱状态值
    @SerializedName("boxStatus")
    val boxStatus: Int = 0,
    //开宝箱可以获得金券数
    @SerializedName("boxGetNum")
    val boxGetNum: Int = 0,
    //用户有的金券数
    @SerializedName("ownPieces")
    val ownPieces: Int = 0
)
