/*
 * Rx error callback that ignores every error it receives.
 */
package com.iqiyi.cola.user

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
    }
}
