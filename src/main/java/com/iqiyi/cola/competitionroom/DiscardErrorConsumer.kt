/*
 * RxJava error consumer that drops every Throwable it receives without action.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object DiscardErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }

}
