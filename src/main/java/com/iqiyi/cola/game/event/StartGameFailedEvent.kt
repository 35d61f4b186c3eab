/*
 * Event carrying an integer reason code and the Throwable raised when starting failed.
 */
package com.iqiyi.cola.game.event

data class StartGameFailedEvent(val reason: Int, val throwable: Throwable) {

    companion object {}

    override fun toString(): String {
        return "StartGameFailedEvent(reason=$reason, throwable=$throwable)"
    }
}
