/*
 * Draws a fixed-size rounded progress bar: a faint 60×6 dp track and a darker fill that is
 * progress × 60 dp wide, both anchored at the top-left. Setting progress invalidates the view so
 * that onDraw repaints it.
 */
package com.iqiyi.cola.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.iqiyi.cola.util.dp2px

class ProgressWidget(context: Context, attributeSet: AttributeSet?): View(context, attributeSet) {
    private val paint = Paint()

    var progress: Float = 0f
    set(value) {
        field = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.isAntiAlias = true
        // Alpha 51 of 255 is about 20% black; the fill below uses 127, about 50%.
        paint.color = Color.argb(51,0,0,0)
        paint.style = Paint.Style.FILL

        val outerRectF = RectF().apply {
            left = 0f
            top = 0f
            right = this@ProgressWidget.dp2px(60f)
            bottom = this@ProgressWidget.dp2px(6f)
        }

        canvas?.drawRoundRect(outerRectF, dp2px(4.5f), dp2px(4.5f), paint )


        paint.color = Color.argb(127, 0, 0, 0)
        paint.style = Paint.Style.FILL

        val innerRectF = RectF().apply {
            left = 0f
            top = 0f
            // progress is not clamped: 0.5 gives a 30 dp fill, and values above 1 draw past the
            // track.
            right = this@ProgressWidget.dp2px(progress * 60f)
            bottom = this@ProgressWidget.dp2px(6f)
        }
        canvas?.drawRoundRect(innerRectF, dp2px(4.5f), dp2px(4.5f), paint )
    }
}
