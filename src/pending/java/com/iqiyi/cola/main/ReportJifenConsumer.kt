package com.iqiyi.cola.main

import com.iqiyi.cola.pingback.PingbackManager2
import io.b.d.e_2

/**
 * Any successful result switches the pingback source type to jifen. The value itself is unused.
 */
object ReportJifenConsumer : e_2<Any> {
    override fun a(result: Any?) {
        PingbackManager2.instance.setSourceType("jifen")
    }
}
