/*
 * Rx error consumer that prints each received throwable's stack trace.
 */
package com.iqiyi.cola.supercompetition

import io.reactivex.functions.Consumer

internal object ContextProtocolErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    t.printStackTrace()
  }
}
