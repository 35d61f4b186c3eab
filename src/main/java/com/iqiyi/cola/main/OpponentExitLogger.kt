/*
 * Unit consumer that writes one fixed debug line under the ChatActivity tag per emission.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

object OpponentExitLogger : Consumer<Unit> {
    override fun accept(t: Unit) {
        Logger.instance.debug("ChatActivity", "删除对方已退出消息")
    }
}
