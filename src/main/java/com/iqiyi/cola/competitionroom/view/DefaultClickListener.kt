/*
 * A single shared click listener that posts a QuickChatContent with code 4 and no text on
 * EventBus.
 */
package com.iqiyi.cola.competitionroom.view

import android.view.View
import com.iqiyi.cola.competitionroom.model.QuickChatContent
import org.greenrobot.eventbus.EventBus

internal object DefaultClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(QuickChatContent(4, null))
    }
}
