package com.hyphenate.easeui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.easeui.adapter.ChatMessageAdapter;
import com.hyphenate.easeui.style.ButtonStyle;
import com.hyphenate.easeui.widget.chatrow.ChatRowProvider;
import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

/**
 * The message list of the chat screen: a pull-to-refresh ListView whose ChatMessageAdapter pages
 * the conversation in from the chat database, 20 rows at a time, and builds one row per message.
 */
public class EaseChatMessageList extends RelativeLayout {

    /**
     * What the rows report to the chat screen. The intercept methods return true when the screen
     * handled the click itself, so the row's own handling is skipped.
     */
    public interface ChatMessageListener {
        void onBackgroundClick();

        boolean onBubbleIntercept(ChatMessageInfo message);

        void onBubbleLongClick(ChatMessageInfo message, View view);

        boolean onStatusIntercept(ChatMessageInfo message);

        void onAvatarClick(Long userId);

        void onAvatarLongClick(String userName);

        void onMessageInProgress(ChatMessageInfo message);

        void onMessageLongClick(ChatMessageInfo message, View view);

        void onMessageLongPressed(ChatMessageInfo message, View view);

        void onImageClicked(View view, String originalUrl);

        void onEmojiconClick(ChatMessageInfo message, String emoticon);

        void onCloseClick(ChatMessageInfo message);

        void onChooseGameClick();

        void onAutoContinue();

        void onEarnRequested();

        void onGameExitRequested();

        void onCancelAutoRequested(GameMessageWrapper game);

        void onPhysicalDialogRequested();

        void onRandomMatchRequested();

        void onGameStartOpenDialogRequested(GameMessageWrapper game);

        void onGameStartDialogRequested(GameMessageWrapper game);

        /** Scrolled up past the stored pages: the screen fetches older history. */
        void onScrollUp();
    }

    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ChatMessageAdapter messageAdapter;
    protected boolean showAvatar = true;
    protected boolean showUserNick;

    public EaseChatMessageList(Context context) {
        super(context);
        initLayout(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        swipeRefreshLayout.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the list to one conversation (chatType 1:1 or group, conversationId the peer or room
     * id) and loads its newest page. A provider, when given, builds rows of its own types.
     */
    public void init(int chatType, String conversationId, ChatRowProvider rowProvider) {
        messageAdapter = new ChatMessageAdapter(getContext(), chatType, conversationId, listView);
        messageAdapter.setRowProvider(rowProvider);
        messageAdapter.setButtonStyle(new ButtonStyle.Builder()
                .setSelected(showAvatar)
                .setEnabled(showUserNick)
                .build());
        listView.setAdapter(messageAdapter);
        messageAdapter.scheduleLoad();
    }

    /**
     * Reloads the newest page and scrolls to the bottom; bursts of calls collapse into one load.
     */
    public void refresh() {
        if (messageAdapter != null) {
            messageAdapter.scheduleRefresh();
        }
    }

    public void scrollToLast() {
        refresh();
    }

    /**
     * Loads the next older page; the list keeps its place in it.
     */
    public void refreshToPosition(int position) {
        if (messageAdapter != null) {
            messageAdapter.loadMoreMessages(position);
        }
    }

    public void setItemClickListener(ChatMessageListener listener) {
        if (messageAdapter != null) {
            messageAdapter.setChatListener(listener);
        }
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Stops the row timers and pending loads; called when the chat screen closes.
     */
    public void release() {
        if (messageAdapter != null) {
            messageAdapter.cancelAllTimers();
            messageAdapter.release();
        }
    }
}
