/*
 * Backs a chat ListView with one conversation's messages, read from the local chat database, and
 * picks a row presenter per message to inflate and bind each cell. scheduleLoad, scheduleRefresh
 * and loadMoreMessages post integer codes on handler, and handleMessage switches on those codes.
 * The load cases query on the io scheduler, then replace the messages array and notify the list on
 * the main thread. The first load sets totalCount from the full query, and each older-page load
 * raises pageIndex by one. Every load subscription goes into one CompositeDisposable, which
 * release disposes.
 */
package com.hyphenate.easeui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hyphenate.easeui.EaseAccountManager;
import com.hyphenate.easeui.sound.MessageCallback;
import com.hyphenate.easeui.sound.WeakHandler;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatadapter.BaseChatPresenter;
import com.hyphenate.easeui.widget.chatadapter.DefaultChatPresenter;
import com.hyphenate.easeui.widget.chatadapter.FriendAddRowFactory;
import com.hyphenate.easeui.widget.chatadapter.ImageChatAdapter;
import com.hyphenate.easeui.widget.chatadapter.LocationChatAdapter;
import com.hyphenate.easeui.widget.chatadapter.MentionChatAdapter;
import com.hyphenate.easeui.widget.chatadapter.TextChatAdapter;
import com.hyphenate.easeui.widget.chatadapter.TextMentionPresenter;
import com.hyphenate.easeui.widget.chatadapter.VideoChatAdapter;
import com.hyphenate.easeui.widget.chatadapter.VoiceChatAdapter;
import com.hyphenate.easeui.widget.chatadapter.VoiceChatPresenter;
import com.hyphenate.easeui.widget.chatrow.ChatRowProvider;
import com.hyphenate.easeui.style.ButtonStyle;
import com.iqiyi.cola.chatsdk.api.model.ExtraMessage;
import com.iqiyi.cola.chatsdk.db.ChatDatabase;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleMessage is the MessageCallback entry point for the codes this adapter posts on handler.
 */
public class ChatMessageAdapter extends BaseAdapter implements MessageCallback {


    /**
     * The rows on screen. This is null until the first load delivers, and getCount and
     * getMessageAt treat null as an empty list.
     */
    ChatMessageInfo[] messages = null;

    private Context context;
    private int chatType;
    private String conversationId;
    private ListView listView;

    private BaseChatPresenter currentRow;
    private ButtonStyle buttonStyle;
    private EaseChatMessageList.ChatMessageListener chatListener;
    private ChatRowProvider rowProvider;

    /**
     * One map of countdown timers is handed to every row in bind, so rows share it and
     * cancelAllTimers can reach each timer.
     */
    private SparseArray<CountDownTimer> countDownTimers;

    private Gson gson;

    /**
     * This stays 0 when the account id can't be parsed as a long, and that 0 then keys the
     * database instance and its queries.
     */
    private Long loginUserId = 0L;

    private CompositeDisposable disposables;

