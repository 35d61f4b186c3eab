package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * rankInfo may be null, which is not the same as an empty list.
 */
data class CampRankInfo(
  @field:c_2(a = "name") var name: String? = null,
  @field:c_2(a = "rankInfo") var rankInfo: List<RankInfo>? = null
)
