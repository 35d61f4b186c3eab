package com.iqiyi.cola.main

import io.b.d.e_2

/**
 * A failed bonus-points mark is dropped, and the source type stays unchanged.
 */
object IgnoreJifenErrorConsumer : e_2<Throwable> {
    override fun a(error: Throwable) {
        //ignore
    }

}
