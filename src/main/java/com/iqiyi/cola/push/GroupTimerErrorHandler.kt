/*
 * Prints the stack trace of errors from the group banner's dismiss timer.
 */
package com.iqiyi.cola.push

import io.reactivex.functions.Consumer

object GroupTimerErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
