/*
 * Accepts any Throwable and does nothing with it at all.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
