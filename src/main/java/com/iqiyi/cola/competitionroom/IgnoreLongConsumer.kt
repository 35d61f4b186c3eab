/*
 * RxJava consumer that takes each Long value and does nothing.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object IgnoreLongConsumer : Consumer<Long> {
    override fun accept(t: Long) {
    }
}
