/*
 * Gson model of a treasure's id and integer status, both defaulting to 0 when absent.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class CycleTreasureInfo(
  @field:SerializedName(value = "treasureId") var treasureId: Int = 0,
  @field:SerializedName(value = "treasureStatus") var treasureStatus: Int = 0
)
