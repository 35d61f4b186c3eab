/*
 * RxJava consumer of Unit results that ignores every value, including null.
 */
package com.iqiyi.cola.competitionroom

import io.reactivex.functions.Consumer

object IgnoreResultConsumer:Consumer<Unit> {
    override fun accept(t: Unit?) {
    }

}
