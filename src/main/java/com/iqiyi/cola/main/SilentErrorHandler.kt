/*
 * Error consumer that discards each Throwable without logging or rethrowing it.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object SilentErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
