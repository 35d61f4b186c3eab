/*
 * RxJava error consumer that drops every Throwable, null included, doing nothing.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

object IgnoreErrorConsumerC : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
