/*
 * Success consumer for the chat-user save; it accepts the Unit result and ignores it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object SaveSuccessConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {}
}
