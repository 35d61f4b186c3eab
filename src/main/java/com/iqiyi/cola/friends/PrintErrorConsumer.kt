/*
 * Error handler that prints each received throwable's stack trace and does nothing else.
 */
package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

object PrintErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
