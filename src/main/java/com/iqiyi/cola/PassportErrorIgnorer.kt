package com.iqiyi.cola

import io.reactivex.functions.Consumer

/**
 * Drops passport lookup errors. In that case RouteActivity neither finishes nor opens
 * MainActivity.
 */
object PassportErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
