/*
 * Schedules the client's periodic heartbeat and the extra jobs that ride on it, as a singleton
 * that registers itself as the HeartbeatState listener when it is constructed. startPingTask picks
 * one of two loops from the connection config: a fixed-rate stable loop, or a dynamic loop whose
 * period follows the current HeartbeatState interval and is rebuilt by rescheduleHeartbeat
 * whenever that interval changes. Each tick calls sendHeartbeat, which advances the state and
 * records the time, then runPeriodicChecks, which uses the global ping count to pick jobs.
 * Executors are created lazily and kept, and a loop's future is cancelled before it is replaced.
 */
package com.iqiyi.hcim.client;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.iqiyi.hcim.connection.HeartbeatState;
import com.iqiyi.hcim.connection.PingbackStore;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public enum HeartbeatManager implements HeartbeatState.StateListener {
    INSTANCE;

    /**
     * Created on the first startDynamicHeartbeat and reused; rescheduleHeartbeat schedules nothing
     * until both this and heartbeatTask exist.
     */
    private ScheduledExecutorService dynamicExecutor;
    private ExecutorService        instantExecutor;
    private ScheduledExecutorService stableExecutor;

    /**
     * Current dynamic schedule, cancelled before each replacement so that only one dynamic
     * schedule is active at a time.
     */
    private ScheduledFuture<?> heartbeatFuture;
    private ScheduledFuture<?> stableFuture;
    private Runnable           heartbeatTask;
    /**
     * Interval in seconds that the dynamic schedule was built with; the task compares it with the
     * live state on each tick to detect a change.
     */
    private long heartbeatInterval;

    /**
     * Set by the modulo checks and cleared in the same call once their job has run.
     */
    private boolean timeSyncPending;
    private boolean connCheckPending;

    HeartbeatManager() {
        // Registering here means state changes reach onStateChanged from the first use of the
        // enum, even before any loop is started.
        HeartbeatState.setStateListener(this);
    }

    public void triggerHeartbeat() {
        // Sends one ping on a cached pool, apart from the scheduled loops.
        getInstantExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HeartbeatState.sendPing();
            }
        });
    }

    public void sendHeartbeat(Context context) {
        try {
            // If tick throws, the heartbeat time is not saved; the error is logged so a scheduled
            // caller keeps running.
            HeartbeatState.getState().tick();
            ContextUtils.saveHeartbeatTime(context, SystemClock.elapsedRealtime());
        } catch (Throwable e) {
            Logger.error("HCPing sendHeartbeat", e);
        }
    }

    public void startPingTask() {
        try {
            Context context = ImSdk.INSTANCE.getAppContext();
            // Returns without scheduling when the stored ping time is under two seconds old; a
            // failure in this check is only logged and scheduling continues.
            if (isHeartbeatRecent(context)) {
                Logger.debug("HCPing startPingTask, crazy daemon...");
                return;
            }
            ContextUtils.savePingTaskTime(context, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            Logger.error("HCPing startPingTask", e);
        }

        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        String resource = config.getResource();
        String business = config.getBusiness();
        // An empty resource gives a stable loop every 5 s after 5 s, business "cola" gives a
        // stable loop every 20 s after 20 s, and anything else gives the dynamic loop starting
        // after 5 s.
        if ("".equals(resource)) {
            startStableHeartbeat(5, 5);
        } else if ("cola".equals(business)) {
            startStableHeartbeat(20, 20);
        } else {
            startDynamicHeartbeat(5);
        }
    }

    private void startStableHeartbeat(long initialDelay, long interval) {
        if (stableExecutor == null) {
            Logger.debug("HCPing startDynamicHeartbeatThread, new executor.");
            stableExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "stable-heartbeat");
                }
            });
        }

        Runnable stableTask = new Runnable() {
            @Override
            public void run() {
                Context context = ImSdk.INSTANCE.getAppContext();
                sendHeartbeat(context);
                runPeriodicChecks();
            }
        };

        if (stableFuture != null) {
            // cancel(false) lets a tick already running finish, then the new schedule takes over.
            stableFuture.cancel(false);
        }
        stableFuture = stableExecutor.scheduleAtFixedRate(stableTask, initialDelay, interval, TimeUnit.SECONDS);
    }

    @Override
    public void onStateChanged(HeartbeatState newState) {
        // Only the dynamic loop follows state changes; delay 0 runs the first tick at once, and a
        // nonpositive interval leaves the old schedule in place.
        rescheduleHeartbeat(0, newState.getInterval());
    }

    // Runs extra jobs on every n-th ping, based on the global ping counter.
    private void runPeriodicChecks() {
        Context context = ImSdk.INSTANCE.getAppContext();
        // Example: count 55 uploads pingbacks and syncs time; count 437 (19 × 23) wakes services
        // and checks the connection; count 0 runs all four.
        int pingCount = HeartbeatState.getPingCount();

        if (pingCount % 5 == 0) {
            PingbackStore.INSTANCE.batchUpload();
        }
        if (pingCount % 11 == 0) {
            timeSyncPending = true;
        }
        if (pingCount % 19 == 0) {
            wakeUpPartnerServices(context);
        }
        if (pingCount % 23 == 0) {
            connCheckPending = true;
        }

        // If syncTime throws, its flag stays set and the exception leaves this method, so the
        // connection check is skipped for this tick.
        if (timeSyncPending) {
            TimeUtils.syncTime(context);
            timeSyncPending = false;
        }
        if (connCheckPending) {
            checkConnDuration(context);
            connCheckPending = false;
        }
    }

    /**
     * For each listed package that is installed but not running, starts a service bound to that
     * package; a failed start is logged and the loop moves on.
     */
    public void wakeUpPartnerServices(Context context) {
        List<String> packages = new ArrayList<>();
        packages.add("");
        packages.add("");
        packages.add("");

        for (String pkg : packages) {
            if (NetworkUtils.isPackageInstalled(context, pkg)
                    && !NetworkUtils.isPackageRunning(context, pkg))
            {
                try {
                    Intent intent = new Intent("");
                    intent.setPackage(pkg);
                    context.startService(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    private void checkConnDuration(Context context) {
        // The connection age is checked only while the app is not in the foreground.
        if (NetworkUtils.isRunningForeground(context)) {
            Logger.debug("HCPing checkConnDuration, isRunningForeground, return.");
            return;
        }
        long lastSaved = ContextUtils.getConnectTime(context);
        long delta = SystemClock.elapsedRealtime() - lastSaved;
        // Reconnects when the stored connect time is a day or more old, or lies ahead of
        // elapsedRealtime. Example: a delta of 86,400,000 ms reconnects; 86,399,999 does not.
        if (delta < 0 || delta >= TimeUnit.DAYS.toMillis(1)) {
            Logger.debug("HCPing checkConnDuration, will reconnect.");
            // Disconnect first, then restart login asynchronously, so the new session does not
            // overlap the old connection.
            ImConnector.INSTANCE.disconnect();
            LoginManager.INSTANCE.asyncRestart();
        }
    }

    // True if the stored ping time lies less than two seconds in the past.
    private boolean isHeartbeatRecent(Context ctx) {
        long lastSaved = ContextUtils.getLastPingTime(ctx);
        long delta = SystemClock.elapsedRealtime() - lastSaved;
        // A negative delta, from a stored value ahead of the current clock, counts as not recent.
        // Example: 1500 ms is true, 2000 ms is false.
        return delta < TimeUnit.SECONDS.toMillis(2) && delta >= 0;
    }

    private ExecutorService getInstantExecutor() {
        if (instantExecutor == null) {
            Logger.debug("HCPing getInstantHeartbeatExecutor, new executor.");
            instantExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "Heartbeat-single");
                }
            });
        }
        return instantExecutor;
    }

    private void startDynamicHeartbeat(long initialDelay) {
        if (dynamicExecutor == null) {
            Logger.debug("HCPing startDynamicHeartbeatThread, new executor.");
            dynamicExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "dynamic-heartbeat");
                }
            });
        }

        // Captures the interval this schedule uses; the task compares it with the live state on
        // each tick.
        heartbeatInterval = HeartbeatState.getState().getInterval();
        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                // The catch keeps exceptions inside the task, because an exception escaping a
                // scheduleAtFixedRate task stops all its later runs.
                try {
                    HeartbeatState state = HeartbeatState.getState();
                    // On a change, the tick reschedules at once with delay 0 and skips this ping;
                    // the first run of the new schedule sends it.
                    if (heartbeatInterval != state.getInterval()) {
                        heartbeatInterval = state.getInterval();
                        rescheduleHeartbeat(0, state.getInterval());
                        return;
                    }
                    Context context = ImSdk.INSTANCE.getAppContext();
                    sendHeartbeat(context);
                    runPeriodicChecks();
                } catch (Exception e) {
                    Logger.error("HCPing startHeartbeatLoop", e);
                }
            }
        };

        rescheduleHeartbeat(initialDelay, heartbeatInterval);
    }

    private void rescheduleHeartbeat(long delay, long interval) {
        // A nonpositive interval is ignored because scheduleAtFixedRate rejects it; the existing
        // schedule keeps running.
        if (interval <= 0) {
            return;
        }
        if (heartbeatFuture != null) {
            heartbeatFuture.cancel(false);
        }
        // Before startDynamicHeartbeat has run, a call here cancels nothing and schedules nothing.
        if (dynamicExecutor != null && heartbeatTask != null) {
            heartbeatFuture = dynamicExecutor.scheduleAtFixedRate(heartbeatTask, delay, interval, TimeUnit.SECONDS);
        }
    }
}
