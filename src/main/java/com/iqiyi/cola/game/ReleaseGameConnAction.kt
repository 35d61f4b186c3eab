package com.iqiyi.cola.game

internal class ReleaseGameConnAction : () -> Unit {

    override fun invoke() {
        releaseGameConn()
    }

    /**
     * Delegates entirely to startGameSyncService on GameController.
     */
    private fun releaseGameConn() {
        GameController.startGameSyncService()
    }
}
