/*
 * Reacts to system broadcasts about connectivity, device unlock and screen off by updating
 * heartbeat and connection state. onReceive only queues a BroadcastTask on one lazily created
 * background thread, so broadcasts are handled one at a time, in arrival order, off the receiving
 * thread. The task dispatches by action. A connected network calls cancelRestart on the login
 * manager, may invalidate a VALID connection state, triggers a heartbeat and uploads pingbacks. A
 * lost network marks both heartbeat and connection state as disconnected. The static wasConnected
 * flag is the only state carried from one broadcast to the next.
 */
package com.iqiyi.hcim.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.iqiyi.hcim.client.HeartbeatManager;
import com.iqiyi.hcim.client.LoginManager;
import com.iqiyi.hcim.connection.HeartbeatState;
import com.iqiyi.hcim.connection.PingbackStore;
import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.service.state.ConnState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Starts false and becomes true on the first broadcast that carries non-null network info; it
     * is only ever assigned true here, so every later connected broadcast counts as a reconnect.
     */
    private static boolean wasConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("BroadcastCenter onReceive: " + intent.getAction());
        // The context and intent are captured in the task, so the handler runs after onReceive has
        // already returned.
        getExecutor().execute(new BroadcastTask(context, intent));
    }

    private static class BroadcastTask implements Runnable {

        private Context context;
        private Intent intent;

        private BroadcastTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // A null intent or empty action is ignored, and actions other than the three below
            // fall through the switch with no effect.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                Logger.debug("ProcessBroadcastTask run: " + intent.getAction());
                switch (intent.getAction()) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        handleConnectivityChange(context);
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        handleUserPresent(context);
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        handleScreenOff();
                        break;
                }
            }
        }
    }

    private static void handleConnectivityChange(Context context) {
        try {
            //noinspection ConstantConditions
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service is treated like having no active network, so both
            // lead to handleNetworkLost.
            NetworkInfo info = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
            if (info == null) {
                QuillHelper.log("Broadcast connChanged, info == null");
                handleNetworkLost();
            } else {
                // The old value is read before the flag is set, so the first connected broadcast
                // leaves the connection state alone. Only a later one turns VALID (6001) into
                // INVALID (6002).
                boolean wasConnectedTemp = wasConnected;
                wasConnected = true;
                QuillHelper.log("Broadcast connChanged: " + info);
                if (info.isConnected()) {
                    LoginManager.INSTANCE.cancelRestart();
                    if (wasConnectedTemp) {
                        ConnState.INSTANCE.invalidateIfValid();
                    }
                    HeartbeatManager.INSTANCE.triggerHeartbeat();
                    PingbackStore.INSTANCE.batchUpload();
                } else {
                    handleNetworkLost();
                }
            }
        } catch (Throwable t) {
            Logger.warn("BroadcastCenter onConnectivityChanged, " +
                    t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * On unlock, network availability decides whether the heartbeat state gets the
     * foreground-unlock or the background-unlock event.
     */
    private static void handleUserPresent(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            LoginManager.INSTANCE.cancelRestart();
            HeartbeatState.onForegroundUnlock();
        } else {
            HeartbeatState.onBackgroundUnlock();
        }
    }

    private static void handleNetworkLost() {
        HeartbeatState.onNetworkDisconnected();
        ConnState.INSTANCE.onNetworkDisconnected();
    }

    private static void handleScreenOff() {
        HeartbeatState.onScreenOff();
    }

    private ExecutorService getExecutor() {
        return ExecutorHolder.executor;
    }

    /**
     * Holder class: the executor is built on the first getExecutor call, and JVM class
     * initialization makes that creation happen once even under concurrent receives.
     */
    private static class ExecutorHolder {
        static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "BroadcastCenter-single");
            }
        });
    }
}
