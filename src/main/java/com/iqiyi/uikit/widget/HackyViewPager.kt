/*
 * A ViewPager whose touch paging can be switched off: while canSlide is false it neither
 * intercepts nor handles touch events, so those events stay with its children or parent.
 */
package com.iqiyi.uikit.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class HackyViewPager constructor(context: Context, attrs: AttributeSet) :
    ViewPager(context, attrs) {
    /**
     * False by default, so a new pager ignores swipes until this is set to true.
     */
    var canSlide = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return if (canSlide) {
                super.onInterceptTouchEvent(ev)
            } else {
                false
            }
        } catch (e: IllegalArgumentException) {
            // swallowed; the event is then not intercepted
        }

        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (canSlide) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }
}
