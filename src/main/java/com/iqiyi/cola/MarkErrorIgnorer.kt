/*
 * The error callback for RouteActivity's bonus mark request; it ignores the Throwable.
 */
package com.iqiyi.cola

import io.reactivex.functions.Consumer

object MarkErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
