/*
 * Gson model of a game and its rank, shown by GameItemBinder; the JSON keys name and icon map to
 * gameName and gameIcon.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class GameRank(
  @field:SerializedName(value = "gameId") var gameId: Int = 0,
  @field:SerializedName(value = "name") var gameName: String? = null,
  @field:SerializedName(value = "icon") var gameIcon: String? = null,
  @field:SerializedName(value = "rank") var rank: Int = 0
)
