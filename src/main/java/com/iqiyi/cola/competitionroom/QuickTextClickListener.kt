/*
 * Click listener that posts a QuickChatContent of type 0 with null text on the default EventBus.
 */
package com.iqiyi.cola.competitionroom

import android.view.View
import com.iqiyi.cola.competitionroom.model.QuickChatContent
import org.greenrobot.eventbus.EventBus

object QuickTextClickListener : View.OnClickListener{


    override fun onClick(v: View?) {
        val eventBus = EventBus.getDefault()
        eventBus.post(QuickChatContent(0, null))
    }
}
