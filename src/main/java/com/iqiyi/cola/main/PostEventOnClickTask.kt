/*
 * Runnable that posts a new PlaceholderCardE event to the default EventBus on each run.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.main.data.PlaceholderCardE
import org.greenrobot.eventbus.EventBus

object PostEventOnClickTask : Runnable {
    override fun run() {
        EventBus.getDefault().post(PlaceholderCardE())
    }

}
