/*
 * RxJava error consumer that prints each received throwable's stack trace to standard error.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }

}
