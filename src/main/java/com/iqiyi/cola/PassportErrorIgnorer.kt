package com.iqiyi.cola

import io.reactivex.functions.Consumer

/**
 * Drops passport lookup errors. RouteActivity then routes on as after a lookup: it finishes, and
 * opens MainActivity when that is not running.
 */
object PassportErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