    /**
     * pageIndex counts 20-row pages and starts at one. totalCount is the full count from the last
     * latest-page query and bounds older-page loads.
     */
    private int pageIndex = 1;
    private int totalCount = 0;

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public ChatMessageAdapter(Context context, int chatType, String conversationId, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.conversationId = conversationId;
        this.chatType = chatType;
        this.countDownTimers = new SparseArray<>();
        this.gson = new Gson();
        try {
            // A parse failure is only logged, which leaves loginUserId at 0.
            this.loginUserId = Long.parseLong(EaseAccountManager.getInstance().getUserId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        disposables = new CompositeDisposable();

    }


    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            // load the latest page of messages
            case 0:
                // Single.just(1) only starts the chain. The query runs on the io scheduler, and
                // the result arrives on the main thread, where the adapter's array is replaced.
                Disposable disposable = Single.just(1)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<Integer, List<ChatMessageInfo>>() {
                            @Override
                            public List<ChatMessageInfo> apply(Integer integer) throws Exception {

                                List<ChatMessageInfo> messages = ChatDatabase.Companion.getInstance(new Pair<>(context.getApplicationContext(), String.valueOf(loginUserId))).getChatMessageDao().queryMessages(loginUserId, Long.parseLong(conversationId));

                                // This is written on the io thread. Case 2 reads it later to
                                // decide whether an older page exists.
                                totalCount = messages.size();


                                // Example: 45 messages with pageIndex 1 gives start 25, so rows
                                // 25..44 are returned. When start is below 0 the whole list is
                                // returned instead. For example, 35 messages gives start 15, so
                                // rows 15..34 show and the first page holds at most 20 rows.
                                int start = totalCount - pageIndex * 20;

                                if (start < 0) {
                                    return messages.subList(0, totalCount);
                                } else {
                                    return messages.subList(start, totalCount);

                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ChatMessageInfo>>() {
                            @Override
                            public void accept(List<ChatMessageInfo> chatMessageInfos) throws Exception {
                                // The array is replaced, not appended, so the list shows exactly
                                // the sliced window.
                                messages = chatMessageInfos.toArray(new ChatMessageInfo[chatMessageInfos.size()]);
                                listView.requestLayout();

                                // Posting puts the selection after the relayout, which moves the
                                // list to the last row.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(getCount() - 1);

                                    }
                                });
                                notifyDataSetChanged();

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
                disposables.add(disposable);
                break;
            // scroll to the bottom and redraw
            case 1:

                // This redraws the current array without a query, then scrolls to the last row
                // after layout.
                listView.requestLayout();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(getCount() - 1);

                    }
                });
                notifyDataSetChanged();

                break;

            // load the next older page of messages
            case 2:

                // With 45 messages, pageIndex 1 and 2 both pass, because 20 and 40 are below 45,
                // and they move to 2 and 3. At pageIndex 3, 60 is not below 45, so the else branch
                // runs.
                if ((pageIndex * 20) < totalCount) {
                    pageIndex++;
                    Disposable pageDisposable = Single.just(1)
                            .subscribeOn(Schedulers.io())
                            .map(new Function<Integer, List<ChatMessageInfo>>() {
                                @Override
                                public List<ChatMessageInfo> apply(Integer integer) throws Exception {

                                    // The DAO gets pageIndex * 20 and totalCount - pageIndex * 20.
                                    // With 45 messages and pageIndex now 2, these are 40 and 5.
                                    List<ChatMessageInfo> messages = ChatDatabase.Companion.getInstance(new Pair<>(context.getApplicationContext(), String.valueOf(loginUserId))).getChatMessageDao().queryMessagesPaged(loginUserId, Long.parseLong(conversationId), pageIndex * 20, totalCount - pageIndex * 20);


                                    return messages;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ChatMessageInfo>>() {
                                @Override
                                public void accept(List<ChatMessageInfo> chatMessageInfos) {
                                    messages = chatMessageInfos.toArray(new ChatMessageInfo[chatMessageInfos.size()]);
                                    listView.requestLayout();
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With 45 messages and pageIndex 2, currentPage is 45
                                            // - 20 = 25, so row 20 is selected. With 35 messages
                                            // it is 15, so row 15 is selected.
                                            int currentPage = totalCount - 20 * (pageIndex - 1);

                                            if (currentPage < 20) {
                                                listView.setSelection(currentPage);

                                            } else {
                                                listView.setSelection(20);

                                            }
                                        }
                                    });
                                    notifyDataSetChanged();


                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                    disposables.add(pageDisposable);
                } else if (chatListener != null) {
                    // Every stored page shows: older messages are the screen's to fetch.
                    chatListener.onScrollUp();
                }


                break;

            // release
            case 14:
                break;
        }
    }


    /**
     * The null check guards the field. Each timer is cancelled, but its entry stays in the map.
     */
    public void cancelAllTimers() {
        if (countDownTimers == null) {
            return;
        }
        int size = countDownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }


    public void scheduleLoad() {
        // A pending load already covers this request, so a duplicate is dropped.
        if (handler.hasMessages(0)) {
            return;
        }
        Message message = handler.obtainMessage(0);
        handler.sendMessage(message);
    }

    public void scheduleRefresh() {
        // Pending load and scroll messages are dropped, and both are reposted 100 ms later. A
        // burst of calls therefore collapses into one reload and one scroll.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(0, 100);
        handler.sendEmptyMessageDelayed(1, 100);
    }

    public void loadMoreMessages(int howMany) {
        // Each call asks handleMessage for one more 20-row page through code 2.
        handler.sendMessage(handler.obtainMessage(2));
    }


    public ChatMessageInfo getMessageAt(int position) {
        // This returns null before the first load and for any position past the end. getView and
        // getItemViewType receive that null.
        if (this.messages == null || position >= this.messages.length) {
            return null;
        }
        return messages[position];
    }


    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    @Override
    public int getViewTypeCount() {
        if (rowProvider != null && rowProvider.getViewTypeCount() > 0) {
            return rowProvider.getViewTypeCount() + 14;
        }
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned for a missing message and for any content type not mapped below.
        ChatMessageInfo message = getMessageAt(position);
        if (message == null) {
            return -1;
        }

        //如果用户实现了 ChatRowProvider 接口，需要+13

        if (rowProvider != null && rowProvider.getItemViewType(message) > 0) {
            return rowProvider.getItemViewType(message) + 13;
        }

        // Each built-in type pairs a content type with the direction: direct 0 takes one id and
        // any other value takes another. For example, content type 4 gives 5 with direct 0 and 2
        // otherwise.
        if (message.getContentType() == 0) {
            return message.getDirect() == 0 ? 0 : 1;
        }
        if (message.getContentType() == 4) {
            return message.getDirect() == 0 ? 5 : 2;
        }

        if (message.getContentType() == 2) {
            return message.getDirect() == 0 ? 4 : 3;
        }

        if (message.getContentType() == 1) {
            return message.getDirect() == 0 ? 7 : 6;
        }


        return -1;
    }

    protected BaseChatPresenter createRowProvider(ChatMessageInfo msg, int position) {

        // A provider row wins whenever createChatRow returns non-null for this message.
        if (rowProvider != null && rowProvider.createChatRow(msg, position, this) != null) {
            return rowProvider.createChatRow(msg, position, this);
        }


        BaseChatPresenter row = null;

        // Content types without a case fall back to DefaultChatPresenter.
        switch (msg.getContentType()) {
            case -1:
                // Type -1 reads its extra JSON through Gson. A syntax error is only logged and
                // leaves extraMessage null.
                ExtraMessage extraMessage = null;
                try {
                    extraMessage = gson.fromJson(msg.getExtra(), ExtraMessage.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (extraMessage != null && extraMessage.getMsgContent() != null) {
                    try {
                        // Whether the JSON parses, fails or is absent, type -1 ends with a
                        // TextMentionPresenter.
                        JSONObject jsonObject = new JSONObject(extraMessage.getMsgContent());

                        int businessType = jsonObject.getInt("businessType");

                        row = new TextMentionPresenter();


                    } catch (JSONException e) {
                        row = new TextMentionPresenter();
                        e.printStackTrace();

                    }
                } else {
                    row = new TextMentionPresenter();
                }


                break;
            case 0:
                row = new DefaultChatPresenter();
                break;
            case 1:
                row = new FriendAddRowFactory();
                break;
            case 2:
                row = new LocationChatAdapter();
                break;
            case 3:
                row = new TextMentionPresenter();
                break;
            case 4:
                row = new ImageChatAdapter();
                break;
            case 5:
                row = new VoiceChatAdapter();
                break;
            case 6:
                row = new VoiceChatPresenter();
                break;
            case 7:
                row = new VideoChatAdapter();
                break;

            case 8:
                row = new TextChatAdapter();
                break;
            case 9:
                row = new TextMentionPresenter();
                break;
            case 10:
                row = new MentionChatAdapter();
                break;
            default:
                row = new DefaultChatPresenter();
                break;
        }
        return row;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ChatMessageInfo message = getMessageAt(position);

        // A presenter is created and attached only for a fresh view and is then stored in the
        // view's tag. Recycled views reuse the presenter made for their first message.
        if (convertView == null) {
            this.currentRow = createRowProvider(message, position);
            convertView = currentRow.attach(context, message, position, this);
            convertView.setTag(currentRow);
        } else {
            this.currentRow = (BaseChatPresenter) convertView.getTag();
        }
        // Binding runs on every call, for new and recycled views alike, and hands the row the
        // listener, the style and the shared timers.
        currentRow.bind(message, position, chatListener, buttonStyle, this.countDownTimers);
        return convertView;
    }

    /**
     * Field initializers run before the constructor body, so handler exists by the time
     * construction ends. It is built with this adapter.
     */
    private WeakHandler<ChatMessageAdapter> handler = new WeakHandler<>(this);


    /**
     * set button style
     */
    public void setButtonStyle(ButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    /**
     * set message Listener
     */
    public void setChatListener(EaseChatMessageList.ChatMessageListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setRowProvider(ChatRowProvider rowProvider) {
        this.rowProvider = rowProvider;
    }


    /**
     * The avatar url of a chat member, as stored in the chat database; rows load it into their
     * avatar view. Blocks the calling thread until the io lookup completes. Any exception from the
     * lookup (also a member not stored) is rethrown here by blockingGet.
     */
    public String getUserIcon(final Long userId) {
        return Single.just(userId).subscribeOn(Schedulers.io()).map(new Function<Long, String>() {

            @Override
            public String apply(Long userId) throws Exception {

                return ChatDatabase.Companion.getInstance(new Pair<>(context.getApplicationContext(), String.valueOf(loginUserId))).getChatRoomUserDao().findByUserId(userId).getUserIcon();
            }
        }).blockingGet();
    }


    public void release() {
        // Code 14 does no work in handleMessage. Disposing stops pending loads from touching the
        // list, and any subscription added to the disposed composite later is disposed at once.
        handler.sendMessage(handler.obtainMessage(14));
        disposables.dispose();
        // Only the last presenter that getView touched gets onDestroy.
        if (this.currentRow != null) {
            currentRow.onDestroy();
        }
    }

}
