/*
 * Discards every Throwable it receives without logging it. The private constructor leaves INSTANCE
 * as the only object.
 */
package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

class FriendListSilentErrorConsumer private constructor() : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
    }

    companion object {

        @JvmField
        val INSTANCE = FriendListSilentErrorConsumer()
    }
}
