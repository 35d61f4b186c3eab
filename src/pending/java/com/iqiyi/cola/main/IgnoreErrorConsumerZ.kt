package com.iqiyi.cola.main

import io.b.d.e_2

/**
 * Takes a nullable throwable and ignores it.
 */
object IgnoreErrorConsumerZ : e_2<Throwable> {
    override fun a(t: Throwable?) {
        //ignore
    }

}
