package com.iqiyi.cola.game

import com.iqiyi.cola.models.GameSyncMsg

/**
 * Only forwards the sync message to GameController's pingback report.
 */
internal class ApplyGameSyncAction(private val msg: GameSyncMsg) : () -> Unit {

    override fun invoke() {
        applyGameSync()
    }

    private fun applyGameSync() {
        GameController.reportPingback(msg)
    }
}
