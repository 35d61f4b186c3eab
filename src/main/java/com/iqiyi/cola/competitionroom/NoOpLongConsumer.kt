/*
 * RxJava consumer of Long values that discards each one unused.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object NoOpLongConsumer:Consumer<Long> {
    override fun accept(t: Long) {
    }
}
