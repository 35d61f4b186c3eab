package com.hyphenate.easeui;

import android.app.Activity;

import com.hyphenate.easeui.message.AvatarStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The account side of the chat UI: the logged-in user's id (kept by EaseUI), the avatar style of
 * the rows, the speaker setting for voice notes, the chat screens that are open, and the way a
 * row asks to open a user's profile (through EaseUI's profile requests).
 */
public class EaseAccountManager {

    private static final EaseAccountManager INSTANCE = new EaseAccountManager();

    /**
     * Whether voice notes play through the loudspeaker (true) or the earpiece.
     */
    public interface SettingsProvider {
        boolean isSpeakerOpened();
    }

    /**
     * Opens a user's profile; the app subscribes to EaseUI.getProfileRequests() and shows it.
     */
    public static class UserActions {
        public void onUserClick(String userId) {
            EaseUI.getInstance().getProfileRequests().onNext(userId);
        }

        public void onUserClick(Long userId) {
            onUserClick(String.valueOf(userId));
        }

        public void openProfile(String userId) {
            onUserClick(userId);
        }
    }

    private AvatarStyle avatarStyle;
    private boolean speakerOpened = true;
    private final SettingsProvider settingsProvider = new SettingsProvider() {
        @Override
        public boolean isSpeakerOpened() {
            return speakerOpened;
        }
    };
    private final UserActions userActions = new UserActions();
    private final List<Activity> activities = new ArrayList<>();

    private EaseAccountManager() {
    }

    public static EaseAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The logged-in user's id as EaseUI.init was given it ("" before login).
     */
    public String getCurrentUserId() {
        return EaseUI.getInstance().getCurrentUserId();
    }

    public String getUserId() {
        return getCurrentUserId();
    }

    public String getLoginUserId() {
        return getCurrentUserId();
    }

    /**
     * The account key of the chat database, which is the user's id.
     */
    public String getAccount() {
        return getCurrentUserId();
    }

    public String getToken() {
        return getCurrentUserId();
    }

    /**
     * Null until a style is set; rows then keep their avatar view's own look.
     */
    public AvatarStyle getAvatarStyle() {
        return avatarStyle;
    }

    public void setAvatarStyle(AvatarStyle avatarStyle) {
        this.avatarStyle = avatarStyle;
    }

    public void setSpeakerOpened(boolean speakerOpened) {
        this.speakerOpened = speakerOpened;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public UserActions getUserClickHandler() {
        return userActions;
    }

    public UserActions getUserProvider() {
        return userActions;
    }

    public synchronized void pushActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The chat screen shown last, or null when none is open.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }
}
