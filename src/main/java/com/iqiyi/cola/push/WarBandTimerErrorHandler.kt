/*
 * Prints the stack trace of errors from the war-band banner's dismiss timer.
 */
package com.iqiyi.cola.push

import io.reactivex.functions.Consumer

object WarBandTimerErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
