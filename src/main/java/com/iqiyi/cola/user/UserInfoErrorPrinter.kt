/*
 * Rx error callback that prints the stack trace of each error it receives.
 */
package com.iqiyi.cola.user

import io.reactivex.functions.Consumer

object UserInfoErrorPrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
