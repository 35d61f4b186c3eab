/*
 * A LinearLayoutManager that catches an IndexOutOfBoundsException thrown while laying out children
 * and prints its stack trace instead.
 */
package com.iqiyi.cola.friends.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class WrapContentLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // The exception is logged and not rethrown, so this layout pass returns normally to
        // RecyclerView.
        try {
            super.onLayoutChildren(recycler, state)
        }catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
