/*
 * Tracks the login and connection state of the IM client as one of four integer codes: 6000 INIT,
 * 6001 VALID, 6002 INVALID and 6003 READY. The state is persisted through ContextUtils on the
 * context given to init, and readState reads that stored value each time; cachedState is only a
 * copy made by writeState. The lifecycle methods move the state: login success and
 * already-logged-in set VALID, logout and incorrect login reset to INIT. Timeouts, ping failures,
 * network loss and socket errors push a VALID state to INVALID. Most transitions also send an app
 * broadcast, and login success, incorrect login and logout notify the optional listener.
 */
package com.iqiyi.hcim.service.state;

import android.content.Context;
import android.os.SystemClock;

import com.iqiyi.hcim.client.MessageReceiver;
import com.iqiyi.hcim.client.MessageSender;
import com.iqiyi.hcim.connection.HeartbeatState;
import com.iqiyi.hcim.connection.PingBackManager;
import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.GlobalDefaults;
import com.iqiyi.hcim.entity.LoginInfo;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.EventBroadcaster;
import com.iqiyi.hcim.utils.IdUtil;

public enum ConnState {

    INSTANCE;

    // state codes: 6000 INIT, 6001 VALID, 6002 INVALID, 6003 READY
    private int cachedState = 6000;

    private Context context;
    private ConnStateListener listener;

    /**
     * The first non-null context wins and later calls are ignored. A call with null leaves the
     * slot empty, so a later call can still set it.
     */
    public static void init(Context context) {
        ConnState state = ConnState.INSTANCE;
        if (state.context == null) {
            state.context = context;
        }
    }

    public static ConnState getInstance() {
        return ConnState.INSTANCE;
    }

    /**
     * Unknown codes come back as their decimal text, for example 42 gives "42".
     */
    public static String stateName(int state) {
        switch (state) {
            case 6000:
                return "INIT";
            case 6001:
                return "VALID";
            case 6002:
                return "INVALID";
            case 6003:
                return "READY";
            default:
                return "" + state;
        }
    }

    /**
     * Before init this always reports INIT, whatever writeState has stored in the cache.
     */
    public int readState() {
        if (context == null) {
            return 6000;
        } else {
            return ContextUtils.readConnState(context);
        }
    }

    /**
     * Without a context only the cache changes: after writeState(6001) before init, getCachedState
     * returns 6001 but readState still returns 6000.
     */
    public void writeState(int state) {
        if (context != null) {
            ContextUtils.writeConnState(context, state);
        }
        cachedState = state;
    }

    public int getCachedState() {
        return cachedState;
    }

    public void setListener(ConnStateListener listener) {
        this.listener = listener;
    }

    public boolean isInit() {
        return readState() == 6000;
    }

    public boolean isValid() {
        return readState() == 6001;
    }

    public boolean isInvalid() {
        return readState() == 6002;
    }

    /**
     * True for any code other than the three named ones, so 6003 and any unknown value both count
     * as ready.
     */
    public boolean isReady() {
        int state = readState();
        return state != 6000
                && state != 6001
                && state != 6002;
    }

    public void invalidateIfValid() {
        if (currentState() == 6001) {
            writeState(6002);
        }
    }

    public int currentState() {
        return readState();
    }

