/*
 * Delivers current-user changes, as a new and a last UserInfo, to one bound UserListener. Tracking
 * starts in the constructor. In the main process it listens for a local broadcast that carries
 * both users as extras. In other processes it binds UserTrackerService and registers a remote
 * callback, whose updates are posted through PBUtils.mainHandler. Both paths end in onUserChanged.
 * The registered flag makes starting and unregister idempotent, and unregister releases whichever
 * receiver or binding was set up.
 */
package com.iqiyi.passportsdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.internal.ipc.IUserTracker;
import com.iqiyi.passportsdk.internal.ipc.IUserTrackerCb;
import com.iqiyi.passportsdk.internal.ipc.UserTrackerService;
import com.iqiyi.passportsdk.model.UserInfo;
import org.velreren.video.module.session.listener.UserEventManager;

public class UserTrackerHolder implements UserEventManager.Registration {

    private boolean registered = false;

    private UserEventManager.UserListener listener;

    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;

    private IUserTracker userTracker;
    private ServiceConnection serviceConnection;

    /**
     * The service calls this stub on a binder thread; posting through PBUtils.mainHandler moves
     * the listener call off that thread, as LocalBroadcastManager already does for the receiver
     * path.
     */
    private IUserTrackerCb.UserTrackerCbStub trackerCallback = new IUserTrackerCb.UserTrackerCbStub() {
        @Override
        public void onUserUpdated(final UserInfo newUser, final UserInfo lastUser) throws RemoteException {
            PBUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUserChanged(newUser, lastUser);
                }
            });
        }
    };

    public UserTrackerHolder() {
        startTracking();
    }

    @Override
    public void bindListener(UserEventManager.UserListener listener) {
        // Replaces any earlier listener, so only the latest one is notified. Tracking starts in
        // the constructor, so changes that arrive before a listener is bound are dropped in
        // onUserChanged.
        this.listener = listener;
    }

    protected void onUserChanged(UserInfo newUser, UserInfo lastUser) {
        if (listener != null) {
            listener.onUserInfoChanged(newUser, lastUser);
        }
    }

    private void startTracking() {
        if (registered) {
            return;
        }
        // The same process check runs in unregister, so cleanup undoes exactly the path chosen
        // here.
        if (PassportClient.isMainProcess()) {
            registerReceiver();
        } else {
            bindTracker();
        }
        // This is set even if bindService threw in bindTracker, because that exception is caught
        // and only logged there.
        registered = true;
    }

    @Override
    public void unregister() {
        if (!registered) {
            return;
        }
        if (PassportClient.isMainProcess()) {
            localBroadcastManager.unregisterReceiver(receiver);
        } else {
            unbindTracker();
        }
        registered = false;
    }

    private void registerReceiver() {
        receiver = new CurrentUserReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(PassportClient.getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED");
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private void bindTracker() {
        Intent intent = new Intent(PassportClient.getContext(), UserTrackerService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The callback is registered only once the binder arrives. If registerCallback
                // throws a RemoteException, it is logged and no updates will arrive.
                userTracker = IUserTracker.UserTrackerStub.asInterface(service);
                try {
                    userTracker.registerCallback(trackerCallback);
                } catch (RemoteException e) {
                    Logger.logFormat("UserTracker", "iUserTracker.startTracking:%s", e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The proxy is cleared first, so unbindTracker skips the remote unregisterCallback
                // and only unbinds. After this, registered is false and tracking does not restart
                // by itself.
                userTracker = null;
                unregister();
            }
        };
        try {
            PassportClient.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.logFormat("UserTracker", "bindService:%s", e.getMessage());
        }
    }

    private void unbindTracker() {
        // This is null if the service never connected or has already disconnected.
        if (userTracker != null) {
            try {
                userTracker.unregisterCallback(trackerCallback);
            } catch (RemoteException e) {
                Logger.logFormat("UserTracker", "iUserTracker.stopTracking:%s", e.getMessage());
            }
        }
        if (serviceConnection != null) {
            PassportClient.getContext().unbindService(serviceConnection);
        }
    }

    // Receives current-user changes broadcast locally in the main process
    private class CurrentUserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED".equals(intent.getAction())) {
                // Either extra may be missing, and then null is passed to the listener as is.
                UserInfo newUser = intent.getParcelableExtra("com.iqiyi.passportsdk.EXTRA_NEW_USER");
                UserInfo lastUser = intent.getParcelableExtra("com.iqiyi.passportsdk.EXTRA_LAST_USER");
                onUserChanged(newUser, lastUser);
            }
        }
    }
}
