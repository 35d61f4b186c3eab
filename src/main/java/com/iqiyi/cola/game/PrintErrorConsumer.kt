/*
 * RxJava error consumer that prints each Throwable's stack trace and returns normally.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

object PrintErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
