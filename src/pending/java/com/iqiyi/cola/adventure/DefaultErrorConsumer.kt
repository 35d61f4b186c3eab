package com.iqiyi.cola.adventure

import io.b.d.e

/**
 * Discards every throwable, including null, with no logging.
 */
object DefaultErrorConsumer : e<Throwable> {
    override fun a(t: Throwable?) {
        // errors are ignored
    }
}
