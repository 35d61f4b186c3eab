/*
 * Swallows every Throwable passed to it, so stream errors vanish without trace.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal object DiscardErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
