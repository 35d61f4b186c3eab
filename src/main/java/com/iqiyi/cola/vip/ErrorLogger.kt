/*
 * Rx error consumer that prints each error's stack trace; share the single instance.
 */
package com.iqiyi.cola.vip

import io.reactivex.functions.Consumer

class ErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }

    companion object {
        val instance = ErrorLogger()
    }
}
