package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

data class ExtraInfo(
  @field:c_2(a = "isLastWeek") val isLastWeek: Int = 0,
  @field:c_2(a = "targetGameId") val gameId: Int = 0
) {
  /**
   * True only when isLastWeek is exactly 1. For example, 0 or 2 gives false.
   */
  val inLastWeek: Boolean get() = isLastWeek == 1
}
