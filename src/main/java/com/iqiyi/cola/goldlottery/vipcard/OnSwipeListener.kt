package com.iqiyi.cola.goldlottery.vipcard

import android.support.v7.widget.RecyclerView

/**
 * Callbacks of the VIP card stack: while the top card is dragged (ratio -1..1 of the swipe
 * threshold), once it is swiped away, and when the last card is gone.
 */
interface OnSwipeListener {

    fun onSwiping(viewHolder: RecyclerView.ViewHolder?, ratio: Float, direction: Int)

    fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int)

    fun onSwipedClear()
}
