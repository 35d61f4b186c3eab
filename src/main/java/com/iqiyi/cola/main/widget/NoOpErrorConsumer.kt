/*
 * Rx error consumer whose accept discards every Throwable it receives.
 */
package com.iqiyi.cola.main.widget

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
