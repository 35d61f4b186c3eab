package com.iqiyi.cola.main

import io.b.d.e_2

/**
 * Drops any error without logging it.
 */
object IgnoreErrorConsumer : e_2<Throwable> {
    override fun a(error: Throwable) {
        //ignore
    }

}
