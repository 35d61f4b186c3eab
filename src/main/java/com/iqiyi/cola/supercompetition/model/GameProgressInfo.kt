/*
 * Gson model of one game's progress in a competition: an integer completion status plus the game's
 * id, icon and name.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class GameProgressInfo(
  @field:SerializedName(value = "completedStatus") var completedStatus: Int = 0,
  @field:SerializedName(value = "gameId") var gameId: Int = 0,
  @field:SerializedName(value = "gameIcon") var gameIcon: String? = null,
  @field:SerializedName(value = "gameName") var gameName: String? = null
)
