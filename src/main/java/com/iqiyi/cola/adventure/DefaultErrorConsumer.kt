/*
 * RxJava error consumer whose accept discards every Throwable it receives.
 */
package com.iqiyi.cola.adventure

import io.reactivex.functions.Consumer

object DefaultErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // errors are ignored
    }
}
