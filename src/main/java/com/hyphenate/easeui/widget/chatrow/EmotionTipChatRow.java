/*
 * Shows a quick-emoticon picker row for a message, with a close button. It uses a single layout
 * whatever the direction. bindContent rebuilds one group holding every entry of SmileyParser's
 * emoticon map and passes it to the pager. Picking an emoticon reports the message and the
 * emoticon's text through messageListener.onEmojiconClick, and the close button reports
 * onCloseClick. Both callbacks use messageListener without a null check, so setUpView must have
 * supplied one.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.message.MessageGroup;
import com.hyphenate.easeui.message.MessageInfo;
import com.hyphenate.easeui.sound.SmileyParser;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconPagerView;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmotionTipChatRow extends ChatRow {
    /**
     * Looks up the same id as the base timestampView, so both fields point to the same view.
     */
    private TextView timestampView2;
    private ImageView closeButton;
    private EaseEmojiconPagerView pagerView;

    public EmotionTipChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        context4 = context;
    }

    /**
     * These initializers run after the base constructor, so the lists do not exist yet while
     * inflateLayout and findViews run.
     */
    private List<MessageGroup> emojiconGroups = new ArrayList<>();
    private List<MessageInfo> emojiconList = new ArrayList<>();
    private Context context4;

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.ease_row_emotion_tip_message, this);
    }

    @Override
    protected void findViews() {
        timestampView2 = findViewById(R.id.timestamp);
        closeButton = findViewById(R.id.bt_close);
        pagerView = findViewById(R.id.pager_view);
    }

    /**
     * The lists are fields and are cleared here first. Each call then rebuilds every emoticon and
     * the single group, so this may run again when the row is reused.
     */
    @Override
    public void bindContent() {
        // bindContent runs after setupTimeAndAvatar, so this hides a timestamp that the base class
        // may have just shown.
        timestampView2.setVisibility(View.GONE);
        emojiconList.clear();
        emojiconGroups.clear();
        // Emoticons are added in the map's iteration order, which sets their order in the pager.
        for (Map.Entry<String, Integer> item : SmileyParser.getEmoticons().entrySet()) {
            emojiconList.add(new MessageInfo(item.getKey(), item.getValue()));
        }

        MessageGroup emojiconGroup = new MessageGroup();
        emojiconGroup.setType(MessageInfo.MessageType.BIG_EXPRESSION);
        emojiconGroup.setTitle("快捷表情");
        emojiconGroup.setMessages(emojiconList);
        emojiconGroups.add(emojiconGroup);
        pagerView.setData(emojiconGroups, 3, 3);

        // Only emoticon selection does anything; the paging callbacks are left empty.
        pagerView.setPagerViewListener(new EaseEmojiconPagerView.PagerViewListener() {
            @Override
            public void onPagerReady() {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int position, int offset) {

            }

            @Override
            public void onPageChanged(int oldPosition, int currentPosition) {

            }

            @Override
            public void onPageRemoved(int oldPosition, int currentPosition) {

            }

            @Override
            public void onEmojiconSelected(MessageInfo emojicon) {
                messageListener.onEmojiconClick(message, emojicon.getText());
            }
        });
        //关闭点击
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListener.onCloseClick(message);
            }
        });
    }

    @Override
    protected void updateStatus(ChatMessageInfo message) {
        // Status 0 and 1 both show the progress bar and hide the icon. Status 2 hides both, 3
        // shows only the failure icon, and other values leave both unchanged.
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
