/*
 * Prints the stack trace of each Throwable it receives. The private constructor leaves INSTANCE as
 * the single shared consumer.
 */
package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

class PrintStackTraceConsumerX private constructor() : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {

        @JvmField
        val INSTANCE = PrintStackTraceConsumerX()
    }
}
