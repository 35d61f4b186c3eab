/*
 * Runs action at most once per interval, measured with elapsedRealtime from the last firing rather
 * than from the last call. With a 1 s interval, calls at 10000, 10500 and 11000 ms fire, skip and
 * fire.
 */
package com.iqiyi.cola.util2

import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * 在指定时间间隔内最多执行一次 action
 */
class ThrottledAction(interval: Long = 1,
                      timeUnit: TimeUnit = TimeUnit.SECONDS,
                      private val action: () -> Unit) {

    private val intervalMillis: Long = timeUnit.toMillis(interval)

    /**
     * Starting at 0, the first call fires once elapsedRealtime has reached intervalMillis.
     */
    private var lastFireTime = 0L
    private var now: Long = 0L

    fun invokeIfDue() {
        now = SystemClock.elapsedRealtime()
        if (now - lastFireTime >= intervalMillis) {
            action()
            // The time is updated only when the action fires, so skipped calls do not extend the
            // wait.
            lastFireTime = now
        }
    }


}
