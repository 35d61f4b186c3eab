/*
 * Holds a single GameSyncMsg, set once at construction, as an event payload.
 */
package com.iqiyi.cola.gamehall.event

import com.iqiyi.cola.models.GameSyncMsg

/**
 * 游戏同步包消息
 */
class GameSyncEvent(msg: GameSyncMsg) {
    val msg: GameSyncMsg

    init {
        this.msg = msg
    }
}
