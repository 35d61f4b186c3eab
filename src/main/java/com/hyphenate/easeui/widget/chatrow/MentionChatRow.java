package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.sound.SmileyParser;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

/**
 * Text row of a message that mentions users: the text bubble, with the content shown whether or
 * not the message carries extra data (MentionChatAdapter swaps the mentioned ids for nicknames).
 */
public class MentionChatRow extends ChatRowText {

    public MentionChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void bindContent() {
        super.bindContent();
        String content = message.getContent();
        TextView contentView = findViewById(R.id.tv_chatcontent);
        if (contentView != null && !TextUtils.isEmpty(content)) {
            contentView.setText(SmileyParser.parse(context, content), TextView.BufferType.SPANNABLE);
        }
    }
}
