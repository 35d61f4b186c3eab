package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

/**
 * Swallows every error, so a subscription using it never fails with an unhandled-error crash.
 * Error handler that drops the error without any reaction. Java callers reach it as
 * `IgnoreErrorConsumer.INSTANCE`.
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
