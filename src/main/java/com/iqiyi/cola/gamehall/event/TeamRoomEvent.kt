package com.iqiyi.cola.gamehall.event

import com.iqiyi.cola.models.GameSyncMsg

/**
 * 组队房间事件
 */
data class TeamRoomEvent(val msg: GameSyncMsg)
