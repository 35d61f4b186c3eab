package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.R;
import com.iqiyi.cola.chatsdk.api.model.ChatFileItem;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.util.DensityUtil;

/**
 * 显示语音的chatrow
 */
public class ChatRowVoice extends FileChatRow {
    private static final String TAG = "EaseChatRowVoice";

    private ImageView voiceIcon;
    private ImageView unreadView;
    private TextView lengthText;

    private AnimationDrawable animation;
    private Gson gson;

    public ChatRowVoice(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        // 0 表示接收的消息
        inflater.inflate(message.getDirect() == 0 ?
                R.layout.ease_row_received_voice : R.layout.ease_row_sent_voice, this);
    }

    @Override
    protected void findViews() {
        voiceIcon = (ImageView) findViewById(R.id.iv_voice);
        lengthText = (TextView) findViewById(R.id.tv_length);
        unreadView = findViewById(R.id.iv_unread_voice);
        gson = new Gson();
    }

    @Override
    protected void bindContent() {
        // The content must be ChatFileItem JSON. Null content makes fromJson return null here.
        ChatFileItem chatFileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
        int duration = chatFileItem.getDuration();
        //如果时间大于9秒，给个最大值
        if(duration > 9){
            ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(context, 107);
            bubbleView.setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(context, 70);
            bubbleView.setLayoutParams(layoutParams);
        }

        // A 12-second clip shows 12". A zero or negative duration hides the label with INVISIBLE,
        // so it still takes its space.
        if (duration > 0) {
            lengthText.setText(duration + "\"");
            lengthText.setVisibility(View.VISIBLE);
        } else {
            lengthText.setVisibility(View.INVISIBLE);
        }
        if (message.getDirect() == 0) {
            voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
        }

        if (unreadView != null) {
            unreadView.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        }

        if (message.getDirect() == 0) {
            Log.d(TAG, "it is receive msg");
            if (chatFileItem.getStatus() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        VoicePlayer voicePlayer = VoicePlayer.getInstance(getContext());
        // 当前消息正在播放时显示播放动画
        if (voicePlayer.isPlaying() && String.valueOf(message.getUniqueId()).equals(voicePlayer.getPlayingMessageId())) {
            initViews();
        }
    }

    @Override
    protected void updateStatus(final ChatMessageInfo mInfo) {
        // Sent rows only get the parent's status handling. The progress bar below applies to
        // received rows.
        super.updateStatus(mInfo);

        // 1 表示发送的消息
        if (message.getDirect() == 1) {
            return;
        }
        // 接收消息
        ChatFileItem chatFileItem = gson.fromJson(message.getContent(), ChatFileItem.class);
        if (chatFileItem.getStatus() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示语音播放动画
     */
    public void initViews() {
        if (message.getDirect() == 0) {
            voiceIcon.setImageResource(R.anim.voice_from_icon);
        } else {
            voiceIcon.setImageResource(R.anim.voice_to_icon);
        }

        // play voice icon anim
        animation = (AnimationDrawable) voiceIcon.getDrawable();
        animation.start();

        if (message.getDirect() == 0) {
            unreadView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 停止语音播放动画
     */
    public void setupTimeAndAvatar() {
        // animation stays null until initViews has run once.
        if (animation != null) {
            animation.stop();
        }
        if (message.getDirect() == 0) {
            voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
        }
    }

}
