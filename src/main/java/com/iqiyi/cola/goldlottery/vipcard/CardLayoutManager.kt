package com.iqiyi.cola.goldlottery.vipcard

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Lays the VIP cards out as a stack: the first item on top, up to MAX_SHOW_COUNT cards shown,
 * each lower card smaller and lower. Touching the top card starts a swipe on the helper.
 */
class CardLayoutManager(
        private val recyclerView: RecyclerView,
        private val itemTouchHelper: ItemTouchHelper
) : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val count = itemCount
        if (count == 0) return
        val transYGap = CardConfig.TRANS_Y_GAP_DP * recyclerView.resources.displayMetrics.density
        val shown = Math.min(count, CardConfig.MAX_SHOW_COUNT)
        // Lower cards are added first so the top card is drawn last.
        for (position in shown - 1 downTo 0) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val widthSpace = width - getDecoratedMeasuredWidth(view)
            val heightSpace = height - getDecoratedMeasuredHeight(view)
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view))
            view.scaleX = 1 - position * CardConfig.SCALE_GAP
            view.scaleY = 1 - position * CardConfig.SCALE_GAP
            view.translationY = position * transYGap
            view.translationX = 0f
            view.rotation = 0f
            if (position == 0) {
                view.setOnTouchListener(topTouchListener)
            } else {
                view.setOnTouchListener(null)
            }
        }
    }

    private val topTouchListener = View.OnTouchListener { v, event ->
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val holder = recyclerView.getChildViewHolder(v)
            itemTouchHelper.startSwipe(holder)
        }
        false
    }
}
