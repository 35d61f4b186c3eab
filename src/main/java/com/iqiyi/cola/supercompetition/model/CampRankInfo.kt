/*
 * Gson model pairing a name with its list of RankInfo ranking entries, both nullable.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class CampRankInfo(
  @field:SerializedName(value = "name") var name: String? = null,
  @field:SerializedName(value = "rankInfo") var rankInfo: List<RankInfo>? = null
)
