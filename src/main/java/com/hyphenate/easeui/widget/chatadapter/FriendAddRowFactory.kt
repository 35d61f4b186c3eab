/*
 * Supplies chat rows for a message type. Every message it receives is drawn as a ChatPictureRow,
 * and bubble clicks and pending callbacks are accepted but do nothing.
 */
package com.hyphenate.easeui.widget.chatadapter

import android.content.Context
import android.widget.BaseAdapter
import com.hyphenate.easeui.widget.chatrow.ChatPictureRow
import com.hyphenate.easeui.widget.chatrow.ChatRow
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo

class FriendAddRowFactory : BaseChatPresenter() {
    override fun createChatRow(cxt: Context, message: ChatMessageInfo, position: Int, adapter: BaseAdapter): ChatRow {
        return ChatPictureRow(cxt, message, position, adapter)
    }

    override fun onBubbleClick(message: ChatMessageInfo) {

    }

    override fun onPending(message: ChatMessageInfo) {

    }
}
