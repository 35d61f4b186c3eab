/*
 * Shows a notice row and, on each bind, replaces user ids written between 「 and 」 in the content
 * with nicknames. For each id it reads the local chat-room user table and then asks the server. It
 * takes the first result that has a nonempty nickname, stores that user, rewrites and saves the
 * message, and schedules an adapter refresh on the main thread. createChatRow opens the database
 * that the lookups use, so it must run before bind. All lookups collect in one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.hyphenate.easeui.widget.chatadapter;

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
import com.hyphenate.easeui.widget.chatrow.NoticeChatRow;
import com.iqiyi.cola.chatsdk.api.model.ChatService;
import com.iqiyi.cola.chatsdk.db.ChatDatabase;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser;
import com.iqiyi.cola.models.User;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextMentionPresenter extends BaseChatPresenter{
    /**
     * The non-greedy group takes the text up to the nearest closing bracket. For example, "「1」 and
     * 「2」" yields "1" and "2" rather than a single match spanning both.
     */
    private static Pattern quotePattern= Pattern.compile("「(.*?)」");
    private ChatDatabase chatDatabase;
    private CompositeDisposable disposables;

    @Override
    protected ChatRow createChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter adapter) {
        String currentUserId =  EaseAccountManager.getInstance().getCurrentUserId();
        // The database is picked by the current account's user id and is kept for the lookups that
        // bind starts.
        chatDatabase=ChatDatabase.Companion.getInstance(new Pair<>(context, currentUserId));
        return new NoticeChatRow(context, message, position, adapter);
    }

    @Override
    public void bind(ChatMessageInfo message, int position, EaseChatMessageList.ChatMessageListener
                    listener, ButtonStyle buttonStyle, SparseArray<CountDownTimer> intervalTimers) {
        super.bind(message, position, listener, buttonStyle, intervalTimers);
        // One container is shared by all binds, so onDestroy disposes every lookup started here.
        if(disposables==null||disposables.isDisposed()){
            disposables=new CompositeDisposable();
        }
        resolveMentions(message);
    }

    @Override
    public void onBubbleClick(ChatMessageInfo message) {
        super.onBubbleClick(message);
    }

    @Override
    protected void onPending(ChatMessageInfo message) {

    }

    /**
     * Starts one asynchronous lookup per quoted id and returns at once, so the message content
     * changes later on io threads.
     */
    private void resolveMentions(final ChatMessageInfo message){
        String originStr=message.getContent();
        if(TextUtils.isEmpty(originStr)){
            return;
        }
        ArrayList<String> userIds=extractQuotedIds(originStr);
        if(userIds==null||userIds.size()<=0){
            return;
        }

        for (Iterator<String> iterator = userIds.iterator(); iterator.hasNext(); ) {
            final String userId = iterator.next();
            // Long.parseLong runs before anything is subscribed, so quoted text that is not a
            // number throws here. That id is skipped and the loop moves on to the next one.
            try{
                // take the cached user first, then the one from the server, and use the first with a name
                Disposable disposable= Single.concat(Single.just(Long.parseLong(userId))
                        .observeOn(Schedulers.io())
                        .map(new Function<Long, ChatRoomUser>() {
                            @Override
                            public ChatRoomUser apply(Long colaId) throws Exception {
                                ChatRoomUser chatRoomUser=chatDatabase.getChatRoomUserDao().findByUserId(colaId);
                                if(chatRoomUser!=null){
                                    return chatRoomUser;
                                }
                                // An empty user has no nickname, so the filter drops it and concat
                                // goes on to the server request.
                                return new ChatRoomUser();
                            }
                        }), ChatService.Companion.getInstance().multiGetUserInfo(userId)
                                .observeOn(Schedulers.io())
                                .map(new Function<User[], ChatRoomUser>() {
                                    @Override
                                    public ChatRoomUser apply(User[] users) throws Exception {
                                        ChatRoomUser chatRoomUser=new ChatRoomUser();
                                        // A null or empty array gives a user with no nickname,
                                        // which the filter drops, so the id stays in the text.
                                        if(users!=null&&users.length>0){
                                            User user=users[0];
                                            chatRoomUser.setNickName(user.getNickName());
                                            chatRoomUser.setUserIcon(user.getUserIcon());
                                        }
                                        return chatRoomUser;
                                    }
                                })
                        ).filter(new Predicate<ChatRoomUser>() {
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
                                // The user that supplied the name is saved to the local user
                                // table.
                                chatDatabase.getChatRoomUserDao().insert(chatRoomUser);
                                // Every replacement starts from the message's current content, so
                                // ids replaced by other lookups are kept.
                                // replace swaps every literal occurrence, so "「42」 joined" becomes
                                // "「Nick」 joined".
                                synchronized (message) {
                                    message.setContent(message.getContent().replace("「"+userId+"」","「"+chatRoomUser.getNickName()+"」"));
                                    chatDatabase.getChatMessageDao().updateMessage(message);
                                }
                                return message;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ChatMessageInfo>() {
                            @Override
                            public void accept(ChatMessageInfo message) throws Exception {
                                ((ChatMessageAdapter)(getAdapter())).scheduleRefresh();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failure in the lookup or in a database write ends only this
                                // id's chain, and the error is just printed.
                                throwable.printStackTrace();
                            }
                        });

                // The subscription is kept in the container shared by all binds.
                disposables.add(disposable);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private ArrayList<String> extractQuotedIds(String originStr) {
        // The list is in match order, is empty when nothing is quoted, and is never null.
        // Duplicates are kept, so an id quoted twice starts two lookups.
        Matcher m = quotePattern.matcher(originStr);
        ArrayList<String> result=new ArrayList<>();
        while(m.find()) {
            String text = m.group(1);
            result.add(text);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every lookup still running. A later bind creates a new container.
        disposables.dispose();
    }
}
