/*
 * Converts dp to pixels with the view's display density; for example, 2 dp at density 3 gives 6f.
 */
package com.iqiyi.cola.util

import android.util.TypedValue
import android.view.View

fun View.dp2px(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
