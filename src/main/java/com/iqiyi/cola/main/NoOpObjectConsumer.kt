/*
 * Consumer that accepts any non-null value and does nothing with it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object NoOpObjectConsumer : Consumer<Any> {
    override fun accept(t: Any) {}
}
