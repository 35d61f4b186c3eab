/*
 * RxJava error consumer that silently discards whatever throwable is passed in.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object IgnoreErrorConsumerZ : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        //ignore
    }

}
