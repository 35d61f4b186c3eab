/*
 * Prints the stack trace of errors from a chat-opening click.
 */
package com.iqiyi.cola.push

import io.reactivex.functions.Consumer

object ChatClickErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
