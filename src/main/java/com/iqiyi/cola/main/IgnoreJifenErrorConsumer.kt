/*
 * Error consumer for the points-marking request that swallows its failures silently.
 */
package com.iqiyi.cola.main

import io.reactivex.functions.Consumer

object IgnoreJifenErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        //ignore
    }

}
