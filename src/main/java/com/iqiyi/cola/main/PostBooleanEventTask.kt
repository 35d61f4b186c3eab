/*
 * Runnable that, each time it runs, posts a FlagData wrapping its boolean to the default EventBus.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.main.data.FlagData
import org.greenrobot.eventbus.EventBus

class PostBooleanEventTask(private val flag: Boolean) : Runnable {
    override fun run() {
        EventBus.getDefault().post(FlagData(flag))
    }
}
