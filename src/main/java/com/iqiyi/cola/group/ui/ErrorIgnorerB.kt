/*
 * Rx error consumer that discards every Throwable it receives.
 */
package com.iqiyi.cola.group.ui

import io.reactivex.functions.Consumer

object ErrorIgnorerB : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
