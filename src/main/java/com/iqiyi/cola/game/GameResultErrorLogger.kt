/*
 * Logs only the message of a stream error under the gameResult tag; the stack trace is not
 * written.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

internal object GameResultErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.instance.error("gameResult", "error = " + t.message)
    }
}
