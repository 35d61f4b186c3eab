/*
 * A RelativeLayout that lets normal touch handling run only inside a box of dp2px(150f) by
 * dp2px(42f) from its top-left corner; touches outside clear the pressed state and are consumed.
 */
package com.iqiyi.cola.game.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import com.iqiyi.cola.util.dp2px

class ColaRelativeLayout : RelativeLayout {
    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        // Bounds are exclusive, so a touch at exactly x = 0 or on the far edge counts as outside.
        if(x > 0 && x < dp2px(150f) && y > 0 && y < dp2px(42f)){
            return super.onTouchEvent(event);
        }else{
            isPressed = false;
            return true;
        }
    }
}
