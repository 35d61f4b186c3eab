package com.iqiyi.cola.main

import com.google.a.l
import io.reactivex.functions.Consumer

/**
 * Ignores the emitted value. Subscribing with it just lets the source run.
 */
object NoOpMessageHandler : Consumer<l> {
    override fun accept(t: l) {
    }
}
