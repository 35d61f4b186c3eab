/*
 * Runs IM login, logout and automatic relogin for one process-wide instance, and registers or
 * removes push settings around them. A manual or caller login runs on a single worker thread: it
 * validates and fills the request, authenticates, records a status pingback and posts the mapped
 * result to the main thread for the callback. The relogin loop runs on that same worker thread, so
 * a queued login waits behind it; a manual login therefore cancels the loop first. The relogin
 * backoff state (level, per-minute count, window start) and the running flag are shared by the
 * loop, cancelRestart and init.
 */
package com.iqiyi.hcim.client;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.api.DeviceServiceImpl;
import com.iqiyi.hcim.api.UserMetaServiceImpl;
import com.iqiyi.hcim.app.AppType;
import com.iqiyi.hcim.connection.AppMode;
import com.iqiyi.hcim.connection.DomainManager;
import com.iqiyi.hcim.connection.PingBackManager;
import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.connector.ImConnector.AuthResult;
import com.iqiyi.hcim.entity.DeviceInfo;
import com.iqiyi.hcim.entity.LoginInfo;
import com.iqiyi.hcim.entity.MuteSettings;
import com.iqiyi.hcim.entity.PushInfo;
import com.iqiyi.hcim.service.state.ConnState;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.LoginException;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.PrefUtils;
import com.iqiyi.hcim.utils.TimeUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login manager, responsible for authentication and login operations.
 */
public enum LoginManager {

    INSTANCE;

    public enum LoginResult {
        OK(200),
        TIMEOUT(201), AUTH_FAILED(202), STATE_ERROR(203), OTHER_ERROR(204);

        int code;
        String message;

        @Deprecated
        LoginResult(int code) {
            this.code = code;
        }

        /**
         * Sets the message on the enum constant itself and returns that same constant for
         * chaining, so the text stays attached until the next withMessage call replaces it.
         */
        public LoginResult withMessage(String message) {
            this.message = message;
            return this;
        }
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailure(LoginResult reason);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called from ImSdk.init: a fresh SDK start begins the relogin backoff from its first level.
     */
    public static void init(Context context, String resource) {
        Logger.debug("HCLogin init, resource: " + resource);
        // A level of -1 makes the next backoff calculation start at level 0; count and window
        // start are cleared so the per-minute limit starts from scratch.
        INSTANCE.reloginLevel = -1;
        INSTANCE.reloginCount = 0;
        INSTANCE.lastReloginTime = 0;
    }

