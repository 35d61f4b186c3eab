/*
 * Rx error consumer with an empty accept, so every throwable is dropped.
 */
package com.iqiyi.cola.supercompetition

import io.reactivex.functions.Consumer

internal object ChatErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable?) {
  }
}
