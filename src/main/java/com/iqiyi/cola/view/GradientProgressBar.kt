/*
 * Draws a horizontal progress bar by stacking three inflated children: a base bar, a mask anchored
 * to the right edge, and a cursor. Setting percent invalidates the view. Each onDraw then resizes
 * the mask to cover the unfilled share of the base width and moves the cursor to the filled edge.
 */
package com.iqiyi.cola.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.iqiyi.cola.R
import com.iqiyi.cola.util.dp2px

open class GradientProgressBar(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val baseView: View
    private val maskView: View

    private val cursorView: View

    /**
     * Expected on a 0–100 scale, since onDraw divides it by 100.
     */
    var percent = 0f
        set(value) {
            field = value
            invalidate()
        }

    init {

        // ViewGroups skip onDraw by default, and without this the mask and cursor would never be
        // repositioned when percent changes.
        setWillNotDraw(false)

        val inflater = LayoutInflater.from(context)
        baseView = inflater.inflate(R.layout.gradient_progress_bar, this, false)
        addView(baseView)
        maskView = inflater.inflate(R.layout.gradient_progress_bar_mask, this, false)
        addView(maskView)
        cursorView = inflater.inflate(R.layout.gradient_progress_bar_cursor, this, false)
        addView(cursorView)

        val lparams1 = baseView.layoutParams as LayoutParams
        lparams1.addRule(CENTER_VERTICAL)
        baseView.layoutParams = lparams1

        val lparams2 = maskView.layoutParams as LayoutParams
        lparams2.addRule(ALIGN_PARENT_RIGHT)
        lparams2.addRule(CENTER_VERTICAL)
        maskView.layoutParams = lparams2

        val lparams3 = cursorView.layoutParams as LayoutParams
        lparams3.addRule(CENTER_VERTICAL)
        cursorView.layoutParams = lparams3

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val lparams = maskView.layoutParams as LayoutParams
        // With a 200px base at percent 30, the mask is 200 * 0.7 = 140px wide and hides the right
        // 70% of the bar.
        lparams.width = ((baseView.measuredWidth) * (1 - percent / 100f)).toInt()
        maskView.layoutParams = lparams

        val lparams2 = cursorView.layoutParams as LayoutParams
        // Place the cursor at the progress edge, shifted left by 2dp
        lparams2.leftMargin = (baseView.measuredWidth * (percent / 100f) - dp2px(2f)).toInt()
        cursorView.layoutParams = lparams2

    }
}