    /**
     * Login results are delivered to callbacks on the main thread through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs login, connector logout and the relogin loop strictly in submission
     * order, never two at once.
     */
    private ExecutorService loginExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "HCLogin-single");
        }
    });

    /**
     * Backoff exponent: -1 before any relogin, then raised by one per delay calculation up to 4,
     * and reset to -1 by cancelRestart.
     */
    private int reloginLevel = -1;
    /**
     * Start of the current one-minute window, in elapsedRealtime milliseconds, used to count
     * relogin attempts.
     */
    private long lastReloginTime;
    private int reloginCount;
    /**
     * Volatile because cancelRestart clears it from caller threads while the loop thread reads it
     * between passes.
     */
    private volatile boolean running;
    private Future restartFuture;
    private Random random = new Random();

    // ============================ Login operation ============================

    /**
     * Save auth token string.
     *
     * @param context   application context
     * @param authToken auth token
     */
    public static void saveAuthToken(Context context, String authToken) {
        ContextUtils.saveAuthToken(context, authToken);
    }

    /**
     * Login.
     *
     * @param loginInfo login info
     * @param deviceInfo device info
     * @param callback   login callback
     */
    public void login(final LoginInfo loginInfo, final DeviceInfo deviceInfo, final LoginCallback callback) {
        if (LoginInfo.LoginType.manual.equals(loginInfo.getLoginType())) {
            // 业务主动登录需要取消自动重登机制
            cancelRestart();
        }
        // Validation, filling and authentication all happen off the caller's thread; only the
        // callback and the push setup return to the main thread.
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AuthResult authResult = loginOnThread(loginInfo, deviceInfo);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoginResult(authResult, callback);
                        // Push is enabled only when the mapped code equals OK's code; REPEAT_LOGIN
                        // has already been turned into OK by loginWithTimer, while
                        // ALREADY_CONNECTED reports success without enabling push.
                        if (AuthResult.OK.getCode().equals(authResult.getCode())) {
                            enablePush(loginInfo.getToken(), loginInfo.getAccount());
                        }
                    }
                });
            }
        });
    }

    /**
     * Logout.
     *
     * @param callback logout callback.
     */
    public void logout(LoginCallback callback) {
        // Must run before the user id and token are cleared below, because it reads them from
        // storage and hands them to the push task.
        removePushForCurrentUser();
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The connector logout is queued behind any running login task and skipped when
                // the connection state is still INIT; the callback below does not wait for it.
                if (!ConnState.getInstance().isInit()) {
                    ImConnector.INSTANCE.logout();
                }
            }
        });
        Context context = ImSdk.INSTANCE.getAppContext();
        ContextUtils.setUserId(context, "");
        ContextUtils.setAuthToken(context, "");
        Logger.debug("HCLogin logout");
        if (null != callback) {
            callback.onSuccess();
        }
    }

    private void notifyLoginResult(AuthResult authResult, LoginCallback callback) {
        if (callback == null) {
            return;
        }
        // Only these six results reach the callback; any other value leaves it uncalled.
        switch (authResult) {
            case OK:
            case ALREADY_CONNECTED:
                Logger.debug("HCLogin processLoginResult, success");
                callback.onSuccess();
                break;
            case SESSION_TIMEOUT:
                Logger.debug("HCLogin processLoginResult, timeout");
                callback.onFailure(LoginResult.TIMEOUT.withMessage(authResult.getMessage()));
                break;
            case AUTH_FAILED:
            case NOT_LAST_DEVICE:
                // For example a code of C00001 with message bad token yields the reason C00001 -
                // bad token.
                String reason = authResult.getCode() + " - " + authResult.getMessage();
                Logger.debug("HCLogin processLoginResult, auth failed: " + reason);
                callback.onFailure(LoginResult.AUTH_FAILED.withMessage(reason));
                break;
            case STATE_ERROR:
                Logger.debug("HCLogin processLoginResult, state error.");
                callback.onFailure(LoginResult.STATE_ERROR);
                break;
            case OTHER_ERROR:
                reason = authResult.getCode() + " - " + authResult.getMessage();
                Logger.debug("HCLogin processLoginResult, other error: " + reason);
                callback.onFailure(LoginResult.OTHER_ERROR.withMessage(reason));
                break;
        }
    }

    /**
     * Any failure becomes an AuthResult: a LoginException from validation becomes AUTH_FAILED with
     * its message, and any other exception becomes OTHER_ERROR whose code is the exception's
     * simple class name, such as NullPointerException.
     */
    private AuthResult loginOnThread(LoginInfo loginInfo, DeviceInfo deviceInfo) {
        AuthResult result;
        try {
            checkLoginRequest(loginInfo);
            fillLoginRequest(loginInfo);
            fillDeviceInfo(deviceInfo);
            Logger.log("HCLogin loginOnThread, %s (%s)", loginInfo.getAccount(), loginInfo.getClientId());
            result = loginWithTimer(loginInfo, deviceInfo);
            result = loginBackupIfNeeded(result, loginInfo, deviceInfo);
        } catch (LoginException e) {
            Logger.error("HCLogin loginOnThread", e);
            result = AuthResult.AUTH_FAILED.setMessage(e.getMessage());
        } catch (Exception e) {
            Logger.error("HCLogin loginOnThread", e);
            result = AuthResult.OTHER_ERROR.setCode(e.getClass().getSimpleName()).setMessage(e.getMessage());
        }
        return result;
    }

    private AuthResult loginBackupIfNeeded(AuthResult result, LoginInfo loginInfo, DeviceInfo deviceInfo) {
        LoginInfo.LoginType loginType = loginInfo.getLoginType();
        // Matches codes that start with C except C00003; for example C00001 qualifies and C00003
        // does not, while an empty or null code never qualifies.
        boolean isLoginCError = !TextUtils.isEmpty(result.getCode())
                && result.getCode().startsWith("C")
                && !"C00003".equals(result.getCode());
        // The retry happens once, only for manual logins and only when the domain list was
        // actually refreshed; otherwise the first result is returned unchanged.
        if (LoginInfo.LoginType.manual.equals(loginType) && isLoginCError) {
            boolean domainsRefreshed = DomainManager.getInstance().refreshDomains();
            if (domainsRefreshed) {
                Logger.debug("loginBackup");
                result = loginWithTimer(loginInfo, deviceInfo);
            }
        }
        return result;
    }

    private AuthResult reloginOnThread() {
        // The relogin path only re-authenticates; a connection still in INIT is reported as
        // STATE_ERROR for the caller to handle.
        if (ConnState.INSTANCE.isInit()) {
            return AuthResult.STATE_ERROR.setMessage("Current state is INIT.");
        }
        // Fall back to the saved auth cookie when no auth token is stored.
        Context context = ImSdk.INSTANCE.getAppContext();
        if (TextUtils.isEmpty(ContextUtils.getAuthToken(context))
                && !restoreAuthCookie(context)) {
            Logger.warn("HCLogin reloginOnThread, error: " + "auth token is null or empty.");
            return AuthResult.AUTH_FAILED.setMessage("auth token is null or empty.");
        }
        // A connection that reports ready is forced to state 6002 before authenticating again.
        if (ConnState.INSTANCE.isReady()) {
            Logger.warn("HCLogin reloginOnThread, other state: "
                    + ConnState.stateName(ConnState.INSTANCE.currentState()));
            ConnState.INSTANCE.writeState(6002);
        }
        Logger.debug("reloginOnThread");
        // Relogin uses only persisted values (user id, token, extra, push token) with type auto,
        // so it never cancels the loop it runs in and skips the domain-refresh retry.
        LoginInfo loginInfo = buildReloginRequest();
        DeviceInfo deviceInfo = buildReloginDevice();
        return loginWithTimer(loginInfo, deviceInfo);
    }

    /**
     * Copies the stored authcookie preference into the auth token and returns true only when it
     * was non-empty; an empty cookie leaves the token untouched.
     */
    private boolean restoreAuthCookie(Context context) {
        String authCookie = PrefUtils.getString(context, "authcookie", "");
        if (!TextUtils.isEmpty(authCookie)) {
            ContextUtils.setAuthToken(context, authCookie);
            return true;
        }
        return false;
    }

    private void fillLoginRequest(LoginInfo loginInfo) {
        Context context = ImSdk.INSTANCE.getAppContext();
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        // The client id is always overwritten from config, whatever the caller set.
        loginInfo.setClientId(config.getClientVersion());
        // The extra JSON is built only when the caller gave none and a qypid is configured; a
        // caller-supplied extra is sent unchanged.
        if (TextUtils.isEmpty(loginInfo.getExtra())
                && !TextUtils.isEmpty(config.getQypid())) {
            try {
                JSONObject extraObj = new JSONObject();
                extraObj.put("qypid", config.getQypid());
                extraObj.put("ts", TimeUtils.currentTimestamp());
                LoginInfo.LoginOption option = loginInfo.getOption();
                if (option != null) {
                    // Option fields are added only when set: a non-zero mode as anon, a non-empty
                    // label as app, a non-zero level as mt.
                    if (option.mode != 0) {
                        extraObj.put("anon", option.mode);
                    }
                    if (!TextUtils.isEmpty(option.label)) {
                        extraObj.put("app", option.label);
                    }
                    if (option.level != 0) {
                        extraObj.put("mt", option.level);
                    }
                }
                if (context != null) {
                    String natIp = NetworkUtils.getIpAddress(context);
                    extraObj.put("ip", natIp);
                }
                loginInfo.setExtra(extraObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites identity fields from config and the device; the push token is left as the caller
     * supplied it.
     */
    private void fillDeviceInfo(DeviceInfo deviceInfo) {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        deviceInfo.setUniqueId(config.getUniqueId());
        deviceInfo.setResource(config.getResource());
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setPlatform("android");
    }

    private LoginInfo buildReloginRequest() {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        Context context = ImSdk.INSTANCE.getAppContext();
        String userId = ContextUtils.getUserId(context);
        String authToken = ContextUtils.getAuthToken(context);
        String extra = ContextUtils.getExtra(context);
        LoginInfo loginInfo = new LoginInfo(userId, authToken, LoginInfo.LoginType.auto);
        loginInfo.setExtra(extra);
        loginInfo.setClientId(config.getClientVersion());
        final String stateStr = ConnState.stateName(ConnState.INSTANCE.currentState());
        Logger.log("HCLogin reloginOnThread QIM, userId: %s, state: %s, extra: %s",
                loginInfo.getAccount(), stateStr, loginInfo.getExtra());
        return loginInfo;
    }

    private DeviceInfo buildReloginDevice() {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        String savedPushToken = ContextUtils.getPushToken(ImSdk.INSTANCE.getAppContext());
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUniqueId(config.getUniqueId());
        deviceInfo.setResource(config.getResource());
        deviceInfo.setPushToken(savedPushToken);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setPlatform("android");
        return deviceInfo;
    }

    /**
     * Times one authentication with elapsedRealtime, reports success, elapsed milliseconds and the
     * raw server code in a pingback, then maps a few codes for the callers.
     */
    private AuthResult loginWithTimer(LoginInfo loginInfo, DeviceInfo deviceInfo) {
        long startTime = SystemClock.elapsedRealtime();
        AuthResult result = negoAndAuth(loginInfo, deviceInfo);
        long costms = SystemClock.elapsedRealtime() - startTime;
        // NOT_LAST_DEVICE counts as success here, so it stops relogin, yet notifyLoginResult still
        // reports it to the callback as AUTH_FAILED.
        boolean succ = isLoginSuccess(result);
        String post = buildAuthPostscript(result.getMessage(), result.getRequestId());
        String label = null;
        LoginInfo.LoginOption option = loginInfo.getOption();
        if (option != null) {
            label = option.label;
        }
        PingBackManager.getInstance().addStatusPingBack(succ, costms, result.getCode(), post, label);
        QuillHelper.log("Login result: " + result);
        // A successful login from either path stops the relogin loop and resets the backoff level.
        if (succ) {
            cancelRestart();
        }
        // Transform the server return code.
        switch (result) {
            case REPEAT_LOGIN:
                result = AuthResult.OK;
                break;
            case SOCKET_TIMEOUT:
                // The timeout keeps its original code and message but becomes SESSION_TIMEOUT, so
                // callbacks get TIMEOUT and relogin treats it as retryable.
                result = AuthResult.SESSION_TIMEOUT.setCode(result.getCode())
                        .setMessage(result.getMessage());
                break;
        }
        return result;
    }

    private boolean isLoginSuccess(AuthResult result) {
        return AuthResult.OK.equals(result)
                || AuthResult.ALREADY_CONNECTED.equals(result)
                || AuthResult.NOT_LAST_DEVICE.equals(result)
                || AuthResult.REPEAT_LOGIN.equals(result);
    }

    private AuthResult negoAndAuth(LoginInfo loginInfo, DeviceInfo deviceInfo) {
        // With step 0 the preparation check passes without any network work, so authentication is
        // attempted directly.
        int step = 0; // 先跳过 negotiate 步骤
        if (!negoAndAuthStep(step)) {
            // 第一步就失败了，则直接报登录出错
            return AuthResult.OTHER_ERROR;
        }
        Logger.debug("HCLogin negoAndAuth, prepare authenticate.");
        return ImConnector.INSTANCE.authenticate(loginInfo, deviceInfo);
    }

    /**
     * Step 1 negotiates and step 2 starts TLS through the connector; any other step fails.
     */
    private boolean negoAndAuthStep(int step) {
        boolean result;
        switch (step) {
            case 0:
                result = true;
                break;
            case 1:
                Logger.debug("HCLogin negoAndAuth, prepare negotiate");
                result = ImConnector.INSTANCE.negotiate();
                Logger.debug("HCLogin negoAndAuth, negotiate result: " + result);
                break;
            case 2:
                Logger.debug("HCLogin negoAndAuth, prepare tls");
                result = ImConnector.INSTANCE.startTls();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * @param info
     *  login info string.
     * @param serialId
     *  request id of the login result.
     *
     * @return the action result
     *  JSON object string
     */
    public String buildAuthPostscript(String info, String serialId) {
        JSONObject object = new JSONObject();
        try {
            object.put("info", info);
            object.put("mid", serialId);
        } catch (JSONException e) {
            Logger.error("HCTools getAuthPostscript", e);
        }
        return object.toString();
    }

    /**
     * Check login request, throw exception if check error.
     *
     * @param loginInfo login info
     * @throws LoginException
     *         if the request did not pass checking
     */
    private void checkLoginRequest(LoginInfo loginInfo) {
        // Runs before any filling, so a login without an account or token never reaches the
        // connector.
        if (TextUtils.isEmpty(loginInfo.getAccount())) {
            throw new LoginException("auth account is null or empty.");
        }
        if (TextUtils.isEmpty(loginInfo.getToken())) {
            throw new LoginException("auth token is null or empty.");
        }
    }

    // ============================ Re-login operation ============================

    /**
     * Start relogin loop.
     */
    public synchronized void asyncRestart() {
        // running is set before the task is submitted, and cleared when the loop ends or is
        // cancelled.
        if (running) {
            return;
        }
        running = true;
        try {
            // Each pass computes a delay, makes one reconnect or relogin attempt and sleeps that
            // delay only when the attempt asks for a retry.
            restartFuture = loginExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    running = true;
                    Logger.debug("HCLogin asyncRestart, loop start.");
                    while (running) {
                        // The && running keeps a cancel that arrives during the attempt from being
                        // overwritten by a true result.
                        running = restart(calcReloginDelay()) && running;
                        Context context = ImSdk.INSTANCE.getAppContext();
                        // The loop also stops as soon as the network is unavailable or
                        // disconnected, and resumes only on a later asyncRestart.
                        if (!NetworkUtils.isNetworkAvailable(context)
                                || !NetworkUtils.isConnected(context)) {
                            running = false;
                        }
                    }
                    Logger.debug("HCLogin asyncRestart, loop stop.");
                }
            });
        } catch (Throwable throwable) {
            // If submission throws, the flag is cleared so a later call can start the loop again.
            running = false;
            Logger.error("HCLogin asyncRestart", throwable);
        }
    }

    public synchronized void cancelRestart() {
        running = false;
        Future future = restartFuture;
        if (future != null) {
            // The level is reset only once a loop has been submitted; cancel(true) interrupts the
            // worker thread if the loop is running and stops a loop still queued from starting.
            reloginLevel = -1;
            future.cancel(true);
        }
    }

    private double calcReloginDelay() {
        final double DEFAULT_DELAY = 3000;
        double delay = DEFAULT_DELAY;
        // Without backoff the delay is fixed: 800 ms when a network is available, otherwise 3000
        // ms.
        if (!AppMode.getInstance().isRetryBackoffEnabled()) {
            Context context = ImSdk.INSTANCE.getAppContext();
            if (NetworkUtils.isNetworkAvailable(context)) {
                delay = 800;
            } else {
                delay = DEFAULT_DELAY;
            }
        } else {
            double factor = 3.7;

            int maxLevel = 4;
            // Levels go 0, 1, 2, 3, 4 and then stay at 4, giving base delays of 1, 3.7, 13.69,
            // about 50.65 and about 187.4 seconds.
            reloginLevel = reloginLevel < maxLevel ? reloginLevel + 1 : reloginLevel;

            final int reloginCountLimit = 4;
            final long millisOfMinute = TimeUnit.MINUTES.toMillis(1);
            long currentTime = SystemClock.elapsedRealtime();
            // The fourth or later call within one minute of the window start adds a blocking
            // 30-second sleep before returning; a call after the minute opens a new window with
            // count 1.
            if (currentTime - lastReloginTime <= millisOfMinute) {
                reloginCount++;
                if (reloginCount >= reloginCountLimit) {
                    NetworkUtils.sleep(30, TimeUnit.SECONDS);
                    Logger.debug("HCLogin reloginTime, silence xxx");
                }
            } else {
                lastReloginTime = currentTime;
                reloginCount = 1;
            }

            double power = Math.pow(factor, reloginLevel);
            int rand = random.nextInt();
            double randf = random.nextDouble();
            // The jitter lies in [0, power/2), so the delay falls in [power, 1.5 x power) seconds;
            // at level 2 that is 13.69 to about 20.53 seconds.
            delay = power + Math.abs(rand + randf) % (power / 2);

            Logger.log("HCLogin reloginTime, result: %.2f sec", delay);

            // Converted from seconds to milliseconds because restart sleeps in milliseconds.
            delay = delay * 1000;
        }
        return delay;
    }

    /**
     * Returns true only when another pass should follow, after sleeping the given delay; an empty
     * connector host ends the loop at once.
     */
    private boolean restart(double delay) {
        boolean needRestart = false;
        Logger.debug("HCLogin restart, begin.");
        try {
            String host = DomainManager.getInstance().getConnectorHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            } else if (ConnState.INSTANCE.isInit()) {
                // An existing QIM connection is dropped first so the new socket starts clean; only
                // a failed socket connect asks for a retry.
                if (ImConnector.INSTANCE.isQimConnected()) {
                    ImConnector.INSTANCE.disconnect();
                }
                // 只有提示网络失败了，才会需要重试
                needRestart = !ImConnector.INSTANCE.connectSocket().isSuccess();
            }
            // Checked after the INIT branch, so a state that becomes invalid after the connect is
            // re-authenticated in the same pass.
            if (ConnState.INSTANCE.isInvalid()) {
                ImConnector.INSTANCE.disconnect();
                // 只有提示网络失败了，才会需要重试
                AuthResult loginRet = reloginOnThread();
                needRestart = isRetryableError(loginRet);
            }
        } catch (Exception e) {
            Logger.error("HCLogin restart", e);
        }
        if (needRestart) {
            Logger.log("HCLogin restart, delay: %.2f needRestart: %s", delay / 1000, needRestart);
            NetworkUtils.sleep((long) delay, TimeUnit.MILLISECONDS);
        }
        return needRestart;
    }

    /**
     * Only timeouts are retried; auth, state and other errors end the loop.
     */
    private boolean isRetryableError(AuthResult result) {
        return AuthResult.SOCKET_TIMEOUT.equals(result)
                || AuthResult.SESSION_TIMEOUT.equals(result);
    }

    // ============================ PUSH operation ============================
    private void enablePush(String authToken, String userId) {
        setDefaultPush(authToken, userId);
    }

    private void removePushForCurrentUser() {
        Context context = ImSdk.INSTANCE.getAppContext();
        removeDefaultPush(ContextUtils.getAuthToken(context), ContextUtils.getUserId(context));
    }

    private void setDefaultPush(final String token, final String account) {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        // Without a config or business value nothing is registered, only logged.
        if (null == config || null == config.getBusiness()) {
            Logger.log("HCLogin setDefaultPush, config or business error: %s", config);
            return;
        }
        // Push defaults apply only when the business matches the ITALK app type, ignoring case,
        // and run on the SDK executor rather than the login thread.
        if (AppType.ITALK.name().equalsIgnoreCase(config.getBusiness())) {
            ImSdk.INSTANCE.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MuteSettings muteSettings = new MuteSettings();
                    muteSettings.setPushable(1);
                    muteSettings.setDetail(1);
                    // Marks the user as pushable with detail before registering the device with
                    // the client version and unique id.
                    UserMetaServiceImpl.getInstance().updateUserMeta(token, account, muteSettings);

                    PushInfo pushInfo = new PushInfo();
                    ConnectConfig config = ImSdk.INSTANCE.getConfig();
                    pushInfo.setVersion(config.getClientVersion());
                    pushInfo.setDeviceId(config.getUniqueId());
                    DeviceServiceImpl.getInstance().updateDevice(token, account, pushInfo);
                }
            });
        }
    }

    private void removeDefaultPush(final String token, final String account) {
        ConnectConfig config = ImSdk.INSTANCE.getConfig();
        // Mirrors setDefaultPush: nothing is removed without a config and business value, and only
        // the ITALK business deletes its device.
        if (null == config || null == config.getBusiness()) {
            Logger.log("HCLogin removeDefaultPush, config or business error: %s", config);
            return;
        }
        if (AppType.ITALK.name().equalsIgnoreCase(config.getBusiness())) {
            ImSdk.INSTANCE.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The device id is read from config when the task runs, while the token and
                    // account were captured before logout cleared them.
                    String deviceId = ImSdk.INSTANCE.getConfig().getUniqueId();
                    DeviceServiceImpl.getInstance().deleteDevice(token, account, deviceId);
                }
            });
        }
    }
}
