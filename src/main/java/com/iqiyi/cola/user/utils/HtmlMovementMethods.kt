package com.iqiyi.cola.user.utils

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link movement for [HtmlUrlTextView]: a tap on a link goes to the view's link listener first and
 * only opens the url the default way when the listener does not handle it.
 */
object HtmlMovementMethods : LinkMovementMethod() {

    @JvmStatic
    fun getInstance(): HtmlMovementMethods = this

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && widget is HtmlUrlTextView) {
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            if (layout != null) {
                val line = layout.getLineForVertical(y)
                val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                val spans = buffer.getSpans(offset, offset, URLSpan::class.java)
                if (spans.isNotEmpty()) {
                    Selection.removeSelection(buffer)
                    if (widget.dispatchLinkClick(spans[0].url)) {
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
