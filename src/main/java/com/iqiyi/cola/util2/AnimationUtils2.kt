package com.iqiyi.cola.util2

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.animation.Interpolator
import android.widget.Scroller

object AnimationUtils2 {

    /**
     * Makes every page change of pager (setCurrentItem with smooth scroll) take durationMillis.
     * ViewPager has no setter for this, so its private scroller is replaced; if that fails the
     * pager keeps its own timing.
     */
    @JvmStatic
    fun setPagerScrollDuration(context: Context, pager: ViewPager, durationMillis: Int) {
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(pager, FixedDurationScroller(context, BezInterpolator.getInstance().defaultInterpolator, durationMillis))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private class FixedDurationScroller(context: Context, interpolator: Interpolator, private val duration: Int) :
        Scroller(context, interpolator) {

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, duration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, this.duration)
        }
    }
}
