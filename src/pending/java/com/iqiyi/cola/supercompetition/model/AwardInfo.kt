package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * The annotation name "goldNum" differs from the property name goldCoinAmount.
 */
data class AwardInfo(@field:c_2(a = "goldNum") var goldCoinAmount: Int = 0)
