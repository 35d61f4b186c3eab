/*
 * Error consumer for the matched-user lookup in FindPeopleActivity; it receives the Throwable and
 * does nothing.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

internal object FindErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
