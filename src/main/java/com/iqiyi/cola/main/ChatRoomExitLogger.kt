/*
 * RxJava consumer that ignores its JSON value and writes one fixed debug line under the
 * ChatActivity tag.
 */
package com.iqiyi.cola.main

import com.google.gson.JsonElement
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

object ChatRoomExitLogger: Consumer<JsonElement> {
    override fun accept(t: JsonElement) {
        Logger.instance.debug("ChatActivity", "退出聊天室")
    }
}
