/*
 * RxJava error consumer whose accept discards each Throwable, doing nothing.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
