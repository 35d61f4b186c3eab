/*
 * RxJava error consumer that silently ignores each Throwable it receives.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object SilentErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
