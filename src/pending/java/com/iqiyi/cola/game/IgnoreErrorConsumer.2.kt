package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

/**
 * Accepts any throwable and drops it, leaving no trace anywhere.
 */
internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
