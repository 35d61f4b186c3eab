package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * completedStatus is a raw Int with a default of 0.
 */
data class GameProgressInfo(
  @field:c_2(a = "completedStatus") var completedStatus: Int = 0,
  @field:c_2(a = "gameId") var gameId: Int = 0,
  @field:c_2(a = "gameIcon") var gameIcon: String? = null,
  @field:c_2(a = "gameName") var gameName: String? = null
)
