package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * treasureStatus is a raw Int with a default of 0.
 */
data class CycleTreasureInfo(
  @field:c_2(a = "treasureId") var treasureId: Int = 0,
  @field:c_2(a = "treasureStatus") var treasureStatus: Int = 0
)
