package com.iqiyi.passportsdk.internal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.api.IUserInfoSource;
import com.iqiyi.passportsdk.model.AppContextHolder;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the current user of the main process. Readers that walk the user's lists take
 * getReadLock(); updates take the write lock, save the user to the store and broadcast
 * ACTION_CURRENT_USER_CHANGED locally (UserTrackerHolder listens for it).
 */
public class UserInfoHolder {
    public static final String ACTION_CURRENT_USER_CHANGED = "com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED";
    public static final String EXTRA_NEW_USER = "com.iqiyi.passportsdk.EXTRA_NEW_USER";
    public static final String EXTRA_LAST_USER = "com.iqiyi.passportsdk.EXTRA_LAST_USER";

    private static final UserInfoHolder INSTANCE = new UserInfoHolder();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private IUserInfoSource userInfoStore;
    private UserInfo userInfo;

    private UserInfoHolder() {
    }

    public static UserInfoHolder getInstance() {
        return INSTANCE;
    }

    public ReentrantReadWriteLock.ReadLock getReadLock() {
        return lock.readLock();
    }

    /**
     * Installs the store and loads the user it saved, if any.
     */
    public void setUserInfoStore(IUserInfoSource store) {
        lock.writeLock().lock();
        try {
            userInfoStore = store;
            if (store != null) {
                UserInfo saved = store.getUserInfo();
                if (saved != null) {
                    userInfo = saved;
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Never null: a logged-out user until one is set.
     */
    public UserInfo getUserInfo() {
        lock.readLock().lock();
        try {
            if (userInfo != null) {
                return userInfo;
            }
        } finally {
            lock.readLock().unlock();
        }
        lock.writeLock().lock();
        try {
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            return userInfo;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Replaces the current user and saves it. notifyChange is true for a fresh login or logout;
     * a plain refresh of the same session (false) is saved without a change broadcast.
     */
    public void updateUserInfo(UserInfo newUser, boolean notifyChange) {
        UserInfo lastUser;
        lock.writeLock().lock();
        try {
            lastUser = userInfo;
            userInfo = newUser;
            if (userInfoStore != null) {
                userInfoStore.saveUserInfo(newUser);
            }
        } finally {
            lock.writeLock().unlock();
        }
        if (notifyChange) {
            Context context = AppContextHolder.appContext;
            if (context != null) {
                Intent intent = new Intent(ACTION_CURRENT_USER_CHANGED);
                intent.putExtra(EXTRA_NEW_USER, newUser);
                intent.putExtra(EXTRA_LAST_USER, lastUser);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
