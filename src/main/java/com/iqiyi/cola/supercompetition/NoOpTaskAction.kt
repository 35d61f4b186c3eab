/*
 * Shared singleton download status callback that ignores the given Status entirely.
 */
package com.iqiyi.cola.supercompetition

import zlc.season.rxdownload3.core.Status

object NoOpTaskAction : (Status) -> Unit {
    override fun invoke(it: Status) {}
}
