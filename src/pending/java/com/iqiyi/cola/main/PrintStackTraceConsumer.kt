package com.iqiyi.cola.main

import io.b.d.e_2

/**
 * Error consumer that prints the stack trace and does nothing else.
 */
object PrintStackTraceConsumer : e_2<Throwable> {
    override fun a(error: Throwable) {
        error.printStackTrace()
    }

}
