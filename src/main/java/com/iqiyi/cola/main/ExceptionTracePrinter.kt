/*
 * Error consumer that prints the stack trace of each Throwable it receives.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object ExceptionTracePrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) = t.printStackTrace()
}
