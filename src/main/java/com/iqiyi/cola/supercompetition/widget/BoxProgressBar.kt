/*
 * Draws a rounded horizontal bar split into `max` equal segments separated by thin dividers, and
 * fills it from the left up to `progress` segments. onMeasure turns the padded size into the
 * background rectangle, corner radius, segment width, divider rectangles and square marker
 * rectangles. onDraw then paints the background, fill and dividers from those values, so drawing
 * relies on a measure pass having run first. The color setters only invalidate, while changing
 * `max` rebuilds the divider list and requests layout so the geometry is recomputed. Setting
 * `progress` clamps it to 0..max and reports it to the listener.
 */
package com.iqiyi.cola.supercompetition.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class BoxProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0 ) : View(context, attrs, defStyleAttr) {
    /**
     * Each entry is a segment index where a square marker is centered. The setter resizes boxRects
     * to one rectangle per entry, and the next onMeasure fills in their positions.
     */
    private var mBoxPos: Array<Int> = arrayOf(4)
        get() = field
        set(value) {
            field = value
            boxRects.clear()
            for (n in field.indices) {
                boxRects.add(RectF())
            }
            invalidate()
        }

    private var cornerRadius: Float = 0.toFloat()
    private var mBackgroundColor = Color.WHITE
    get() = field
    set(value) {
        field = value
        invalidate()
    }

    private var mProgressColor = Color.parseColor("#FFD23D")
        get() = field
        set(value) {
            field = value
            invalidate()
        }

    var backgroundRect: RectF = RectF()

    private var paint: Paint = Paint()

    private var mDividerWidth: Int = 10
    private var mContentWidth: Float = 0.toFloat()
    private var mContentHeight: Float = 0.toFloat()
    private var mBoxWidth: Float = 0.toFloat()
    private var dividerRects: MutableList<RectF>
    private var boxRects: MutableList<RectF>

    /**
     * Index 0 colors dividers inside the filled part and index 1 colors those beyond it;
     * drawDividers reads both, so the array needs at least two entries.
     */
    var mDividerColor: Array<Int> = arrayOf(Color.WHITE,Color.parseColor("#4C6F49FF"))
        get() = field
        set(value) {
            field = value
            invalidate()
        }

    /**
     * A bar with max segments has max - 1 dividers, so the list is rebuilt to that size, and
     * requestLayout makes onMeasure recompute the segment width and divider positions.
     */
    var max: Int = 8
        get() = field
        set(value) {
            if (field == value) return
            field = value
            dividerRects.clear()
            for (n in 0 until field - 1) {
                dividerRects.add(RectF())
            }
            requestLayout()
            invalidate()
        }

    /**
     * Out-of-range values are stored clamped, e.g. 11 with max 8 becomes 8, and the listener
     * receives the clamped value together with max.
     */
    var progress: Int = 1
        get() = field
        set(value) {
            field = value
            if (field < 0) {
                field = 0
            } else if (field > max) {
                field = max
            }

            onProgressChangedListener?.invoke(field, max)
            invalidate()
        }

    var onProgressChangedListener: ((current: Int, maxProgress: Int) -> Unit)? = null

    init {
        boxRects = ArrayList(mBoxPos.size)
        for (n in mBoxPos.indices) {
            boxRects.add(RectF())
        }

        // Replaces the field default of 10 with 2dp in pixels, so every layout computation uses
        // this width.
        mDividerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().displayMetrics).toInt()
        dividerRects = ArrayList()
        for (i in 0 until max - 1) {
            dividerRects.add(RectF())
        }
    }

    fun getDividerRects(): List<RectF> {
        return dividerRects
    }

    /**
     * Segments share the width left after the dividers: with 300px inside the padding, 6px
     * dividers and max 8, each segment is (300 - 6*7) / 8 = 32.25px, and divider n starts at
     * paddingLeft + 32.25n + 6(n-1).
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses RectF.set(left, top, right, bottom) through the indexed-assignment operator, giving
        // the area inside the padding.
        backgroundRect[paddingLeft.toFloat(), paddingTop.toFloat(), (measuredWidth - paddingRight).toFloat()] = (measuredHeight - paddingBottom).toFloat()
        // Half the inner height makes both ends fully round.
        cornerRadius = (measuredHeight - paddingBottom - paddingTop) / 2f
        mContentWidth = backgroundRect.right - backgroundRect.left
        mContentHeight = backgroundRect.bottom - backgroundRect.top
        //单个色块的宽度
        mBoxWidth = (mContentWidth - mDividerWidth * (max - 1)) / max
        var y = (mContentHeight / 2).toFloat()
        y += paddingTop.toFloat()
        var i = 0
        for (n in mBoxPos) {
            // x lands on the center of divider n, and the marker is a fixed 100px square around
            // that point at the bar's vertical middle.
            var x = paddingLeft + mBoxWidth * n
            x += ((n - 1) * mDividerWidth + mDividerWidth / 2).toFloat()
            boxRects[i].set(x - 50, y - 50, x + 50, y + 50)
            i++
        }
        //分割线上下各缩进 2dp
        val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().displayMetrics)

        // List entry n-1 is the gap right after segment n, inset vertically by offset.
        for (n in 1 until max) {
            val x = paddingLeft + mBoxWidth * n + mDividerWidth * (n - 1)
            dividerRects[n - 1].set(x, paddingTop + offset, x + mDividerWidth, measuredHeight - paddingBottom - offset)
        }

    }


    /**
     * Dividers are painted last so they sit over the fill.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgress(canvas)
        drawDividers(canvas)
    }

    private fun drawBackground(canvas: Canvas?) {
        paint.style = Paint.Style.FILL //充满
        paint.isAntiAlias = true // 设置画笔的锯齿效果
        paint.color = mBackgroundColor
        // draw background
        canvas?.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint)
    }

    private fun drawProgress(canvas: Canvas?) {
        paint.color = mProgressColor
        // draw progress
        if (progress < max) {
            val rect = RectF(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    paddingLeft + mBoxWidth * progress + mDividerWidth * progress,
                    (measuredHeight - paddingBottom).toFloat().toFloat())
            canvas?.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        } else {
            canvas?.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint)
        }
    }

    private fun drawDividers(canvas: Canvas?) {
        for (n in 1 until max) {
            when {
                // The divider at the fill's edge is transparent, so the progress color drawn
                // beneath it shows through.
                n < progress -> paint.color = mDividerColor[0]
                n > progress -> paint.color = mDividerColor[1]
                else -> paint.color = Color.TRANSPARENT
            }
            canvas?.drawRoundRect(dividerRects[n - 1], mDividerWidth / 2f, mDividerWidth / 2f, paint)
        }
    }
}
