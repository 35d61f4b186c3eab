package com.iqiyi.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * RecyclerView that keeps scrolling by itself (a ticker) once startAutoPoll is called, until
 * stopAutoPoll or until it leaves the window.
 */
open class AutoPollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var polling = false

    private val pollTask = object : Runnable {
        override fun run() {
            if (!polling) {
                return
            }
            scrollBy(STEP_PX, STEP_PX)
            postDelayed(this, INTERVAL_MS)
        }
    }

    fun startAutoPoll() {
        if (polling) {
            stopAutoPoll()
        }
        polling = true
        postDelayed(pollTask, INTERVAL_MS)
    }

    fun stopAutoPoll() {
        polling = false
        removeCallbacks(pollTask)
    }

    override fun onDetachedFromWindow() {
        stopAutoPoll()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val STEP_PX = 2
        private const val INTERVAL_MS = 16L
    }
}
