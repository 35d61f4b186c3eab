package com.iqiyi.cola.main

import io.b.d.e_2

/**
 * Takes a nullable error and ignores it.
 */
object IgnoreErrorConsumerX : e_2<Throwable> {
    override fun a(error: Throwable?) {
        // ignore
    }
}
