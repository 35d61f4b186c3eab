package com.iqiyi.cola.game

import com.google.a.l
import io.reactivex.functions.Consumer

object IgnoreJsonConsumer : Consumer<l> {
    /**
     * Drops each JSON value, null included, without reading any field.
     */
    override fun accept(json: l?) {
    }
}
