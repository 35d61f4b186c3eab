/*
 * Ignores the result value and sets the pingback manager's sourceType to "jifen" on success.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.pingback.PingbackManager2
import io.reactivex.functions.Consumer

object ReportJifenConsumer : Consumer<Any> {
    override fun accept(result: Any?) {
        PingbackManager2.instance.sourceType = "jifen"
    }
}
