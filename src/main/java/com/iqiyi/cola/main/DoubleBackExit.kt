package com.iqiyi.cola.main

import android.os.SystemClock

/**
 * Back twice to leave: the first press runs onFirst (a hint), a second press within two seconds
 * runs onSecond.
 */
object DoubleBackExit {

    private const val INTERVAL_MS = 2000L

    private var lastPress = 0L

    fun press(onFirst: () -> Unit, onSecond: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastPress != 0L && now - lastPress <= INTERVAL_MS) {
            lastPress = 0L
            onSecond()
        } else {
            lastPress = now
            onFirst()
        }
    }
}
