/*
 * Converts an IMMessage into a new ChatSessionInfo by copying its fields one by one, storing
 * sender as from, receiver as to and storeId as extraId. Because it implements Function1, the
 * shared INSTANCE can be passed wherever an (IMMessage) -> ChatSessionInfo function is expected.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo

class ChatMessageToEntityMapper : Function1<IMMessage, ChatSessionInfo> {

    override operator fun invoke(chatMessage: IMMessage): ChatSessionInfo {
        val chatSessionInfo = ChatSessionInfo()
        chatSessionInfo.chatRoomId = chatMessage.chatRoomId
        chatSessionInfo.from = chatMessage.sender
        chatSessionInfo.itype = (chatMessage.msgType)
        chatSessionInfo.msgAddTime = chatMessage.msgAddTime
        // A null message becomes an empty string, so msgContent is never null. Otherwise the
        // message object's toString result is stored.
        val msgContent: String?
        if (chatMessage.message == null) {
            msgContent = ""
        } else {
            msgContent = chatMessage.message.toString()
        }
        chatSessionInfo.msgContent = (msgContent)
        chatSessionInfo.msgCount = (chatMessage.msgCount)
        chatSessionInfo.msgId = chatMessage.msgId
        chatSessionInfo.nickName = (chatMessage.nickName)
        chatSessionInfo.sex = (chatMessage.sex)
        chatSessionInfo.to = (chatMessage.receiver)
        chatSessionInfo.userIcon = (chatMessage.userIcon)
        chatSessionInfo.chatRoomName = (chatMessage.chatRoomName)
        chatSessionInfo.chatRoomType = (chatMessage.chatRoomType)
        chatSessionInfo.extraId = (chatMessage.storeId)
        return chatSessionInfo
    }

    companion object {

        @JvmField
        val INSTANCE = ChatMessageToEntityMapper()
    }
}
