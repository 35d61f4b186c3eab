/*
 * Runnable that posts a fresh PlaceholderCardD event to the default EventBus on each run.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.main.data.PlaceholderCardD
import org.greenrobot.eventbus.EventBus

object PostSecondEventTask : Runnable {
    override fun run() {
        EventBus.getDefault().post(PlaceholderCardD())
    }
}
