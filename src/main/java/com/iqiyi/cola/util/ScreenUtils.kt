package com.iqiyi.cola.util

import android.content.Context

object ScreenUtils {

    /**
     * Width of the display in pixels; 0 without a context.
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    /**
     * Height of the system status bar in pixels, read from the framework dimen; 0 when unknown.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: return 0
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
