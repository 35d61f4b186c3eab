/*
 * Drops every error passed in; no logging or rethrow happens.
 */
package com.iqiyi.cola.game

import io.reactivex.functions.Consumer

internal object QuietErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
