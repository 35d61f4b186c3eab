package com.iqiyi.cola.util

import android.util.Log

/**
 * Runs block on this receiver; an exception it throws is logged and goes no further.
 */
inline fun <T> T.runSafely(block: T.() -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.w("runSafely", "ignored error", e)
    }
}
