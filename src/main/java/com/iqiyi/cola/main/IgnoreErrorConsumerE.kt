/*
 * Rx error consumer that drops every Throwable and does nothing with it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

private object IgnoreErrorConsumerE : Consumer<Throwable> {
    override fun accept(it: Throwable?) = Unit
}
