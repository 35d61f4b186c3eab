/*
 * Removing a swiped item from dataList and then calling notifyDataSetChanged relies on the adapter
 * reading that same list, so the next layout shows one card fewer. While a card is dragged,
 * onChildDraw turns the drag into a ratio of the swipe threshold. It tilts the dragged card by
 * that ratio, moves the lower cards towards the next place up and reports each step to the
 * listener.
 */
package com.iqiyi.cola.goldlottery.vipcard

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Swipe handling of the VIP card stack. A swiped card leaves dataList and the adapter redraws;
 * the cards below grow towards the top place while the top card is dragged.
 */
class CardItemTouchHelperCallback<T>(
        private val adapter: RecyclerView.Adapter<*>?,
        private val dataList: MutableList<T>
) : ItemTouchHelper.Callback() {

    private var listener: OnSwipeListener? = null

    fun setOnSwipeListener(listener: OnSwipeListener?) {
        this.listener = listener
    }

    /**
     * Horizontal swipes only; the zero drag flags rule out reordering, as onMove's false does.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    /**
     * The touch listener is cleared first so the departing card cannot start another swipe. A
     * position outside dataList removes nothing, but the adapter is still refreshed and the
     * listener told. onSwipedClear follows only when the adapter then reports zero items, so with
     * a null adapter it never runs.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        viewHolder.itemView.setOnTouchListener(null)
        val position = viewHolder.layoutPosition
        if (position in dataList.indices) {
            dataList.removeAt(position)
        }
        adapter?.notifyDataSetChanged()
        listener?.onSwiped(viewHolder, direction)
        if (adapter?.itemCount == 0) {
            listener?.onSwipedClear()
        }
    }

    // Swipes start from CardLayoutManager's touch listener on the top card only.
    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * ItemTouchHelper treats a release past this fraction of the card's width as a swipe.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = CardConfig.SWIPE_THRESHOLD_RATIO

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) return
        val itemView = viewHolder.itemView
        val threshold = recyclerView.width * getSwipeThreshold(viewHolder)
        // Example: a width of 1000 gives a threshold of 300. A dX of -150 gives ratio -0.5 and a
        // rotation of -7.5 degrees, while a dX of 600 is clamped to 1, which gives 15 degrees.
        var ratio = if (threshold > 0) dX / threshold else 0f
        if (ratio > 1) ratio = 1f
        if (ratio < -1) ratio = -1f
        itemView.rotation = ratio * 15
        // The lower cards move up one place in proportion to the drag.
        val transYGap = CardConfig.TRANS_Y_GAP_DP * recyclerView.resources.displayMetrics.density
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            // The last child, drawn on top, is level 0 and is left alone. Example: with three
            // children and ratio 0.5, the middle card moves to place 0.5, which means a scale of
            // 0.975 and 6 dp down.
            val level = childCount - i - 1
            if (level > 0) {
                val place = level - Math.abs(ratio)
                child.scaleX = 1 - place * CardConfig.SCALE_GAP
                child.scaleY = 1 - place * CardConfig.SCALE_GAP
                child.translationY = place * transYGap
            }
        }
        // Direction 0 means the card has no horizontal offset.
        val direction = when {
            ratio < 0 -> ItemTouchHelper.LEFT
            ratio > 0 -> ItemTouchHelper.RIGHT
            else -> 0
        }
        listener?.onSwiping(viewHolder, ratio, direction)
    }

    /**
     * Only the tilt is reset here; the base class clears the card's other drag state.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.rotation = 0f
    }
}
