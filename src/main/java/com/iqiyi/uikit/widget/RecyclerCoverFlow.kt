package com.iqiyi.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.support.v7.widget.RecyclerView

/**
 * RecyclerView for CoverFlowLayoutManger: the item nearest the horizontal centre is drawn last,
 * so it lies on top of the neighbours it overlaps.
 */
open class RecyclerCoverFlow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    init {
        isChildrenDrawingOrderEnabled = true
    }

    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        var centerIndex = -1
        var bestDistance = Int.MAX_VALUE
        val middle = width / 2
        for (index in 0 until childCount) {
            val child = getChildAt(index) ?: continue
            val distance = Math.abs(child.left + child.width / 2 - middle)
            if (distance < bestDistance) {
                bestDistance = distance
                centerIndex = index
            }
        }
        if (centerIndex < 0) {
            return i
        }
        // The centre child moves to the end; the ones after it move up by one.
        return when {
            i == childCount - 1 -> centerIndex
            i >= centerIndex -> i + 1
            else -> i
        }
    }
}
