/*
 * An RxJava error callback that receives any Throwable and does nothing with it.
 */
package com.iqiyi.cola

import io.reactivex.functions.Consumer

object  ErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
