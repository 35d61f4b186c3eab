package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

/**
 * Receives each Long value and drops it without any action.
 */
internal class IgnoreLongConsumer : Consumer<Long> {

    override fun accept(t: Long) {}
}
