package com.iqiyi.cola.socketsdk

import android.app.Application

/**
 * Process-wide access to what the game socket was set up with.
 */
object SocketSdk {

    /**
     * The Application GameController.initialize received; it throws before initialize has run.
     */
    fun application(): Application = GameController.application()
        ?: throw IllegalStateException("GameController.initialize has not run")
}
