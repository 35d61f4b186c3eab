/*
 * Inflates a quick chat item layout into itself and turns taps into EventBus posts. Tapping the
 * chat text posts a QuickChatContent with code 3 and the shown text; tapping the item container
 * posts the shared default event. setUpViews only sets the text that a later tap will post.
 */
package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.QuickChatContent
import org.greenrobot.eventbus.EventBus

class CompetitionQuickChatItem(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.quick_chat_item_layout, this)
        findViewById<TextView>(R.id.chat_content).setOnClickListener {
            // The text is read when the click happens, so a later setUpViews call changes what
            // gets posted.
            EventBus.getDefault().post(QuickChatContent(3, findViewById<TextView>(R.id.chat_content).text.toString()))
        }
        findViewById<RelativeLayout>(R.id.quick_chat_item).setOnClickListener(DefaultClickListener)
    }

    fun setUpViews(content: String) {
        findViewById<TextView>(R.id.chat_content).text = content
    }
}
