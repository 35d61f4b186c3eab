package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

//落金相关配置
data class CollectGoldConfig(
        @SerializedName("min")
        val min: Int = 0,
        @SerializedName("max")
        val max: Int = 0,
        @SerializedName("factor")
        val factor: Float = 0f
)
