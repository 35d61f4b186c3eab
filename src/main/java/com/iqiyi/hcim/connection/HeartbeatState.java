/*
 * Drives the heartbeat as a state machine. Each constant's onTick sends one ping and may switch
 * state, and getInterval gives the delay in seconds before the next tick. All states share static
 * counters, the current state and one lock. tick runs under that lock. Lifecycle events (network
 * loss, unlocks, screen off, messages, login) are posted to a single-thread executor, so they
 * apply in posting order, each under the same lock. Every change of state resets the counters and
 * notifies the listener, and a failed ping can also start a reconnect or a relogin.
 */
package com.iqiyi.hcim.connection;

import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.client.LoginManager;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.service.state.ConnState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 五种状态
 * ACTIVE       用户在使用app, 此时发ping, 间隔3min
 * SEC_ACTIVE   app进入后台(或息屏) 发ping间隔3min
 * EXPLORE      探测模式, 发ping, 以间隔为3min起步, 每次成功增加3min(超过20min则回落到19min), 如果ping失败次数达到5次或间隔超过20min跳入STABLE模式
 * STABLE       稳定模式, 发ping, 在EXPLORE探测的时间上-10秒(有可能探测失败, 正常停留在上一个成功的位置), 此状态下持续5次失败跳入EXPLORE模式
 * IDLE         网络断开后的状态, 登录成功或解锁后跳入其他状态
 */
public enum HeartbeatState {
    /**
     * Pings at the base interval and never leaves this state by itself; only the event methods
     * move it.
     */
    ACTIVE {
        @Override
        public void onTick() {
            sendPing();
        }
    },
    SEC_ACTIVE {
        @Override
        public void onTick() {
            // Only successes are counted and failures do not clear the tally, so the third success
            // in this state moves to EXPLORE however many failures came in between.
            final boolean success = sendPing();
            if (success) {
                secActiveCount++;
            }

            if (secActiveCount >= 3) {
                updateState(EXPLORE);
            }
        }
    },
    EXPLORE {
        @Override
        public long getInterval() {
            return currentInterval;
        }

        @Override
        public void onTick() {
            boolean gotoStable = false;
            final boolean success = sendPing();
            if (success) {
                // Each success lengthens the next wait by 180 s: 180, 360, 540 and so on.
                currentInterval += exploreStep;
            } else {
                // Failures accumulate across successes, since nothing in this state clears the
                // count; the fifth one ends probing.
                exploreCount++;
            }

            // 失败5次进入稳定模式
            if (exploreCount >= 5) {
                gotoStable = true;
            }

            // 若探测到20min, 则下降1min
            if (currentInterval > TimeUnit.MINUTES.toSeconds(20)) {
                currentInterval = TimeUnit.MINUTES.toSeconds(19);
                gotoStable = true;
            }

            // 进入稳定模式, 间隔为探测结果减10秒
            if (gotoStable) {
                // Must be set before updateState, whose counter reset puts currentInterval back to
                // 180; stableDelay itself is not reset. Five failures while at 540 s, for example,
                // give a stable delay of 530.
                stableDelay = currentInterval - 10;
                updateState(STABLE);
            }
        }
    },
    STABLE {
        @Override
        public long getInterval() {
            return stableDelay;
        }

        @Override
        public void onTick() {
            final boolean success = sendPing();
            if (success) {
                // Only consecutive failures count, because a success clears the tally.
                stableCount = 0;
            } else {
                stableCount++;
            }

            // 连续5次失败则重新探测
            if (stableCount >= 5) {
                // Probing restarts from 180 s, since updateState resets currentInterval.
                updateState(EXPLORE);
            }
        }
    },
    /**
     * Keeps pinging at the base interval, so a failure can still start a reconnect or a relogin;
     * it leaves this state through onLoginSuccess or an unlock event.
     */
    IDLE {
        @Override
        public void onTick() {
            sendPing();
        }
    };

