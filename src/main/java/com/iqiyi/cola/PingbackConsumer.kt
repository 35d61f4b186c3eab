/*
 * The success callback of the bonus mark request: whatever the value, it sets PingbackManager2's
 * sourceType to "jifen".
 */
package com.iqiyi.cola

import com.iqiyi.cola.pingback.PingbackManager2
import io.reactivex.functions.Consumer

object PingbackConsumer : Consumer<Any> {
    override fun accept(o: Any) {
        PingbackManager2.instance.sourceType = "jifen"
    }
}
