package com.iqiyi.cola.main.event

import org.greenrobot.eventbus.EventBus

/**
 * Re-posts the payload of an AppStateEvent to its own subscribers. A null payload is dropped.
 */
object EventDispatcher {
    fun dispatch(data: Any?) {
        if (data != null) {
            EventBus.getDefault().post(data)
        }
    }
}
