/*
 * Swallows every Throwable passed to it, so a failing Rx stream ends silently.
 */
package com.iqiyi.cola.user

import io.reactivex.functions.Consumer

class GameRankErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors are ignored.
    }
}
