/*
 * Rx error consumer whose accept does nothing, dropping every throwable.
 */
package com.iqiyi.cola.supercompetition

import io.reactivex.functions.Consumer

internal object ChatActivityErrorHandler : Consumer<Throwable> {
  override fun accept(t: Throwable?) {
  }
}
