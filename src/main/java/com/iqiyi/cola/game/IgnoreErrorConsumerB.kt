/*
 * RxJava error consumer that drops every Throwable without logging or rethrowing.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

object IgnoreErrorConsumerB : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
