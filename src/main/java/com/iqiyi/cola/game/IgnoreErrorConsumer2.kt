package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

/**
 * Discards every Throwable handed to it without logging or rethrowing.
 */
internal class IgnoreErrorConsumer2 : Consumer<Throwable> {

    override fun accept(t: Throwable) {
    }
}
