/*
 * Writes pingback log lines under one tag; debug lines appear only while debugEnabled is true,
 * while errors and info always appear.
 */
package com.iqiyi.cola.pingback

import android.util.Log

object PingbackLogger {

    private const val TAG = "Pingback"

    var debugEnabled = false

    fun logDebug(msg: String) {
        if (debugEnabled) {
            Log.d(TAG, msg)
        }
    }

    fun logError(msg: String) {
        Log.e(TAG, msg)
    }

    fun logInfo(msg: String) {
        Log.i(TAG, msg)
    }

}
