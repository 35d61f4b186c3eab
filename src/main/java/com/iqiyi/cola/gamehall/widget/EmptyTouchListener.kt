package com.iqiyi.cola.gamehall.widget

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent

// Intercepts every touch and ignores it, so the list no longer reacts to touches
class EmptyTouchListener: RecyclerView.OnItemTouchListener {
    /**
     * Returning true sends every event to onTouchEvent, which ignores it, so nothing scrolls or
     * clicks.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
