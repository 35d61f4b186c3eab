/*
 * Renders one chat message as a row in an adapter-backed list, with subclasses supplying the
 * layout, the message body and the send-status display. The constructor inflates the subclass
 * layout, then finds the views every row shares and calls the subclass hook for its own views.
 * setUpView binds a message in a fixed order: listeners and style, timestamp and avatar, subclass
 * content, click wiring, then the extra-data hook. Clicks go to ChatMessageListener first, which
 * may intercept them, and otherwise to ChatRowListener. refreshMessage redraws only the status,
 * always on the UI thread.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.easeui.EaseAccountManager;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.ChatMessageAdapter;
import com.hyphenate.easeui.message.AvatarStyle;
import com.hyphenate.easeui.utils.AvatarLoader;
import com.hyphenate.easeui.sound.TimeUtils;
import com.hyphenate.easeui.style.ButtonStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList.ChatMessageListener;
import com.hyphenate.easeui.widget.EaseImageView;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import java.util.Date;

public abstract class ChatRow extends LinearLayout {
    /**
     * Timer map passed in by setUpView on each bind; the base class only stores it.
     */
    public SparseArray<CountDownTimer> countDownTimers;
    protected static final String TAG = "f";

    public interface ChatRowListener {
        void onBubbleClick(ChatMessageInfo message);
        void onStatusClick(ChatMessageInfo message);
        void release();
    }

    protected Context context;
    protected Activity activity;
    protected LayoutInflater inflater;
    protected ChatMessageInfo message;
    protected int position;
    protected ChatMessageListener messageListener;
    protected ButtonStyle buttonStyle;
    protected BaseAdapter adapter;
    /**
     * Assigned only in setUpView, and read by onDetachedFromWindow and by the bubble and status
     * click handlers.
     */
    private ChatRowListener rowListener;

    protected TextView timestampView;
    protected ImageView avatarView;
    protected TextView userIdView;
    protected View bubbleView;
    protected TextView ackView;
    protected TextView deliveredView;
    protected TextView logView;
    protected TextView percentageView;     //进度
    protected View bgLayout;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    /**
     * The context is cast to Activity at once, so it must be one. message and position are stored
     * before initViews because a subclass's inflateLayout reads message to pick its layout.
     * Subclass field initializers and constructor bodies run only after this constructor returns,
     * so inflateLayout and findViews must not depend on them.
     */
    public ChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Lets the row listener free its resources when the row leaves the window; rowListener comes
     * only from setUpView, so the row must be set up before it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        rowListener.release();
        super.onDetachedFromWindow();
    }

    /**
     * Can be called from any thread; updateStatus is posted to the UI thread and gets the message
     * passed here, not the bound field.
     */
    public void refreshMessage(final ChatMessageInfo message) {
        preBind(message);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateStatus(message);
            }
        });
    }

    /**
     * A base id absent from the inflated layout yields null, which is why later code checks those
     * views before use. findViews runs last so subclasses can also reassign base fields such as
     * percentageView.
     */
    private void initViews() {
        inflateLayout();
        bgLayout = findViewById(R.id.bglayout);
        timestampView = findViewById(R.id.timestamp);
        avatarView = findViewById(R.id.iv_userhead);
        bubbleView = findViewById(R.id.bubble);
        userIdView = findViewById(R.id.tv_userid);
        logView = findViewById(R.id.mLogTextView);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        ackView = findViewById(R.id.tv_ack);
        deliveredView = findViewById(R.id.tv_delivered);
        // call back
        findViews();
    }

    /**
     * Called for each bind, possibly on a reused row. Click listeners are attached after the
     * content is bound, and preBind runs last.
     */
    public void setUpView(ChatMessageInfo message, int position, ChatMessageListener messageListener, ChatRowListener rowListener, ButtonStyle buttonStyle, SparseArray<CountDownTimer> timers) {
        this.message = message;
        this.position = position;
        this.messageListener = messageListener;
        this.rowListener = rowListener;
        this.buttonStyle = buttonStyle;
        countDownTimers = timers;
        // Only the first row gets 30 pixels of top padding.
        if (position == 0) {
            setPadding(0, 30, 0, 0);
        }
        setupTimeAndAvatar();
        bindContent();
        setClickListeners();
        onBindExtra();
        preBind(message);
    }

    public void recycle() {
        onRecycled();
    }

    /**
     * Runs from the base constructor and must inflate its layout into this row.
     */
    abstract protected void inflateLayout();

    /**
     * Runs right after the base views are found.
     */
    abstract protected void findViews();

    /**
     * Runs on every bind, after the timestamp and avatar, so it may override their visibility.
     */
    abstract protected void bindContent();

    abstract protected void onRecycled();

    /**
     * Runs on the UI thread through refreshMessage.
     */
    abstract protected void updateStatus(ChatMessageInfo message);

    abstract protected void onExtraData(String extra);

    abstract protected void onBindExtra();

    /**
     * A row shows its timestamp unless the previous adapter item is close enough in time, as
     * judged by TimeUtils.isSameTime. The avatar and its visibility and shape come from
     * buttonStyle and the account's AvatarStyle.
     */
    private void setupTimeAndAvatar() {
        TextView textView = findViewById(R.id.timestamp);
        if (textView != null) {
            if (position == 0) {
                textView.setText(TimeUtils.formatTime(new Date(message.getAddTime())));
                textView.setVisibility(View.VISIBLE);
            } else {
                // For position 5 this reads item 4, so the adapter's items must be
                // ChatMessageInfo. A null previous item shows the timestamp.
                ChatMessageInfo prevMessage = (ChatMessageInfo) adapter.getItem(position - 1);
                if (prevMessage != null && TimeUtils.isSameTime(message.getAddTime(), prevMessage.getAddTime())) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(TimeUtils.formatTime(new Date(message.getAddTime())));
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        if (avatarView != null) {
            // Direction 1 shows the logged-in user's icon. Other directions show the icon for the
            // message's recipient id, and the adapter must be a ChatMessageAdapter.
            if (message.getDirect() == 1) {
                AvatarLoader.loadAvatar(context, ((ChatMessageAdapter) adapter).getUserIcon(Long.valueOf(Long.parseLong(EaseAccountManager.getInstance().getLoginUserId()))), avatarView);
            } else {
                // Any exception while resolving the recipient's icon is printed, and the avatar
                // keeps whatever it showed before.
                try {
                    AvatarLoader.loadAvatar(context, ((ChatMessageAdapter) adapter).getUserIcon(Long.valueOf(message.getToUserId())), avatarView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A null buttonStyle leaves avatar and name visibility as the layout set them.
        if (buttonStyle != null) {
            if (avatarView != null) {
                if (buttonStyle.isSelected()) {
                    avatarView.setVisibility(View.VISIBLE);
                    AvatarStyle avatarStyle = EaseAccountManager.getInstance().getAvatarStyle();
                    if ((avatarStyle != null) && (avatarView instanceof EaseImageView)) {
                        EaseImageView imageView = (EaseImageView) avatarView;
                        // A zero value in any AvatarStyle attribute means keep the view's current
                        // setting; only nonzero values are applied.
                        if (avatarStyle.getShapeType() != 0) {
                            imageView.setShapeType(avatarStyle.getShapeType());
                        }
                        if (avatarStyle.getBorderWidth() != 0) {
                            imageView.setBorderWidth(avatarStyle.getBorderWidth());
                        }
                        if (avatarStyle.getBorderColor() != 0) {
                            imageView.setBorderColor(avatarStyle.getBorderColor());
                        }
                        if (avatarStyle.getRadius() != 0) {
                            imageView.setRadius(avatarStyle.getRadius());
                        }
                    }
                } else {
                    avatarView.setVisibility(View.GONE);
                }
            }
            if (userIdView != null) {
                if (buttonStyle.isEnabled()) {
                    userIdView.setVisibility(View.GONE);
                } else {
                    userIdView.setVisibility(View.GONE);
                }
            }

            if (bubbleView != null && (message.getDirect() != 1)) {
                message.getDirect();
            }
        }
    }

    /**
     * Each handler reads message and the listener fields when it fires, so after a rebind the
     * clicks act on the newly bound message.
     */
    private void setClickListeners() {
        if (bgLayout != null) {
            bgLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageListener != null) {
                        messageListener.onBackgroundClick();
                    }
                }
            });
        }
        if (bubbleView != null) {
            bubbleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If messageListener's intercept returns true, the row listener is skipped;
                    // with no messageListener the click goes straight to the row listener.
                    if (messageListener != null && messageListener.onBubbleIntercept(message)) {
                        return;
                    }
                    if (rowListener != null) {
                        rowListener.onBubbleClick(message);
                    }
                }
            });
            // Always returns true, so a long press on the bubble is consumed even when no listener
            // is set.
            bubbleView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (messageListener != null) {
                        messageListener.onBubbleLongClick(message, bubbleView);
                    }
                    return true;
                }
            });
        }
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageListener != null && messageListener.onStatusIntercept(message)) {
                        return;
                    }
                    if (rowListener != null) {
                        rowListener.onStatusClick(message);
                    }
                }
            });
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (messageListener != null) {
                        // For direction 1 the id passed is the message's user id; otherwise it is
                        // the recipient id.
                        if (message.getDirect() == 1) {
                            messageListener.onAvatarClick(Long.valueOf(message.getUserId()));
                        } else {
                            messageListener.onAvatarClick(Long.valueOf(message.getToUserId()));
                        }
                    }
                }
            });
            // With a messageListener the press is consumed for every direction, but the callback
            // fires only when direction is not 1. Without one it returns false so the press is not
            // consumed.
            avatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (messageListener != null) {
                        if (message.getDirect() != 1) {
                            messageListener.onAvatarLongClick(message.getFrom());
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void preBind(ChatMessageInfo message) {
    }
}
