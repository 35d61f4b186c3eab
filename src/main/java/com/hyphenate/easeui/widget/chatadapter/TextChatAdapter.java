/*
 * Chat presenter whose rows are AddFriendChatRow, with pending and bubble-click handling left
 * empty.
 */
package com.hyphenate.easeui.widget.chatadapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.easeui.widget.chatrow.AddFriendChatRow;
import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class TextChatAdapter extends BaseChatPresenter {
    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo messageInfo, int position, BaseAdapter adapter) {
        return new AddFriendChatRow(context, messageInfo, position, adapter);
    }

    @Override
    protected void onPending(ChatMessageInfo info) {

    }

    @Override
    public void onBubbleClick(ChatMessageInfo messageInfo) {

    }
}
