package com.iqiyi.cola.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

object DensityUtil {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Rounds to the nearest pixel: at density 1.5, 5dp gives 8px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dpToPxFloat(context, dp) + 0.5f).toInt()

    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun dimenToPx(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)

    /**
     * One Handler on the main looper shared by the whole app.
     */
    @JvmStatic
    fun mainHandler(): Handler = handler

    /**
     * Runs block at once when called on the main thread, otherwise posts it there. owner is the
     * caller asking; it only names who runs the block.
     */
    @JvmStatic
    fun runOnUiThread(owner: Any, block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post(block)
        }
    }

    /**
     * Posts block to the main thread after delayMillis. The block itself is the message token,
     * so removeCallbacks with the same block cancels it.
     */
    @JvmStatic
    fun postDelayed(owner: Any, delayMillis: Long, block: () -> Unit) {
        handler.postAtTime({ block() }, block, SystemClock.uptimeMillis() + delayMillis)
    }

    @JvmStatic
    fun removeCallbacks(owner: Any, block: () -> Unit) {
        handler.removeCallbacksAndMessages(block)
    }
}

fun Context.dpToPx(dp: Float): Int = DensityUtil.dpToPx(this, dp)

fun mainHandler(): Handler = DensityUtil.mainHandler()

fun runDelayed(delayMillis: Long, block: () -> Unit) {
    DensityUtil.mainHandler().postDelayed(block, delayMillis)
}
