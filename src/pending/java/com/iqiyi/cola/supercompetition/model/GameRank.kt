package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * The annotation names "name" and "icon" differ from gameName and gameIcon.
 */
data class GameRank(
  @field:c_2(a = "gameId") var gameId: Int = 0,
  @field:c_2(a = "name") var gameName: String? = null,
  @field:c_2(a = "icon") var gameIcon: String? = null,
  @field:c_2(a = "rank") var rank: Int = 0
)
