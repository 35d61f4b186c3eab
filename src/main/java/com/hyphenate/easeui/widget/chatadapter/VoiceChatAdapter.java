/*
 * Chat presenter whose rows are GiftNoticeChatRow. It turns off the base presenter's pending
 * handling, while binding and bubble clicks go unchanged to the base class.
 */
package com.hyphenate.easeui.widget.chatadapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.hyphenate.easeui.style.ButtonStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.hyphenate.easeui.widget.chatrow.GiftNoticeChatRow;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public class VoiceChatAdapter extends BaseChatPresenter {
    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo messageInfo, int position, BaseAdapter adapter) {
        return new GiftNoticeChatRow(context, messageInfo, position, adapter);
    }

    @Override
    protected void onPending(ChatMessageInfo info) {

    }

    @Override
    public void bind(ChatMessageInfo messageInfo, final int position, EaseChatMessageList.ChatMessageListener messageListener, ButtonStyle buttonStyle, SparseArray<CountDownTimer> countDownTimers) {
        super.bind(messageInfo, position, messageListener, buttonStyle, countDownTimers);

    }

    @Override
    public void onBubbleClick(ChatMessageInfo messageInfo) {
        super.onBubbleClick(messageInfo);

    }

}
