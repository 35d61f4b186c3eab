/*
 * Another RxJava error consumer that silently drops any throwable it receives.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object IgnoreErrorConsumerX : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        // ignore
    }
}
