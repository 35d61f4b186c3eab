/*
 * Error consumer for loading the signed-in user; it accepts the Throwable and ignores it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object UserLoadErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
