/*
 * Event data naming the message id of a cancelled game.
 */
package com.iqiyi.cola.game.event

data class GameCancelledEvent(
  val msgId: String
)
