/*
 * Sets a session's msgCount to 0 and its chatRoomType to 1. It changes the passed object in place
 * and returns that same instance.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import io.reactivex.functions.Function

object ResetStateFunction : Function<ChatSessionInfo, ChatSessionInfo> {
    override fun apply(it: ChatSessionInfo): ChatSessionInfo {
                            it.msgCount = 0
                            it.chatRoomType = 1
                            return it
    }
}
