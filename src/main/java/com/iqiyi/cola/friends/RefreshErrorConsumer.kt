/*
 * Swallows any error it receives, with no logging and no rethrow.
 */
package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

object RefreshErrorConsumer :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
