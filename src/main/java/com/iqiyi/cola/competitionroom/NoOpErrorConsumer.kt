/*
 * RxJava consumer that swallows each Throwable passed to it, doing nothing.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
