/*
 * Second RxJava error consumer that prints the stack trace of each throwable it receives.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object PrintStackTraceConsumerTwo : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