    /**
     * Called through tick, which holds the lock; the bodies change the shared statics without
     * locking of their own.
     */
    abstract void onTick();
    //base tick interval
    private static final long baseInterval = TimeUnit.MINUTES.toSeconds(3);
    /**
     * toSeconds on a seconds value returns it unchanged, so the step is 180 s, the same as
     * baseInterval.
     */
    private static final long exploreStep = TimeUnit.SECONDS.toSeconds(180);

    public interface StateListener {
        void onStateChanged(HeartbeatState state);
    }

    private static ExecutorService executor;
    private static StateListener listener;

    /**
     * Total pings sent; resetCounters leaves it alone, so it only grows.
     */
    private static int pingCount = 0;
    private static int secActiveCount = 0;
    private static int exploreCount = 0;
    private static int stableCount = 0;

    //seconds
    private static long currentInterval = baseInterval;
    /**
     * Set only when EXPLORE hands over to STABLE, and 0 until then.
     */
    private static long stableDelay;

    /**
     * Guards the state and the counters for tick and for every posted event.
     */
    private static final Object lock = new Object();

    //default
    private static HeartbeatState state = ACTIVE;

    /**
     * Running onTick under the lock keeps a tick and a posted event from interleaving.
     */
    public void tick() {
        synchronized (lock) {
            onTick();
        }
    }

    /**
     * 180 s for ACTIVE, SEC_ACTIVE and IDLE; EXPLORE and STABLE override it.
     */
    public long getInterval() {
        return baseInterval;
    }

    public static HeartbeatState getState() {
        return state;
    }

    public static void setStateListener(StateListener stateListener) {
        listener = stateListener;
    }

