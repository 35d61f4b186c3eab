/*
 * Gson-mapped record pairing an int gold amount with a long collection time.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class CollectGoldItem(
        @SerializedName("goldNum")
        val goldNum: Int,
        @SerializedName("collectTime")
        val collectTime: Long
)
