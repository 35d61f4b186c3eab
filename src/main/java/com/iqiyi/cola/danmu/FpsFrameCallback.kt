/*
 * Drives the danmu animation from Choreographer: on each frame it logs long stalls, invalidates
 * the view, and then posts itself again, so it keeps running every frame once first posted.
 */
package com.iqiyi.cola.danmu

import android.view.Choreographer
import com.iqiyi.cola.log.Logger

class FpsFrameCallback(
    private var view: DanmuNativeView?,
    private var lastFrameTimeNanos: Long) : Choreographer.FrameCallback{

    companion object {
        private val TAG = "FPS_TEST"
    }

    private val frameIntervalNanos = (1000000000 / 60).toLong()

    fun setView(view: DanmuNativeView?) {
        this.view = view
    }

    override fun doFrame(frameTimeNanos: Long) {

        // A zero start time is seeded from the first frame, so that frame's gap is 0.
        if (lastFrameTimeNanos == 0L) {
            lastFrameTimeNanos = frameTimeNanos
        }

        val diffNanos = frameTimeNanos - lastFrameTimeNanos
        if (diffNanos >= frameIntervalNanos) {
            // The interval is 16,666,666 ns. For example, a 600 ms gap gives 36 frames, which is
            // over 30 and gets logged.
            val skippedFrames = diffNanos / frameIntervalNanos
            if (skippedFrames > 30) {
                Logger.info(
                    TAG,
                    "Skipped $skippedFrames frames!  The application may be doing too much work on its main thread."
                )
            }
        }
        lastFrameTimeNanos = frameTimeNanos

        // After setView(null) the redraw is skipped, but the callback still posts itself again.
        view?.invalidate()
        //注册下一帧
        Choreographer.getInstance().postFrameCallback(this)
    }
}
