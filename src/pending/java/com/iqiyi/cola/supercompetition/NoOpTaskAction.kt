package com.iqiyi.cola.supercompetition

import zlc.season.rxdownload3.core.t

/**
 * Shared do-nothing callback for this function type; it ignores its argument.
 */
object NoOpTaskAction : (t) -> Unit {
    override fun invoke(it: t) {}
}
