/*
 * Sends a GameInitEvent to GameController's current game connection. The event carries the config,
 * the logged-in user and pingback info built from the device id. It is sent only when that
 * connection's binder is alive and a user is logged in. Any exception is logged as a warning. In
 * all cases gameStartCallback is cleared at the end.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.GameInitEvent
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.PingbackInfo
import com.iqiyi.cola.pingback.PingbackManager2

internal class PreloadPlayersInfoAction(private val config: GameStartConfig) : () -> Unit {

    override fun invoke() {
        preloadPlayersInfo()
    }

    private fun preloadPlayersInfo() {
        try {
            val user = GameController.getLoginUser()
            Logger.debug("RemoteService", "preloadPlayersInfo: mGameConn1 = ${GameController.gameConn1}")
            Logger.debug("RemoteService", "preloadPlayersInfo: mGameConn2 = ${GameController.gameConn2}")
            // The comparison with true makes a null connection, a null binder or a dead binder
            // skip the send.
            if (GameController.getCurrentGameConn()?.asBinder()?.isBinderAlive == true) {
                Logger.info("RemoteService", "preloadPlayersInfo: mGameConn ["
                    + GameController.getCurrentGameConn() + "] is alive")
                // With no logged-in user, the alive connection is logged but receives no init
                // call.
                if (user != null)
                    GameController.getCurrentGameConn()?.initGame(
                        GameInitEvent(config, user, PingbackInfo(PingbackManager2.deviceId)))
            }
        } catch (e: Exception) {
            Logger.warn("RemoteService", "preloadPlayersInfo: $e")
        } finally {
            // Runs after a send, after a skip and after a caught exception alike.
            GameController.gameStartCallback = null
        }
    }
}
