/*
 * Consumer built with a message id and count; for each JSON value it ignores the value and logs
 * the id and count under the ChatActivity tag.
 */
package com.iqiyi.cola.main

import com.google.gson.JsonElement
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

class MessageReadLogger(private val msgId: String, private val msgCount: Int): Consumer<JsonElement> {
    override fun accept(t: JsonElement) {
        Logger.instance.debug("ChatActivity", "消息已读 msgId: $msgId,msgCount:$msgCount")
    }
}
