/*
 * Handles login-query errors by printing the stack trace only.
 */
package com.iqiyi.cola.group.ui

import io.reactivex.functions.Consumer

object LoginErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
