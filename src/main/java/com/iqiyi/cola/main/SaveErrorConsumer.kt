/*
 * Error consumer for the chat-user save; it receives failures and drops them without acting on
 * them.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object SaveErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
