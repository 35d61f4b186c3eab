package com.iqiyi.cola.main

import com.google.a.l
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

/**
 * Writes a fixed debug line under ChatActivity and never reads the received value.
 */
object ChatRoomExitLogger: Consumer<l> {
    override fun accept(t: l) {
        Logger.instance.debug("ChatActivity", "退出聊天室")
    }
}
