package com.iqiyi.cola.main

import com.google.a.l
import io.reactivex.functions.Consumer

/**
 * Discards each emitted value, so subscribing with it just runs the source.
 */
object FollowUpNoOpMessageHandler: Consumer<l> {
    override fun accept(t: l) {
    }
}
