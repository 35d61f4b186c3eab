/*
 * Logs only the message of each Throwable, not its stack trace, under the "imclientservice" tag
 * through Logger. The private constructor leaves INSTANCE as the only object.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

class ImClientErrorLogConsumer private constructor() : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.instance.error("imclientservice", "error message = " + throwable.message)
    }

    companion object {

        @JvmField
        val INSTANCE = ImClientErrorLogConsumer()
    }
}
