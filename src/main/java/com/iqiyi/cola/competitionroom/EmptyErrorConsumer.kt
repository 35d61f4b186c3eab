/*
 * RxJava consumer that accepts any Throwable and does nothing with it.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object EmptyErrorConsumer:Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
