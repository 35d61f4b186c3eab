/*
 * Ignores each error it receives; its accept body is empty.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal object EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
