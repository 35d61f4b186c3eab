package com.iqiyi.cola.game

import com.iqiyi.cola.game.event.StartGameFailedEvent
import org.greenrobot.eventbus.EventBus

/**
 * Each call posts a StartGameFailedEvent with reason 2 and the given Throwable on the default
 * EventBus.
 */
internal class PostErrorEventAction : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        postErrorEvent(t)
    }

    private fun postErrorEvent(t: Throwable) {
        EventBus.getDefault().post(StartGameFailedEvent(reason = 2, throwable = t))
    }
}
