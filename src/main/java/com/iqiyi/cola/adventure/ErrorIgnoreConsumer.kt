/*
 * An Rx error handler that accepts any Throwable, including null, and discards it.
 */
package com.iqiyi.cola.adventure

import io.reactivex.functions.Consumer

object ErrorIgnoreConsumer: Consumer<Throwable>{
    override fun accept(t: Throwable?) {

    }
}
