/*
 * Shows every message with a ChatRowText and adds no bubble or pending behaviour of its own, so
 * resend and status routing come unchanged from BaseChatPresenter.
 */
package com.hyphenate.easeui.widget.chatadapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.hyphenate.easeui.widget.chatrow.ChatRowText;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class DefaultChatPresenter extends BaseChatPresenter {
    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo message,
                                    int position, BaseAdapter adapter) {
        return new ChatRowText(context, message, position, adapter);
    }

    @Override
    public void onBubbleClick(ChatMessageInfo message) {
        super.onBubbleClick(message);
    }

    @Override
    protected void onPending(ChatMessageInfo message) {

    }
}
