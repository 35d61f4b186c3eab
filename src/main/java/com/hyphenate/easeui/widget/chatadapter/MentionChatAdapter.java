/*
 * Builds MentionChatRow rows and, on every bind, replaces each user id in corner brackets within
 * the message text with a nickname. For each id it queries the local chat-room user table and
 * falls back to the server; the first result that has a nickname is saved locally, written into
 * the content, and the message is stored again before a list refresh is scheduled on the main
 * thread. createChatRow sets the database used by these lookups, and every subscription goes into
 * one CompositeDisposable that onDestroy disposes.
 */
package com.hyphenate.easeui.widget.chatadapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import kotlin.Pair;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.hyphenate.easeui.EaseAccountManager;
import com.hyphenate.easeui.adapter.ChatMessageAdapter;
import com.hyphenate.easeui.style.ButtonStyle;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.ChatRow;
import com.hyphenate.easeui.widget.chatrow.MentionChatRow;
import com.iqiyi.cola.chatsdk.api.model.ChatService;
import com.iqiyi.cola.chatsdk.db.ChatDatabase;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser;
import com.iqiyi.cola.models.User;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionChatAdapter extends BaseChatPresenter {
    // Matches the user id written between the corner brackets
    private static Pattern mentionPattern = Pattern.compile("「(.*?)」");
    /**
     * Set in createChatRow for the current account and read later by the lookups on io threads, so
     * createChatRow has to run before any lookup executes.
     */
    private ChatDatabase database;
    private CompositeDisposable disposables;

    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo messageInfo, int position, BaseAdapter adapter) {
        database = ChatDatabase.Companion.getInstance(new Pair<>(context, EaseAccountManager.getInstance().getAccount()));
        return new MentionChatRow(context, messageInfo, position, adapter);
    }

    @Override
    public void bind(ChatMessageInfo messageInfo, int position, EaseChatMessageList.ChatMessageListener messageListener, ButtonStyle buttonStyle, SparseArray<CountDownTimer> countDownTimers) {
        super.bind(messageInfo, position, messageListener, buttonStyle, countDownTimers);
        // One container is shared by all binds. onDestroy uses this field, so it assumes bind
        // has run at least once.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        // Runs on each bind, so rebinding the same message starts its lookups again.
        resolveMentions(messageInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels lookups still in flight, so none saves or refreshes after destruction.
        disposables.dispose();
    }

    @Override
    protected void onPending(ChatMessageInfo info) {

    }

    @Override
    public void onBubbleClick(ChatMessageInfo messageInfo) {
        super.onBubbleClick(messageInfo);
    }

    // Replaces each mentioned user id with the first non-empty nickname from the local database or the server
    private void resolveMentions(final ChatMessageInfo messageInfo) {
        final String content = messageInfo.getContent();
        // Null or empty content starts no lookups.
        if (!TextUtils.isEmpty(content)) {
            ArrayList<String> mentions = extractMentions(content);
            // extractMentions never returns null, so this check only skips text without mentions.
            if (mentions != null && mentions.size() > 0) {
                for (final String mention : mentions) {
                    try {
                        // concat subscribes to the server Single only after the local one
                        // completes, and only if the filter drops the local result; once
                        // firstElement has a match, upstream is cancelled. A non-numeric id, such
                        // as a nickname already swapped in, throws in parseLong here before
                        // multiGetUserInfo is called and is caught below.
                        Disposable disposable = Single.concat(
                                Single.just(Long.valueOf(Long.parseLong(mention)))
                                        .observeOn(Schedulers.io())
                                        .map(new Function<Long, ChatRoomUser>() {
                                            @Override
                                            public ChatRoomUser apply(Long userId) throws Exception {
                                                ChatRoomUser chatRoomUser = database.getChatRoomUserDao().findByUserId(userId.longValue());
                                                if (chatRoomUser == null) {
                                                    // map may not return null, so a missing row becomes
                                                    // an empty user for the filter to drop.
                                                    return new ChatRoomUser();
                                                } else {
                                                    return chatRoomUser;
                                                }
                                            }
                                        }),
                                ChatService.Companion.getInstance().multiGetUserInfo(mention)
                                        .observeOn(Schedulers.io())
                                        .map(new Function<User[], ChatRoomUser>() {
                                            @Override
                                            public ChatRoomUser apply(User[] users) throws Exception {
                                                ChatRoomUser chatRoomUser = new ChatRoomUser();
                                                // Only the first returned user is used; an empty or
                                                // null array leaves the nickname unset, so the
                                                // filter drops it.
                                                if (users != null && users.length > 0) {
                                                    User user = users[0];
                                                    chatRoomUser.setNickName(user.getNickName());
                                                    chatRoomUser.setUserIcon(user.getUserIcon());
                                                }
                                                return chatRoomUser;
                                            }
                                        }))
                                .filter(new Predicate<ChatRoomUser>() {
                                    @Override
                                    public boolean test(ChatRoomUser chatRoomUser) throws Exception {
                                        return chatRoomUser != null && !TextUtils.isEmpty(chatRoomUser.getNickName());
                                    }
                                })
                                .firstElement()
                                .observeOn(Schedulers.io())
                                .map(new Function<ChatRoomUser, ChatMessageInfo>() {
                                    @Override
                                    public ChatMessageInfo apply(ChatRoomUser chatRoomUser) throws Exception {
                                        // Saves the found user locally, including one that came
                                        // from the server.
                                        database.getChatRoomUserDao().insert(chatRoomUser);
                                        // Only the id is replaced, so "hi 「12」" with nickname Ann
                                        // becomes "hi 「Ann」". replace changes every occurrence of
                                        // the bracketed id in the text.
                                        synchronized (messageInfo) {
                                            messageInfo.setContent(messageInfo.getContent().replace("「" + mention + "」", "「" + chatRoomUser.getNickName() + "」"));
                                            database.getChatMessageDao().insertMessage(messageInfo);
                                        }
                                        return messageInfo;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<ChatMessageInfo>() {
                                    @Override
                                    public void accept(ChatMessageInfo messageInfo) throws Exception {
                                        ((ChatMessageAdapter) getAdapter()).scheduleRefresh();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Database or network errors are only printed; the id
                                        // stays in the text.
                                        throwable.printStackTrace();
                                    }
                                });
                        // Tracked so that onDestroy can reach every lookup started by any
                        // bind.
                        disposables.add(disposable);
                    } catch (Exception e) {
                        // Catches parseLong's NumberFormatException, so one bad id doesn't stop
                        // the remaining ids.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The reluctant group stops at the first closing bracket, so "「1」 and 「2」" gives [1, 2] and
     * not one long span. Repeats are kept, so "「1」「1」" starts two lookups for the same id.
     */
    private ArrayList<String> extractMentions(String text) {
        Matcher matcher = mentionPattern.matcher(text);
        ArrayList<String> mentions = new ArrayList<>();
        while (matcher.find()) {
            mentions.add(matcher.group(1));
        }
        return mentions;
    }
}
