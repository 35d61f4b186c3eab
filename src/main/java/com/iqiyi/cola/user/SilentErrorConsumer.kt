/*
 * Rx error callback whose accept does nothing, discarding each error.
 */
package com.iqiyi.cola.user

import io.reactivex.functions.Consumer

object SilentErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
    }
}
