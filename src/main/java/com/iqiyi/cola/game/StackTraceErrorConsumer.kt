/*
 * Prints the full stack trace of each received error to stderr.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal object StackTraceErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
