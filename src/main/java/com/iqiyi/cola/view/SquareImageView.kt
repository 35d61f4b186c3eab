/*
 * Squares the view by measuring against the width spec alone and then forcing the height to match.
 */
package com.iqiyi.cola.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose height always equals its measured width.
 */
open class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec goes in both slots, so the image is sized against the width constraint
        // only.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        // Overrides whatever height ImageView computed, so the result is always exactly square.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
