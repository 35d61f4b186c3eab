/*
 * Binds two paths together: bound clients add and remove cross-process callbacks through the stub,
 * and a local receiver registered in onCreate relays each user-change intent to every registered
 * callback. The RemoteCallbackList is shared between the binder threads and the receiver and does
 * its own locking. onDestroy unregisters the receiver before killing the list.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.internal.UserInfoHolder;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Runs in the main process; other processes bind to it (UserTrackerHolder) and hear every
 * change of the current user that UserInfoHolder broadcasts there.
 */
public class UserTrackerService extends Service {
    private final RemoteCallbackList<IUserTrackerCb> callbacks = new RemoteCallbackList<>();

    private final BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserInfo newUser = intent.getParcelableExtra(UserInfoHolder.EXTRA_NEW_USER);
            UserInfo lastUser = intent.getParcelableExtra(UserInfoHolder.EXTRA_LAST_USER);
            // beginBroadcast snapshots the registered callbacks and must be paired with
            // finishBroadcast. The finally keeps that pairing even when a callback throws an
            // unchecked exception; an unpaired begin makes the next beginBroadcast throw
            // IllegalStateException.
            int count = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        // The last user goes first and the new user second, the reverse of the
                        // order the extras are read above.
                        callbacks.getBroadcastItem(i).onUserUpdated(lastUser, newUser);
                    } catch (RemoteException ignored) {
                        // The other process died; RemoteCallbackList drops it.
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    };

    private final IUserTracker.UserTrackerStub binder = new IUserTracker.UserTrackerStub() {
        @Override
        public void registerCallback(IUserTrackerCb callback) {
            // A null callback is ignored instead of being handed to the list.
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IUserTrackerCb callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(userChangedReceiver,
                new IntentFilter(UserInfoHolder.ACTION_CURRENT_USER_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userChangedReceiver);
        // kill unregisters every callback, and any later register call returns false, so a client
        // binding after destroy is not tracked.
        callbacks.kill();
        super.onDestroy();
    }
}
