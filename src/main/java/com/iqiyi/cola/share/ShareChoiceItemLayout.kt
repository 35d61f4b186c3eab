/*
 * A horizontal, centered choice row whose only attribute is a boolean (index 0, default false)
 * selecting WeChat or QQ. It inflates `share_choice_layout` and sets the `choice_item` text to the
 * matching "to WeChat" or "to QQ" string. The row is used as a clickable item in the share choice
 * dialog.
 */
package com.iqiyi.cola.share

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds

class ShareChoiceItemLayout : LinearLayout {

    /**
     * Read from the XML attribute; `true` means WeChat and `false` means QQ.
     */
    var weixin = false
    /**
     * Kept public so callers can reach the label after inflation; it is null if the layout lacks
     * `choice_item`.
     */
    var choiceItem: TextView? = null

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(
                attrs, ViewIds.StyleableIds.ShareChoiceItemLayout,
                defStyleAttr, 0)
        // A null attribute array or a missing attribute both give false, so the row defaults to
        // QQ.
        weixin = array?.getBoolean(0, false) ?: false
        array?.recycle()

        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // initView reads weixin, so it must follow the attribute parsing. Changing weixin
        // afterwards does not update choiceItem's text.
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.share_choice_layout, this, true)

        choiceItem = findViewById(R.id.choice_item)
        if (weixin) {
            choiceItem?.text = context.getString(R.string.to_weixin)
        } else {
            choiceItem?.text = context.getString(R.string.to_qq)
        }

    }

}
