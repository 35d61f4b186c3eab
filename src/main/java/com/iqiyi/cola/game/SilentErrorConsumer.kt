/*
 * Discards each received Throwable silently through an empty accept method.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal object SilentErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
