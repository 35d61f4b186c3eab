package com.iqiyi.cola.game

internal class ReleaseGameConnAction : () -> Unit {

    override fun invoke() {
        releaseGameConn()
    }

    /**
     * Delegates entirely to bindGameSyncServiceStatic on GameServiceManager.
     */
    private fun releaseGameConn() {
        GameServiceManager.bindGameSyncServiceStatic()
    }
}
