package com.iqiyi.cola.main

import com.google.a.l
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

/**
 * msgId and msgCount are fixed at construction, so the log shows those values and never the
 * emitted one.
 */
class MessageReadLogger(private val msgId: String, private val msgCount: Int): Consumer<l> {
    override fun accept(t: l) {
        Logger.instance.debug("ChatActivity", "消息已读 msgId: $msgId,msgCount:$msgCount")
    }
}
