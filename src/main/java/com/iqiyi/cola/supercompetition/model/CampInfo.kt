/*
 * Gson model of one camp: its id, name, two URL strings and a win count, with each missing key
 * left at null or 0.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class CampInfo(
  @field:SerializedName(value = "campId") var campId: Int = 0,
  @field:SerializedName(value = "name") var name: String? = null,
  @field:SerializedName(value = "url") var url: String? = null,
  @field:SerializedName(value = "circularUrl") var circularUrl: String? = null,
  @field:SerializedName(value = "winNum") var winNum: Int = 0
)
