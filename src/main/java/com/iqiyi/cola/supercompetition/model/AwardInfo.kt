/*
 * Gson model holding a gold coin amount read from the goldNum key.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class AwardInfo(@field:SerializedName(value = "goldNum") var goldCoinAmount: Int = 0)
