/*
 * Shows a game-tip notice whose text is the raw message content. The notice text and the
 * choose-game button both forward taps to the message listener's onChooseGameClick, bindContent
 * hides the timestamp, and updateStatus only refreshes the text.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class GameTipChatRow extends ChatRow {

    private TextView noticeView;

    public GameTipChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.ease_row_game_tip_message, this);
    }

    @Override
    protected void findViews() {
        noticeView = (TextView) findViewById(R.id.notice);
    }

    @Override
    public void bindContent() {
        String content = message.getContent();
        // Empty content leaves the notice view's visibility and text as the layout or an earlier
        // bind left them.
        if (!TextUtils.isEmpty(content)) {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(content);
        }
        // override here to remove time stamp view
        TextView timestamp = (TextView) findViewById(R.id.timestamp);
        // The same notice view as noticeView, looked up again to attach a click listener.
        TextView notice = (TextView) findViewById(R.id.notice);
        TextView chooseGameButton = (TextView) findViewById(R.id.bt_choose_game);
        LinearLayout bglayout = (LinearLayout) findViewById(R.id.bglayout);
        // Hidden on every bind, so this row never shows a time.
        timestamp.setVisibility(View.GONE);
        // The button and the notice text share one action, so a tap on either opens game choice.
        chooseGameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListener.onChooseGameClick();
            }
        });

        notice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListener.onChooseGameClick();
            }
        });
    }

    @Override
    protected void updateStatus(ChatMessageInfo current) {
        // Uses the message passed in rather than the field; empty content changes nothing.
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
