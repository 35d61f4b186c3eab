/*
 * Rx consumer of Long values that ignores every value it is given.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

private object IgnoreLongConsumerH : Consumer<Long> {
    override fun accept(it: Long?) = Unit
}
