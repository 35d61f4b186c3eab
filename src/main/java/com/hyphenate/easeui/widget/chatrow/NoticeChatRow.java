/*
 * Shows a plain notice row whose text is the message content, applied the same way on bind and on
 * status updates.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class NoticeChatRow extends ChatRow {

    private TextView noticeView;

    public NoticeChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.ease_row_notice_message, this);
    }

    @Override
    protected void findViews() {
        noticeView = (TextView) findViewById(R.id.notice);
    }

    @Override
    public void bindContent() {
        String content = message.getContent();
        // The view is only ever made visible here, so empty content keeps whatever visibility the
        // layout or a previous bind set.
        if (!TextUtils.isEmpty(content)) {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(content);
        }
    }

    @Override
    protected void updateStatus(ChatMessageInfo current) {
        // Reads the message passed in, so a status update shows its newer content; empty content
        // changes nothing.
        String content = current.getContent();
        if (!TextUtils.isEmpty(content)) {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(content);
        }
    }

    @Override
    protected void onBindExtra() {

    }

    @Override
    protected void onExtraData(String id) {

    }


    @Override
    protected void onRecycled() {

    }
}
