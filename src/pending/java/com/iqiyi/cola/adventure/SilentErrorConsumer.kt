package com.iqiyi.cola.adventure

import io.b.d.e

/**
 * Discards every throwable, including null, with no logging.
 */
object SilentErrorConsumer : e<Throwable> {
    override fun a(t: Throwable?) {
        // do nothing
    }

}
