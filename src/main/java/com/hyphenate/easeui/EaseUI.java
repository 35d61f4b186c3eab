package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.easeui.sound.MessageNotifier;
import com.iqiyi.cola.chatsdk.source.RoomCategory;

import io.reactivex.subjects.PublishSubject;

/**
 * Chat UI state shared across the app: the logged-in user, the message notifier, the room
 * category ("source") friend requests are sent from, and the stream of user ids whose profile a
 * chat view asks to open.
 */
public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    private Context appContext;
    private String currentUserId = "";
    private MessageNotifier notifier;
    private volatile int roomCategory = RoomCategory.OTHER.getValue();
    private final PublishSubject<String> profileRequests = PublishSubject.create();

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /**
     * Called after login with the user's id; the notifier is made once, on the application
     * context.
     */
    public synchronized void init(Context context, String userId) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            // A notifier made before init had no context to play with.
            notifier = null;
        }
        currentUserId = userId == null ? "" : userId;
    }

    /**
     * The application context given to init, or null before it.
     */
    public Context getContext() {
        return appContext;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Plays sound and vibration for incoming messages; screens that must stay quiet disable it
     * while they are shown.
     */
    public synchronized MessageNotifier getNotifier() {
        if (notifier == null) {
            notifier = new MessageNotifier(appContext);
        }
        return notifier;
    }

    /**
     * The RoomCategory value of the screen the user is in, sent along with friend requests.
     */
    public int getRoomCategory() {
        return roomCategory;
    }

    public void setRoomCategory(int category) {
        roomCategory = category;
    }

    /**
     * User ids whose profile should be opened; chat views emit, the app subscribes and opens the
     * profile screen.
     */
    public PublishSubject<String> getProfileRequests() {
        return profileRequests;
    }
}
