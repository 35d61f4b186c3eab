/*
 * Cycles a TextView through a list of strings every 400 ms using a Handler. The loop stops when
 * the view is detached, set to GONE or given a single fixed text.
 */
package com.iqiyi.cola.friends.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.support.v7.widget.AppCompatTextView
import android.view.View

class LoadTextView : AppCompatTextView {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private val texts: ArrayList<String> = arrayListOf()

    private val handler = Handler(Handler.Callback { msg ->
        val type = msg.what
        // The message's what field is the index to show, and it wraps to 0 after the last one.
        // With three texts, the order is 0, 1, 2, 0.
        val next = if (type < texts.size - 1) type + 1 else 0
        text = texts[type]
        msg.target.sendEmptyMessageDelayed(next, 400)
        true
    })

    fun setTextList(list: ArrayList<String>) {
        handler.removeCallbacksAndMessages(null)
        this.texts.clear()
        this.texts.addAll(list)
        // Pending messages were removed above so that only one loop runs. This call shows index 0
        // at once.
        handler.sendEmptyMessage(0)
    }

    fun setSingleText(text: String) {
        handler.removeCallbacksAndMessages(null)
        this.text = text
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun setVisibility(visibility: Int) {
        // Only GONE stops the loop; INVISIBLE keeps it cycling.
        if (visibility == View.GONE)
            handler.removeCallbacksAndMessages(null)
        super.setVisibility(visibility)
    }
}
