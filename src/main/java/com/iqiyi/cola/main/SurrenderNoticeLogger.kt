/*
 * Consumer that ignores its JSON value and writes one fixed debug line under ChatActivity, the
 * same text FollowUpSurrenderNoticeLogger writes.
 */
package com.iqiyi.cola.main

import com.google.gson.JsonElement
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

object SurrenderNoticeLogger: Consumer<JsonElement> {
    override fun accept(t: JsonElement) {
        Logger.instance.debug("ChatActivity", "告诉对方取消游戏续局")
    }
}
