package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

/**
 * Swallows every error, so a subscription using it never fails with an unhandled-error crash.
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