    /**
     * Any state goes to IDLE. If the state is already IDLE, updateState does nothing and the
     * counters are kept.
     */
    public static void onNetworkDisconnected() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.d("HeartbeatState onNetworkDisconnected.");
                    updateState(IDLE);
                }
            }
        });
    }

    /**
     * Every state except ACTIVE jumps straight to ACTIVE.
     */
    public static void onForegroundUnlock() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.d("HeartbeatState onForegroundUnlock.");
                    switch (state) {
                        case SEC_ACTIVE:
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            updateState(ACTIVE);
                            break;
                        case ACTIVE:
                        default:
                            return;
                    }
                }
            }
        });
    }

    /**
     * SEC_ACTIVE goes up to ACTIVE, EXPLORE, STABLE and IDLE fall back to SEC_ACTIVE, and ACTIVE
     * is left as it is.
     */
    public static void onBackgroundUnlock() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.d("HeartbeatState onBackgroundUnlock.");
                    switch (state) {
                        case SEC_ACTIVE:
                            updateState(ACTIVE);
                            break;
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                            updateState(SEC_ACTIVE);
                            break;
                        case ACTIVE:
                        default:
                            return;
                    }
                }
            }
        });
    }

    /**
     * Only ACTIVE reacts, dropping to SEC_ACTIVE.
     */
    public static void onScreenOff() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.d("HeartbeatState onScreenOff.");
                    switch (state) {
                        case ACTIVE:
                            updateState(SEC_ACTIVE);
                            break;
                        case SEC_ACTIVE:
                        case EXPLORE:
                        case STABLE:
                        case IDLE:
                        default:
                            return;
                    }
                }
            }
        });
    }

    public static void onMessageReceived() {
        // A check without the lock avoids posting a task when no change can follow; the switch
        // checks again under the lock because the state may have moved since.
        if (!EXPLORE.equals(state) && !STABLE.equals(state)) {
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.d("HeartbeatState onMessageReceived.");
                    switch (state) {
                        case EXPLORE:
                        case STABLE:
                            updateState(SEC_ACTIVE);
                            break;
                        case ACTIVE:
                        case SEC_ACTIVE:
                        case IDLE:
                        default:
                            return;
                    }
                }
            }
        });
    }

    public static void onLoginSuccess() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.d("HeartbeatState onLoginSuccess.");
                    switch (state) {
                        case IDLE:
                            activate();
                            break;
                        case ACTIVE:
                        case SEC_ACTIVE:
                        case EXPLORE:
                        case STABLE:
                        default:
                            return;
                    }
                }
            }

            // From IDLE the next state depends on whether the app is active: ACTIVE if so,
            // SEC_ACTIVE otherwise. All other states ignore a login.
            private void activate() {
                boolean active = NetworkUtils.isAppActive(ImSdk.INSTANCE.getAppContext());
                if (active) {
                    updateState(ACTIVE);
                } else {
                    updateState(SEC_ACTIVE);
                }
            }
        });
    }

    /**
     * Success depends on the connection state. In 6000 the ping counts as sent unless
     * always-keep-alive is on and sendHeartbeat fails. In 6001 a real ping goes out when the
     * cached state is also 6001; otherwise the 6000 rule applies. Any other state counts as a
     * failure.
     */
    public static boolean sendPing() {
        final int connState = ConnState.getInstance().currentState();
        // The pre-increment inside the log arguments advances pingCount on every call, so the
        // first ping logs as 1.
        QuillHelper.log(String.format("Ping send, @%s, [%s][%s](%s)",
                Thread.currentThread().getName(), ConnState.stateName(connState), state, ++pingCount));

        boolean ret = false;

        switch (connState) {
            case 6000:
                if (ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive() &&
                        !ImConnector.INSTANCE.sendHeartbeat()) {
                    break;
                }
                ret = true;
                break;
            case 6001:
                if (ConnState.getInstance().getCachedState() == 6001) {
                    ret = ImConnector.INSTANCE.ping();
                } else {
                    if (ImSdk.INSTANCE.getConfig().isAlwaysKeepAlive() &&
                            !ImConnector.INSTANCE.sendHeartbeat()) {
                        break;
                    }
                    ret = true;
                }
                break;
        }

        // The outcome is reported to ConnState, whichever state asked for the ping.
        if (ret) {
            handlePingSuccess();
        } else {
            handlePingFailure();
        }

        return ret;
    }

    private static void handlePingFailure() {
        // The failure is recorded first, so the isInit and isInvalid checks below see the state
        // after it; both may fire in one call.
        ConnState.getInstance().onPingFailure();
        if (ConnState.getInstance().isInit()) {
            // 尝试去连接
            ImConnector.INSTANCE.connectSocket();
        }

        if (ConnState.getInstance().isInvalid()) {
            // 连接无效时异步重启登录
            LoginManager.getInstance().asyncRestart();
        }
    }

    private static void handlePingSuccess() {
        ConnState.getInstance().onPingSuccess();
    }

    private static void resetCounters() {
        // currentInterval goes back to 180 s; pingCount and stableDelay are kept.
        currentInterval = baseInterval;
        secActiveCount = 0;
        exploreCount = 0;
        stableCount = 0;
    }

    private static void updateState(HeartbeatState newState) {
        // A call with the current state does nothing, so the counters survive, for example, a
        // second onNetworkDisconnected. Every caller in this enum holds the lock, so the listener
        // runs under it on the caller's thread.
        if (state != newState) {
            Logger.d("HeartbeatState updateState: " + newState);
            resetCounters();
            state = newState;
            // Copying the listener to a local means a concurrent setStateListener(null) cannot
            // clear it between the null check and the call.
            StateListener stateListener = listener;
            if (stateListener != null) {
                stateListener.onStateChanged(newState);
            }
        }
    }

    /**
     * Created on first use, and synchronized on the class so only one is made; its single thread
     * runs posted events in posting order.
     */
    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "HeartbeatState-single");
                }
            });
        }
        return executor;
    }

    public static int getPingCount() {
        return pingCount;
    }

}
