/*
 * Event data for a player match: room info plus an optional sync message and game detail, all
 * three printed by toString.
 */
package com.iqiyi.cola.game.event

import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg

class MatchPlayerEvent(
  val gameRoomInfo: GameRoomInfo,
  val gameSyncMsg: GameSyncMsg?,
  val gameDetail: GameDetail?
) {
  override fun toString(): String {
    return "MatchPlayerEvent(gameRoomInfo=$gameRoomInfo, gameSyncMsg=$gameSyncMsg, gameDetail=$gameDetail)"
  }
}
