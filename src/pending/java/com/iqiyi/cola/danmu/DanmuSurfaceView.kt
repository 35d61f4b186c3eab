/*
 * Draws a list of danmu items onto a translucent surface from a background thread. surfaceCreated
 * starts a loop that redraws the list about every 16 ms through DanmuDrawer. surfaceChanged passes
 * the new size to both the drawer and DanmuSurfaceHelper, and surfaceDestroyed stops the loop and
 * waits for it to end.
 */
package com.iqiyi.cola.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.iqiyi.cola.logging.Logger

class DanmuSurfaceView(context: Context, attributeSet: AttributeSet) : SurfaceView(context, attributeSet), SurfaceHolder.Callback, Runnable {

    companion object {
        private const val TAG = "DanmuSurfaceView"
    }

    /**
     * Written on the UI thread and read on the draw thread. It is volatile so the draw thread sees
     * the stop at its next loop check.
     */
    @Volatile
    private var running = false
    var danmuDrawer: DanmuDrawer = DanmuDrawer(context)
    var danmuList: ArrayList<DanmuItem> = ArrayList()
    private var drawThread: Thread? = null
    private val lock = Object()

    init {
        holder.addCallback(this)
        holder.setFormat(PixelFormat.TRANSLUCENT)
        isFocusable = true
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        Logger.log(TAG, "surfaceChanged format: $format width: $width height: $height")
        danmuDrawer.onSurfaceChanged(holder, format, width, height)
        DanmuSurfaceHelper.onSurfaceChanged(holder, format, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        running = false
        // Joining blocks until the current frame finishes, so no drawing runs after the surface is
        // released.
        drawThread?.join()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        drawThread = Thread(this)
        running = true
        drawThread?.start()
    }

    override fun run() {
        while (running) {
            val start = System.currentTimeMillis()
            synchronized(lock) {
                try {
                    danmuDrawer.draw(holder, danmuList)
                } catch (e: Exception) {
                    // A failed frame is only logged, and the loop goes on to the next frame.
                    Logger.log(TAG, "draw failed: $e")
                }
            }
            val end = System.currentTimeMillis()

            if (end - start < 16) {// about 60fps
                try {
                    // Sleeps for the rest of the 16 ms frame. A 5 ms draw sleeps 11 ms, while a
                    // draw of 16 ms or more does not sleep at all.
                    Thread.sleep(16 - (end - start))
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun setBackgroundIcon(background: Bitmap) {
        danmuDrawer.setBackgroundIcon(background)
    }

    fun setOnCompleteListener(onCompleteListener: (() -> Unit)) {
        danmuDrawer.setOnCompleteListener(onCompleteListener)
    }
}
