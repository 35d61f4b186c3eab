/*
 * Rx error consumer that silently drops every error; share the single instance.
 */
package com.iqiyi.cola.vip

import io.reactivex.functions.Consumer

class NoOpErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {

    }
    companion object {
        val instance = NoOpErrorHandler()
    }
}
