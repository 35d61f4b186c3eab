/*
 * Holds a function that takes a Throwable and does nothing with it.
 */
package com.iqiyi.cola.game

object ErrorIgnorer {
    @Suppress("UNUSED_PARAMETER")
    fun ignoreError(it: Throwable) {

    }
}
