/*
 * Renders a friend-request card in the chat and keeps it in step with the server. bindContent
 * parses the message content as FriendDetail JSON to set the starting user and state. loadUserInfo
 * then fetches fresh user info and relation status and writes the merged JSON back. The approve
 * and add buttons call the chat service, store the new status in the message content and database
 * on an io thread, then update the view and ask the ChatMessageAdapter to reload. friendState,
 * currentUser and sourceType are shared by all these paths and are serialised together each time;
 * every subscription goes into one CompositeDisposable that onRecycled clears.
 */
package com.hyphenate.easeui.widget.chatrow;

import kotlin.Pair;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.hyphenate.easeui.EaseAccountManager;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.ChatMessageAdapter;
import com.iqiyi.cola.chatsdk.api.model.AcceptFriend;
import com.iqiyi.cola.chatsdk.api.model.ChatService;
import com.iqiyi.cola.chatsdk.api.model.FriendDetail;
import com.iqiyi.cola.chatsdk.api.model.FriendRelationItem;
import com.iqiyi.cola.chatsdk.db.ChatDatabase;
import com.iqiyi.cola.chatsdk.db.model.ChatMessageInfo;
import com.iqiyi.cola.models.User;
import com.iqiyi.cola.pingback.PingbackManager2;
import com.iqiyi.net.ApiException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AddFriendChatRow extends ChatRow {

    private AddFriendView addFriendView;
    private Gson gson = new Gson();
    /**
     * Numeric relation status from FriendDetail; 0 to 3 map to FriendState values, and any other
     * value shows the add state.
     */
    private int friendState;
    /**
     * User shown on the card; stays null when the content had no user, and in that case the next
     * successful fetch always replaces it.
     */
    private User currentUser;
    private BaseAdapter adapter2;
    /**
     * Read from the parsed FriendDetail and carried through unchanged into every JSON this row
     * writes back.
     */
    private int sourceType;
    /**
     * Holds the fetch and button requests so onRecycled can cancel them when the row is reused.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Obtained with the context and the current account token; used to persist the rewritten
     * message content.
     */
    private ChatDatabase chatDatabase;

    public AddFriendChatRow(Context context, ChatMessageInfo message, int position, BaseAdapter
            adapter) {
        super(context, message, position, adapter);
        chatDatabase = ChatDatabase.Companion.getInstance(
                new Pair<>(context, EaseAccountManager.getInstance().getToken()));
        adapter2 = adapter;
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.ease_row_received_add_friend, this);
    }

    @Override
    protected void findViews() {
        addFriendView = (AddFriendView) findViewById(R.id.addFriendView);
    }

    @Override
    public void bindContent() {
        // Empty content skips parsing, which leaves friendState at 0, currentUser null and
        // sourceType 0 until loadUserInfo answers.
        if (!TextUtils.isEmpty(message.getContent())) {
            FriendDetail details = gson.fromJson(message.getContent(), FriendDetail.class);
            friendState = details.getFriendStatus();
            currentUser = details.getUser();
            sourceType = details.getSourceType();
            // bindUser is skipped when the JSON carries no user; loadUserInfo can fill it in
            // later.
            if (currentUser != null) {
                addFriendView.bindUser(context, friendState, currentUser, sourceType);
            }
            // Same status-to-state mapping as in loadUserInfo: status 1 shows waiting-approve, and
            // an unknown value such as 7 falls back to the add state.
            switch (friendState) {
                case 0:
                    addFriendView.setState(AddFriendView.FriendState.FRIEND_ADD);
                    break;
                case 1:
                    addFriendView.setState(AddFriendView.FriendState.FRIEND_WAITTING_APPROVE);
                    break;
                case 2:
                    addFriendView.setState(AddFriendView.FriendState.FRIEND_APROVING);
                    break;
                case 3:
                    addFriendView.setState(AddFriendView.FriendState.FRIEND_APPROVED);
                    break;
                default:
                    addFriendView.setState(AddFriendView.FriendState.FRIEND_ADD);
            }
        }

        // Called on every bind, so each bind starts a new pair of network requests.
        loadUserInfo();

        // The listener reads this row's message, so every action targets the user in
        // message.getToUserId().
        addFriendView.setActionClickListener(new AddFriendView.ActionClickListener() {
            @Override
            public void onApproveClick() {
                // Loading is shown until the request ends; on error the card returns to the
                // approving state so the button can be tapped again.
                addFriendView.setState(AddFriendView.FriendState.FRIEND_LOADING);
                // The map step is moved to an io thread because it writes to the database before
                // the result reaches the main thread.
                Disposable disposable = ChatService.Companion.getInstance().acceptFriend(String
                        .valueOf(message.getToUserId()), 0).observeOn(Schedulers.io()).map(new
                        Function<AcceptFriend, Integer>() {
                    @Override
                    public Integer apply(AcceptFriend acceptFriend) throws Exception {
                        // Status 3 is the approved state; rebuilding the content JSON means a
                        // later bind shows approved before any fetch returns.
                        friendState = 3;
                        message.setContent(new FriendDetail(friendState, currentUser,
                                sourceType).toJson());
                        chatDatabase.getChatMessageDao().updateMessage(message);
                        return 0;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The adapter is cast to ChatMessageAdapter to schedule a load, so this
                        // row must be hosted by that adapter type.
                        addFriendView.setState(AddFriendView.FriendState.FRIEND_APPROVED);
                        ((ChatMessageAdapter) adapter).scheduleLoad();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error restores the approving state; only the two listed ApiException
                        // codes show a long toast, and all other failures are silent.
                        addFriendView.setState(AddFriendView.FriendState.FRIEND_APROVING);
                        if (throwable instanceof ApiException) {
                            ApiException exp = (ApiException) throwable;
                            if (exp.getCode().equals("COLA0000004")) {
                                Toast.makeText(activity, "网络请求超时，请稍后重试", Toast
                                        .LENGTH_LONG).show();
                            }
                            if (exp.getCode().equals("COLA0000006")) {
                                Toast.makeText(activity, "没有网络连接", Toast
                                        .LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // Registered so a recycle before the reply disposes the request and its callbacks.
                disposables.add(disposable);
            }

            @Override
            public void onAddFriendClick() {
                // Loading is shown until the reply; on failure the add state comes back so the
                // user can retry.
                addFriendView.setState(AddFriendView.FriendState.FRIEND_LOADING);
                // The analytics event is built and sent before the request, so it is recorded even
                // when adding fails.
                Map<String, String> map = new HashMap<>();
                map.put("rpage", "colachat");
                map.put("block", "colachat_Pcard");
                map.put("position", "0");
                map.put("rseat", "addfriend");
                PingbackManager2.INSTANCE.send(PingbackManager2.INSTANCE
                        .buildPingback("act", "20", map));
                // Sends the target user id together with the room category from EaseUI.
                Disposable disposable = ChatService.Companion.getInstance().addFriend(
                        String.valueOf(message.getToUserId()),
                        EaseUI.getInstance().getRoomCategory(), 0)
                        .observeOn(Schedulers.io())
                        .map(new Function<JsonElement, JsonElement>() {
                    @Override
                    public JsonElement apply(JsonElement jsonElement) throws Exception {
                        // Status 1 is waiting for approval, matching the state the success
                        // callback shows.
                        friendState = 1;
                        message.setContent(new FriendDetail(friendState, currentUser,
                                sourceType).toJson());
                        chatDatabase.getChatMessageDao().updateMessage(message);
                        return jsonElement;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        // Confirms on success with a long toast, then shows the waiting state and
                        // schedules an adapter load.
                        Toast.makeText(activity, "好友申请已发出", Toast
                                .LENGTH_LONG).show();
                        addFriendView.setState(AddFriendView.FriendState.FRIEND_WAITTING_APPROVE);
                        ((ChatMessageAdapter) adapter).scheduleLoad();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure restores the add button; a toast appears only for the two listed
                        // ApiException codes.
                        addFriendView.setState(AddFriendView.FriendState.FRIEND_ADD);
                        if (throwable instanceof ApiException) {
                            ApiException exp = (ApiException) throwable;
                            if (exp.getCode().equals("COLA0000004")) {
                                Toast.makeText(activity, "网络请求超时，请稍后重试", Toast
                                        .LENGTH_LONG).show();
                            } else if (exp.getCode().equals("COLA0000006")) {
                                Toast.makeText(activity, "没有网络连接", Toast
                                        .LENGTH_LONG).show();
                            }
                        }
                    }
                });
                disposables.add(disposable);
            }

            @Override
            public void onContentClick() {
                // Opens the target user's profile through the account manager's user provider.
                EaseAccountManager.getInstance().getUserProvider().openProfile
                        (String.valueOf(message.getToUserId()));
            }

            @Override
            public void onContentLongClick(View v) {
                // Long clicks are passed to the shared message listener with the tapped view.
                messageListener.onMessageLongClick(message, v);
            }
        });
    }

    @Override
    protected void updateStatus(ChatMessageInfo current) {
        // Dispatches on the message status; values outside 0 to 3 fall through and do nothing.
        switch (current.getStatus()) {
            case 0:
                initViews();
                break;
            case 1:
                onStatusWaiting();
                break;
            case 2:
                setupTimeAndAvatar();
                break;
            case 3:
                setClickListeners();
                break;
        }
    }

    /**
     * Fetches the target user's info and friend relation together and merges them into one
     * FriendDetail JSON. That JSON replaces the message content in memory and in the database,
     * and the adapter is asked to refresh when it differs from the stored one.
     */
    private void loadUserInfo() {
        // Single.zip waits for both requests; if either fails, the error consumer runs and nothing
        // is written.
        Disposable disposable = Single.zip(ChatService.Companion.getInstance().multiGetUserInfo
                (String.valueOf(message.getToUserId())), ChatService.Companion.getInstance()
                .getFriendRelation
                (String.valueOf(message.getToUserId())), new BiFunction<User[],
                FriendRelationItem,
                String>() {
            @Override
            public String apply(User[] users, FriendRelationItem relationItem) throws Exception {

                //if has user info changed, update info
                if (users != null && users.length > 0) {
                    if (currentUser == null || !users[0].getNickName().equals(currentUser.getNickName()) ||
                            !users[0].getUserIcon().equals(currentUser
                                    .getUserIcon()) || users[0].getSex() != currentUser.getSex()
                            || users[0].getAge() != currentUser.getAge() ||
                            !users[0].getConstellation().equals(currentUser.getConstellation())) {
                        currentUser = users[0];
                        addFriendView.bindUser(context, friendState, currentUser, sourceType);
                    }
                }
                //if friend status changed, update view
                if (friendState != relationItem.getFriendStatus()) {
                    friendState = relationItem.getFriendStatus();
                    switch (friendState) {
                        case 0:
                            addFriendView.setState(AddFriendView.FriendState.FRIEND_ADD);
                            break;
                        case 1:
                            addFriendView.setState(AddFriendView.FriendState
                                    .FRIEND_WAITTING_APPROVE);
                            break;
                        case 2:
                            addFriendView.setState(AddFriendView.FriendState.FRIEND_APROVING);
                            break;
                        case 3:
                            addFriendView.setState(AddFriendView.FriendState.FRIEND_APPROVED);
                            break;
                        default:
                            addFriendView.setState(AddFriendView.FriendState.FRIEND_ADD);
                    }
                }
                // Always rebuilt from the latest fields, even when nothing changed, so the next
                // step can compare it with the stored content.
                return new FriendDetail(friendState, currentUser, sourceType).toJson();
            }
        })//合并
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        // The refresh rebinds the card, which fetches again, so it is asked only
                        // when the stored JSON changes.
                        boolean changed = !s.equals(message.getContent());
                        message.setContent(s);
                        // The message is written to the database even when the JSON is unchanged.
                        chatDatabase.getChatMessageDao().updateMessage(message);
                        return changed;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean changed) throws Exception {
                        if (changed) {
                            ((ChatMessageAdapter) adapter).scheduleRefresh();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Keep the stored state when the refresh fails.
                    }
                });

        // Registered so onRecycled can dispose the fetch if the row is reused first.
        disposables.add(disposable);
    }

    @Override
    protected void onExtraData(String id) {

    }


    @Override
    protected void onBindExtra() {

    }

    private void initViews() {

    }

    private void setupTimeAndAvatar() {

    }

    private void setClickListeners() {

    }

    private void onStatusWaiting() {

    }

    @Override
    protected void onRecycled() {
        // clear disposes every pending request so no callback touches a row that was rebound, and
        // the container stays usable for the next bind.
        disposables.clear();
    }
}
