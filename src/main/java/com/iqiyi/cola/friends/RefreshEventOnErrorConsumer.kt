/*
 * Posts a new RefreshEvent on the default EventBus whenever an error arrives, ignoring the
 * Throwable itself. The private constructor leaves INSTANCE as the only object.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.main.data.RefreshEvent
import io.reactivex.functions.Consumer

class RefreshEventOnErrorConsumer private constructor() : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        org.greenrobot.eventbus.EventBus.getDefault().post(RefreshEvent())
    }

    companion object {

        @JvmField
        val INSTANCE = RefreshEventOnErrorConsumer()
    }
}
