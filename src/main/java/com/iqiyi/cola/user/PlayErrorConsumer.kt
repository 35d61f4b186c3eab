/*
 * Accepts each Throwable and does nothing with it, so errors end silently.
 */
package com.iqiyi.cola.user

import io.reactivex.functions.Consumer

class PlayErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors are ignored.
    }
}
