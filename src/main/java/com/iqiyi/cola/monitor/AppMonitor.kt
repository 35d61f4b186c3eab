package com.iqiyi.cola.monitor

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.iqiyi.cola.log.Logger

/**
 * Watches the main thread while the main screen lives (start in onCreate, stop in onDestroy):
 * every second a tick is posted to the main looper, and a tick that has not run after
 * [BLOCK_THRESHOLD_MS] is logged as a main-thread stall with the main thread's stack.
 */
object AppMonitor {

    private const val TAG = "AppMonitor"
    private const val CHECK_INTERVAL_MS = 1000L
    private const val BLOCK_THRESHOLD_MS = 3000L

    private val mainHandler = Handler(Looper.getMainLooper())
    private var thread: HandlerThread? = null
    private var watchHandler: Handler? = null

    @Volatile
    private var lastTick = 0L
    @Volatile
    private var reported = false

    private val tick = Runnable {
        lastTick = SystemClock.uptimeMillis()
        reported = false
    }

    private val check = object : Runnable {
        override fun run() {
            val stalled = SystemClock.uptimeMillis() - lastTick
            if (stalled >= BLOCK_THRESHOLD_MS && !reported) {
                reported = true
                val stack = Looper.getMainLooper().thread.stackTrace.joinToString("\n\tat ")
                Logger.warn(TAG, "main thread blocked for ${stalled}ms\n\tat $stack")
            }
            mainHandler.post(tick)
            watchHandler?.postDelayed(this, CHECK_INTERVAL_MS)
        }
    }

    @Synchronized
    fun start() {
        if (thread != null) {
            return
        }
        lastTick = SystemClock.uptimeMillis()
        reported = false
        val t = HandlerThread(TAG).apply { start() }
        thread = t
        watchHandler = Handler(t.looper).apply { postDelayed(check, CHECK_INTERVAL_MS) }
    }

    @Synchronized
    fun stop() {
        watchHandler?.removeCallbacksAndMessages(null)
        watchHandler = null
        mainHandler.removeCallbacks(tick)
        thread?.quit()
        thread = null
    }
}
