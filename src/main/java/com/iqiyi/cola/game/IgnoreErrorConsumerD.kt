/*
 * RxJava error consumer that drops every Throwable without logging or rethrowing.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

object IgnoreErrorConsumerD : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
