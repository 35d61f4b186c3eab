/*
 * Splits calls into a first call and follow-ups. The first call, while lastResetTime is -1,
 * records the time, runs firstInvokeRunnable and passes ResetAction to DensityUtil.postDelayed. A
 * later call runs finalInvokeRunnable only within 2000 ms of that first call, so one at 1500 ms
 * runs it and one at 2500 ms, if not yet reset, does nothing.
 */
package com.iqiyi.cola.util2

import com.iqiyi.cola.util.DensityUtil

object StartupGate {
    /**
     * -1 means idle, and any other value is the first call's time in currentTimeMillis.
     */
    var lastResetTime: Long = -1L

    fun runThrottled(delayMillis: Long = 2000L, firstInvokeRunnable: (() -> Unit)? = null, finalInvokeRunnable: () -> Unit) {
        if (lastResetTime == -1L) {
            lastResetTime = System.currentTimeMillis()
            firstInvokeRunnable?.invoke()
            DensityUtil.postDelayed(this, delayMillis, ResetAction)
        }
        else {
            // The window is fixed at 2000 ms and does not use delayMillis.
            if (System.currentTimeMillis() - lastResetTime <= 2000) {
                finalInvokeRunnable()
            }
        }
    }

    /**
     * When invoked, returns the gate to idle so the next call counts as a first call again.
     */
    private object ResetAction : () -> Unit {
        override fun invoke() {
            resetLastTime()
        }

        fun resetLastTime() {
            lastResetTime = -1
        }
    }

}
