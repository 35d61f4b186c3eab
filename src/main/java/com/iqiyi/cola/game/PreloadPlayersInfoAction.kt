package com.iqiyi.cola.game

import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.GameInitEvent
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.PingbackInfo
import com.iqiyi.cola.pingback.PingbackManager

internal class PreloadPlayersInfoAction(private val config: GameStartConfig) : () -> Unit {

    override fun invoke() {
        preloadPlayersInfo()
    }

    private fun preloadPlayersInfo() {
        try {
            val user = GameServiceManager.currentUser
            Logger.debug("RemoteService", "preloadPlayersInfo: mGameConn1 = ${GameServiceManager.gameConn1}")
            Logger.debug("RemoteService", "preloadPlayersInfo: mGameConn2 = ${GameServiceManager.gameConn2}")
            // A null connection or a dead binder skips initialisation, which also needs a current
            // user.
            if (GameServiceManager.currentGameConn?.asBinder()?.isBinderAlive == true) {
                Logger.info("RemoteService", "preloadPlayersInfo: mGameConn ["
                    + GameServiceManager.currentGameConn + "] is alive")
                if (user != null)
                    GameServiceManager.currentGameConn?.initGame(
                        GameInitEvent(config, user, PingbackInfo(PingbackManager.deviceId)))
            }
        } catch (e: Exception) {
            // Any exception, including a failed remote call, is logged and swallowed, so invoke
            // does not throw.
            Logger.warn("RemoteService", "preloadPlayersInfo: $e")
        } finally {
            // Runs on every path, clearing the start callback even when init was skipped or
            // failed.
            GameServiceManager.setGameStartCallback(null)
        }
    }
}