    /**
     * Requires non-null loginInfo and deviceInfo, since both are dereferenced. The state becomes
     * VALID only after the defaults, the stored data, pingback, receiver, sender and heartbeat are
     * set up, so the broadcast and listener both see a ready session.
     */
    public void onLoginSuccess(LoginInfo loginInfo, DeviceInfo deviceInfo) {
        QuillHelper.log("ConnState onLoginSuccess");
        String account = loginInfo.getAccount();

        // init defaults
        GlobalDefaults.account = account;
        GlobalDefaults.userId = IdUtil.parseId(account);

        // save context info
        ContextUtils.saveAccount(context, account);
        ContextUtils.saveToken(context, loginInfo.getToken());
        ContextUtils.saveExtra(context, loginInfo.getExtra());
        ContextUtils.saveDeviceUid(context, deviceInfo.getDeviceUid());
        ContextUtils.saveSdkVersion(context, deviceInfo.getSdkVersion());
        // elapsedRealtime counts from boot and ignores wall-clock changes, so anything compared
        // with this login time must use the same clock.
        ContextUtils.saveLoginTime(context, SystemClock.elapsedRealtime());

        // pingback
        PingBackManager.getInstance().init(account);

        // setup receiver & message sender
        MessageReceiver.INSTANCE.initReceiver();
        MessageSender.INSTANCE.initMessageQueue();

        // set heartbeat state
        HeartbeatState.onLoginSuccess();

        // update conn state
        writeState(6001);

        // inform callback
        EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.user.login");
        if (listener != null) {
            listener.onLoginSuccess(loginInfo, deviceInfo);
        }
    }

    /**
     * INIT, VALID and READY all fall to INVALID with a timeout broadcast. An INVALID or unknown
     * state is left unchanged, and no broadcast is sent.
     */
    public void onLoginTimeout() {
        QuillHelper.log("ConnState onLoginTimeout");
        int currentState = currentState();
        switch (currentState) {
            case 6000:
            case 6001:
            case 6003:
                writeState(6002);
                EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.user.login.timeout");
                break;
        }
    }

    /**
     * Resets to INIT and blanks the stored account and token. The stored extra and device uid and
     * the GlobalDefaults values are left as they are.
     */
    public void onLoginIncorrect() {
        QuillHelper.log("ConnState onLoginIncorrect");

        // clear connection
        writeState(6000);

        // clear user info
        ContextUtils.saveAccount(context, "");
        ContextUtils.saveToken(context, "");

        // inform callback
        EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.user.login.incorrect");
        if (listener != null) {
            listener.onLoginIncorrect();
        }
    }

    /**
     * Unlike an incorrect login, this also resets the in-memory GlobalDefaults account and user
     * id.
     */
    public void onLogout() {
        QuillHelper.log("ConnState onLogout");
        writeState(6000);

        // init defaults
        GlobalDefaults.account = "";
        GlobalDefaults.userId = 0;

        // clean context
        ContextUtils.saveAccount(context, "");
        ContextUtils.saveToken(context, "");

        // inform callback
        EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.user.logout");
        if (listener != null) {
            listener.onLogout();
        }
    }

    // login already, so set valid
    public void onAlreadyLoggedIn() {
        // Sets VALID and broadcasts login, but stores no login data and does not call the
        // listener.
        QuillHelper.log("ConnState onAlreadyLoggedIn");
        writeState(6001);
        // inform callback
        EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.user.login");
    }

    /**
     * The broadcast needs a context, but the state change still updates the cache when there is
     * none.
     */
    public void onPingFailure() {
        QuillHelper.log("ConnState onPingFailure");
        int currentState = currentState();
        if (currentState == 6001) {
            writeState(6002);
        }
        if (context != null) {
            EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.connect.ping.timeout");
        }
    }

    public void onPingSuccess() {
        QuillHelper.log("ConnState onPingSuccess");
        if (context != null) {
            EventBroadcaster.sendBroadcast(context, "com.iqiyi.hotchat.connect.ping.success");
        }
    }

    /**
     * Only VALID moves to INVALID. INIT and READY stay as they are, and the same rule holds for
     * socket errors below.
     */
    public void onNetworkDisconnected() {
        QuillHelper.log("ConnState onNetworkDisconnected");
        if (currentState() == 6001) {
            writeState(6002);
        }
    }

    public void onSocketClosedOnError() {
        QuillHelper.log("ConnState onSocketClosedOnError");
        if (currentState() == 6001) {
            writeState(6002);
        }
    }

    /**
     * Only login success, incorrect login and logout reach the listener; timeouts and ping results
     * only go out as broadcasts.
     */
    public interface ConnStateListener {
        void onLoginSuccess(LoginInfo loginInfo, DeviceInfo deviceInfo);
        void onLoginIncorrect();
        void onLogout();
    }
}
