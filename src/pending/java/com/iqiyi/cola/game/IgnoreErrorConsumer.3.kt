package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal class IgnoreErrorConsumer : Consumer<Throwable> {

    /**
     * Errors passed here are dropped without logging.
     */
    override fun accept(t: Throwable) {
    }
}
