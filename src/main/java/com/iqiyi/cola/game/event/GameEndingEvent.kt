package com.iqiyi.cola.game.event

import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg

/**
* 游戏结束的事件数据
 */
data class GameEndingEvent(
  val gameResult: GameResult,
  val msg: GameSyncMsg,
  val roomInfo: GameRoomInfo,
  private val isSurrender: Boolean
)
