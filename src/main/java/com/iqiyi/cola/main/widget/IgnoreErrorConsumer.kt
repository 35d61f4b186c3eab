/*
 * Swallows every Throwable passed to it and does nothing with it.
 */
package com.iqiyi.cola.main.widget

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }

}
