package com.iqiyi.cola.friends

import com.google.a.l
import io.reactivex.functions.Consumer

/**
 * Accepts every value and does nothing with it.
 */
object IgnoreResultConsumer : Consumer<l> {
    override fun accept(result: l) {
    }
}
