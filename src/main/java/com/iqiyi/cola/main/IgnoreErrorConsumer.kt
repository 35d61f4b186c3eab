/*
 * RxJava error consumer that discards every throwable, including null, without logging.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        //ignore
    }

}
