/*
 * Error handler for Rx subscriptions that accepts any Throwable and discards it without acting on
 * it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object ErrorIgnoreConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
