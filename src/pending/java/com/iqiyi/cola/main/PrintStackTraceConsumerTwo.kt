package com.iqiyi.cola.main

import io.b.d.e_2

/**
 * Prints the stack trace only, the same as PrintStackTraceConsumer.
 */
object PrintStackTraceConsumerTwo : e_2<Throwable> {
    override fun a(t: Throwable) {
        t.printStackTrace()
    }

}
