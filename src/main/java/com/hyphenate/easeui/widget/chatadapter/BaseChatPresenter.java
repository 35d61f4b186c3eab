/*
 * Presents one chat message through a ChatRow that a subclass creates in createChatRow. attach
 * must run before bind, because bind, resend and onDestroy all use the row that attach stores.
 * Each bind stores the message, position and listener, fills the row, and then routes the message
 * by direction: direction 1 goes through resend and direction 0 goes to onPending. Clicking the
 * status offers a resend.
 */
package com.hyphenate.easeui.widget.chatadapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.style.ButtonStyle;
import com.hyphenate.easeui.widget.ConfirmDialog;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

public abstract class BaseChatPresenter implements ChatRow.ChatRowListener {
    private ChatRow chatRow;
    private Context context;
    private BaseAdapter adapter;
    private EaseChatMessageList.ChatMessageListener listener;
    private ChatMessageInfo message;
    private int position;

    @Override
    public void onStatusClick(final ChatMessageInfo message) {
        // A confirm dialog asks whether to resend. Only a positive answer resets the status to 0
        // and passes the message to resend, and a negative answer leaves the message untouched.
        new ConfirmDialog(getContext(), R.string.resend, R.string.confirm_resend, null,
                new ConfirmDialog.OnResultListener() {
                    @Override
                    public void onResult(boolean isOk, Bundle bundle) {
                        if (!isOk) {
                            return;
                        }
                        message.setStatus(0);
                        resend(message);
                    }
                }, true).show();
    }

    /**
     * The context and adapter kept here are what getContext and getAdapter return to subclasses.
     */
    public ChatRow attach(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        chatRow = createChatRow(context, message, position, adapter);
        return chatRow;
    }

    public void bind(ChatMessageInfo message, int position,
                     EaseChatMessageList.ChatMessageListener listener, ButtonStyle buttonStyle,
                     SparseArray<CountDownTimer> intervalTimers) {
        this.message = message;
        this.position = position;
        this.listener = listener;
        chatRow.setUpView(this.message, position, listener, this, buttonStyle, intervalTimers);
        // This runs after setUpView, so the row already shows the message when resend refreshes
        // it.
        dispatchStatus();
    }

    @Override
    public void onBubbleClick(ChatMessageInfo message) {

    }

    @Override
    public void release() {

    }

    public void onDestroy() {
        chatRow.recycle();
    }

    protected void resend(ChatMessageInfo message) {
        getChatRow().refreshMessage(message);
        // The listener is told only for status 1. Before any bind the listener is null, so only
        // the row refresh happens.
        if (message.getStatus() == 1 && listener != null) {
            listener.onMessageInProgress(message);
        }
    }

    protected ChatRow getChatRow() {
        return chatRow;
    }

    protected Context getContext() {
        return context;
    }

    protected BaseAdapter getAdapter() {
        return adapter;
    }

    protected ChatMessageInfo getMessage() {
        return message;
    }

    protected abstract ChatRow createChatRow(final Context context, final ChatMessageInfo message, final int position,
                                             final BaseAdapter adapter);

    protected void onPending(ChatMessageInfo message) {

    }

    /**
     * Any direction other than 0 or 1 leaves the row as setUpView drew it.
     */
    private void dispatchStatus() {
        if (message.getDirect() == 1) {
            resend(message);
        } else if (message.getDirect() == 0) {
            onPending(message);
        }
    }
}
