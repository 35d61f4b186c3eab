/*
 * RxJava consumer of Long values that ignores each value it receives.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object EmptyLongConsumer:Consumer<Long> {
    override fun accept(t: Long) {
    }
}
