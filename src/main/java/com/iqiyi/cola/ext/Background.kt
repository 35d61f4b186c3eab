package com.iqiyi.cola.ext

import android.os.Handler
import android.os.HandlerThread

private val backgroundHandler: Handler by lazy {
    val thread = HandlerThread("cola-background")
    thread.start()
    Handler(thread.looper)
}

/**
 * Runs block on one shared background thread, in call order. The thread has a Looper, so the
 * block may also show a Toast.
 */
fun runOnBackground(block: () -> Unit) {
    backgroundHandler.post(block)
}
