/*
 * Shows an emoticon message either as one large image or as text with inline emoticon images. The
 * layout is picked by direction: 0 gets the received layout and any other value the sent one.
 * bindContent checks whether the whole content is a key of SmileyParser's emoticon map. If it is,
 * it loads the mapped image with Glide and drops the bubble background; if not, it shows the
 * parsed text inside a bubble. updateStatus maps the message status to the progress bar and the
 * status icon.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.sound.SmileyParser;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class EmoticonChatRow extends ChatRow {
    private TextView contentView;

    public EmoticonChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        // Assigned only after the base constructor returns, so it is still null during
        // inflateLayout and findViews; only bindContent reads it.
        context3 = context;
    }

    private ImageView emoticonView;
    private Context context3;

    @Override
    protected void inflateLayout() {
        //判断消息属于发送还是接收
        inflater.inflate(message.getDirect() == 0 ? R.layout.ease_row_received_emotion : R.layout.ease_row_send_emotion, this);
    }

    @Override
    protected void findViews() {
        emoticonView = (ImageView) findViewById(R.id.iv_emoticon);
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    public void bindContent() {
        //显示的键值
        String emoticonKey = message.getContent();
        // Only an exact key match counts; content that merely contains an emoticon takes the text
        // path.
        if (!TextUtils.isEmpty(emoticonKey) && SmileyParser.getEmoticons().containsKey(emoticonKey)) {
            //获取大表情图片
            contentView.setVisibility(View.GONE);
            emoticonView.setVisibility(View.VISIBLE);
            // Resource 0 clears the bubble background so the image shows without a bubble.
            bubbleView.setBackgroundResource(0);

            Glide.with(context3).load(SmileyParser.getEmoticons().get(emoticonKey)).into(emoticonView);

        } else {
            // Both branches set visibility and background, so binding one kind after the other
            // leaves no state from the earlier case.
            emoticonView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            bubbleView.setBackgroundResource(message.getDirect() == 0 ? R.drawable.bg_chat_oppself : R.drawable.bg_chat_userself);
            //解析接收到的文字消息中是否有表情，将表情替换显示成图片
            String content = message.getContent();
            // Empty content leaves the text view's previous text unchanged.
            if (!TextUtils.isEmpty(content)) {
                Spannable span = SmileyParser.parseEmoticons(context3, content);
                contentView.setText(span, TextView.BufferType.SPANNABLE);
            }
        }
    }

    @Override
    protected void updateStatus(ChatMessageInfo message) {
        // Statuses 0 and 1 give the same display. Any value outside 0 to 3 leaves both views as
        // they were.
        switch (message.getStatus()) {
            case 0:
                showSendingState();
                break;
            case 1:
                showLoadingState();
                break;
            case 2:
                hideStatus();
                break;
            case 3:
                showFailedState();
                break;
        }
    }

    private void showSendingState() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    private void hideStatus() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }

    private void showFailedState() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }
    @Override
    protected void onRecycled() {

    }

    @Override
    protected void onExtraData(String extra) {

    }

    @Override
    protected void onBindExtra() {

    }
}
