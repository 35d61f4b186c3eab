/*
 * Rx error consumer that prints the stack trace of each Throwable.
 */
package com.iqiyi.cola.user.model

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
