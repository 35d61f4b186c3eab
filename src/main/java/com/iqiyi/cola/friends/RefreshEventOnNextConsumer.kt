/*
 * Posts a new RefreshEvent on the default EventBus for each Unit item emitted. The item carries no
 * data, so only the emission itself triggers the post.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.main.data.RefreshEvent
import io.reactivex.functions.Consumer

class RefreshEventOnNextConsumer private constructor() : Consumer<Unit> {

    override fun accept(`object`: Unit) {
        org.greenrobot.eventbus.EventBus.getDefault().post(RefreshEvent())
    }

    companion object {

        @JvmField
        val INSTANCE = RefreshEventOnNextConsumer()
    }
}
