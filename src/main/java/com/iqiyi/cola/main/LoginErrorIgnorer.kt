/*
 * Discards errors from the current-user lookup; a failed fetch opens no chat.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object LoginErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
