/*
 * Discards wave ticker errors; the subscription then ends without a crash.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object WaveErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
