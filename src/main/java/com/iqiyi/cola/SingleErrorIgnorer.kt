/*
 * The error callback for the team-match detail load in RouteActivity; it does nothing.
 */
package com.iqiyi.cola

import io.reactivex.functions.Consumer

object SingleErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
