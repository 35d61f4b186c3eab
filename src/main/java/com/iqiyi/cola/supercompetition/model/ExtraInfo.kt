/*
 * Gson model of a target game id and an integer last-week flag.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class ExtraInfo(
  @field:SerializedName(value = "isLastWeek") val isLastWeek: Int = 0,
  @field:SerializedName(value = "targetGameId") val gameId: Int = 0
) {
  /**
   * Only the value 1 counts as true.
   */
  val inLastWeek: Boolean get() = isLastWeek == 1
}
