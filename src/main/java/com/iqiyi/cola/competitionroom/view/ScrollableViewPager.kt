package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * ViewPager whose swiping can be turned off (isScrollable = false); pages can still be changed
 * from code.
 */
class ScrollableViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var isScrollable = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = isScrollable && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent?): Boolean = isScrollable && super.onTouchEvent(ev)
}
