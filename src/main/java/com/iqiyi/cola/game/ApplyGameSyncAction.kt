package com.iqiyi.cola.game

import com.iqiyi.cola.models.GameSyncMsg

/**
 * Only forwards the sync message to GameServiceManager's pingback report.
 */
internal class ApplyGameSyncAction(private val msg: GameSyncMsg) : () -> Unit {

    override fun invoke() {
        applyGameSync()
    }

    private fun applyGameSync() {
        GameServiceManager.reportPingbackStatic(msg)
    }
}
