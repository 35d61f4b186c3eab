package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

/**
 * Error handler that drops the error without any reaction.
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
