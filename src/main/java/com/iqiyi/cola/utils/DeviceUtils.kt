package com.iqiyi.cola.utils

import android.content.Context
import android.content.res.Configuration

/**
 * Screen classes the match halls lay out for, read from the current configuration.
 */
object DeviceUtils {

    /** A large or extra-large screen. */
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    /** An unfolded foldable: nearly square, at least 600 dp on its short side. */
    fun isFoldScreen(context: Context): Boolean {
        val config = context.resources.configuration
        val shortSide = Math.min(config.screenWidthDp, config.screenHeightDp)
        val longSide = Math.max(config.screenWidthDp, config.screenHeightDp)
        return shortSide >= 600 && longSide * 3 <= shortSide * 4
    }

    /** A tablet held in landscape. */
    fun isLandscapePad(context: Context): Boolean =
        isTablet(context) && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** At least 600 dp on the short side. */
    fun isLargeScreen(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
