/*
 * Chat presenter whose rows are FileChatRow, with bubble clicks doing nothing.
 */
package com.hyphenate.easeui.widget.chatadapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.hyphenate.easeui.widget.chatrow.FileChatRow;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class FileChatAdapter extends BaseChatPresenter {
    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo messageInfo, int position, BaseAdapter adapter) {
        return new FileChatRow(context, messageInfo, position, adapter);
    }

    @Override
    public void onBubbleClick(ChatMessageInfo messageInfo) {

    }
}
