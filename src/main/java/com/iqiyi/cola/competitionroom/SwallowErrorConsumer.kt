/*
 * RxJava consumer that accepts a Throwable, even null, and does nothing.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object SwallowErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
