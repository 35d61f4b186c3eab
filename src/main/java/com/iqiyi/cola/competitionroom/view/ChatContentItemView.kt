/*
 * Shows a chat bubble whose arrow points up or down, chosen once from a styled XML attribute. The
 * constructor reads that flag, then inflates the layout and shows exactly one of the two arrow
 * images; setContent later fills in the text.
 */
package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds

class ChatContentItemView : LinearLayout {

    private var arrowUp = false

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // Reads index 0 of the styleable set as the arrow flag, false when the context or
        // attribute is missing, and recycles the array; this must happen before initView, which
        // picks the arrow from it.
        var typedArray = context?.obtainStyledAttributes(attributeSet, ViewIds.StyleableIds.ChatContentItemView)
        arrowUp = typedArray?.getBoolean(0, false) ?: false
        typedArray?.recycle()

        initView(context)
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.chat_content_up_layout, this)

        if (arrowUp) {
            findViewById<ImageView>(ViewIds.Id.chat_arrow_up).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.Id.chat_arrow_down).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.Id.chat_arrow_up).visibility = View.GONE
            findViewById<ImageView>(ViewIds.Id.chat_arrow_down).visibility = View.VISIBLE
        }
    }

    fun setContent(content: String) {
        findViewById<TextView>(ViewIds.Id.chat_content).text = content
    }

}
