/*
 * Makes a button whose touch area is smaller than its drawn bounds. Each edge is inset by a margin
 * that is read from XML attributes and can also be changed at runtime through the public fields. A
 * gesture that starts inside an inset strip is refused, so the button neither shows as pressed nor
 * fires a click for it.
 */
package com.iqiyi.cola.gamehall.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.MotionEvent
import com.iqiyi.cola.ViewIds

class ShrinkableTouchAreaButton : AppCompatButton {
    var clickMarginStart: Float = 0f
    var clickMarginEnd: Float = 0f
    var clickMarginTop: Float = 0f
    var clickMarginBottom: Float = 0f

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initAttributes(context, attributeSet, defStyleAttr)
    }

    fun initAttributes(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) {
        context?.apply {
            val typedArray = obtainStyledAttributes(attributeSet, ViewIds.Styleable.ShrinkableTouchAreaButton)
            typedArray?.apply {
                // Each margin comes from its own styleable index and is a float in pixels. The
                // default of 0 leaves that edge fully touchable.
                clickMarginStart = getDimension(2, 0f)
                clickMarginEnd = getDimension(1, 0f)
                clickMarginTop = getDimension(3, 0f)
                clickMarginBottom = getDimension(0, 0f)
            }
            typedArray?.recycle()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val x = event?.x ?: 0f
        val y = event?.y ?: 0f
        // Only ACTION_DOWN is tested. Returning false there means the button does not receive the
        // rest of that gesture. For example, with width 200 and clickMarginEnd 40, a press at x
        // 170 is refused and one at x 150 is accepted. Start and end are compared against left and
        // right, whatever the layout direction.
        if (event?.action == MotionEvent.ACTION_DOWN &&
                (x > width - clickMarginEnd || x < clickMarginStart || y > height - clickMarginBottom || y < clickMarginTop)) {
            return false
        }
        return super.onTouchEvent(event)
    }
}
