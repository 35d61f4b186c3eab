/*
 * Error handler for Rx subscriptions that prints the throwable's stack trace.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object ErrorPrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
