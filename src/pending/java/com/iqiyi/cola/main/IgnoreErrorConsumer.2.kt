package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

/**
 * Error handler that swallows every Throwable, null included, without logging.
 */
private object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable?) = Unit
}
