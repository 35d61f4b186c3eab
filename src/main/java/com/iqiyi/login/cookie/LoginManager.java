/*
 * Keeps the account session in step between server calls, local preferences and the WebView cookie
 * store. A login response flows into saveLoginResponse, which builds the stored UserInfo and
 * records verification, mail and latest-user state. createH5Cookie then swaps the login cookie for
 * server Set-Cookie headers, or writes cookies built from the response when that fails, and
 * finishLogout notifies listeners and runs any pending login task. Each network operation builds
 * an ApiCall, attaches a callback that sorts the response code into success, failure or
 * network-error branches, and hands it to the core storage to send. Logout rebuilds a stripped
 * UserInfo and clears tokens and caches, and a failed server logout is persisted so resumeLogout
 * can retry it.
 */
package com.iqiyi.login.cookie;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.api2.PassportApi;
import com.iqiyi.passport.sign.RequestSigner;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passport.util.LoginLogger;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Metrics;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.SmsLoginListener;
import com.iqiyi.passportsdk.callback.ValueCallback;
import com.iqiyi.passportsdk.callback.VerificationCallback;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.SendCallback;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.response.LoginResponseParser;
import com.iqiyi.passportsdk.parser.impl.VipInfoParser;
import com.iqiyi.passportsdk.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.session.listener.CallbackToken;

/**
 * The SNS login type and verification state are read from preferences once, in the constructor,
 * then kept in memory and written back on each set; token, user id, session key, last account and
 * the verifying flag live only in memory.
 */
public class LoginManager {
    /**
     * Built at class load by turning each '|' in the literal into '.', which gives a dotted
     * package-style name.
     */
    public static final String VIDEO_PACKAGE = "com|qiyi|video".replace('|', '.');

    private static final String LOG_TAG = "PBLoginMgr---> ";
    /**
     * Preferences file used for most keys here; the "default_sharePreference" file is read only as
     * a fallback, in loadSnsLoginType and renewAuthCookie.
     */
    private static final String SP_NAME_PASSPORTS = "com.iqiyi.passportsdk.SharedPreferences";
    /**
     * Every cookie write in this class goes to both this domain and COOKIE_DOMAIN2 with the same
     * value, so a change to one write must be mirrored for the other domain.
     */
    private static final String COOKIE_DOMAIN = ".portal.example";
    private static final String COOKIE_DOMAIN2 = ".stream.example";
    private static final String KEY_LATEST_LOGIN_USER_ID = "LATEST_LOGIN_USER_ID";
    private static final String LOGIN_MAIL_ACTIVATED = "LOGIN_MAIL_ACTIVATED";

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly constructed object.
     */
    private static volatile LoginManager instance;
    /**
     * -1 means no type is known; the constructor overwrites it with the stored or migrated value.
     */
    private int snsLoginType = -1;
    private String sessionId;
    private PassportCallback loginListener;
    /**
     * -1 when nothing is stored, otherwise 0 or 1; once it reaches 1, updateVerificationState no
     * longer changes it and getVerificationState never lowers it.
     */
    private int verificationState = -1;
    private boolean verifying;
    private String token;
    private String lastAccount;
    private String userId;
    private String sessionKey;

    /**
     * Public, so callers can build instances besides the shared one; each construction reads both
     * values from preferences again.
     */
    public LoginManager() {
        snsLoginType = loadSnsLoginType();
        verificationState = loadVerificationState();
    }

    public static LoginManager getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void setLastAccount(String lastAccount) {
        // Null and empty input are both stored as "", so after any call getLastAccount returns a
        // non-null value; before the first call it returns null.
        if (!PBUtils.isNullOrEmpty(lastAccount)) {
            this.lastAccount = lastAccount;
        } else {
            this.lastAccount = "";
        }
    }

    public String getLastAccount() {
        return lastAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    private int loadSnsLoginType() {
        // -101 is a sentinel meaning the key is absent from the current file, so a stored -1 is
        // not mistaken for a missing value.
        int snsLoginType = PreferenceUtils.getInt("SNS_LOGIN_TYPE", -101, SP_NAME_PASSPORTS);
        if (snsLoginType == -101) {
            // migrate the value from the legacy preferences file
            try {
                // A ClassCastException means the legacy file holds this key with another type; -1
                // is returned and nothing is migrated.
                snsLoginType = PreferenceUtils.getInt("SNS_LOGIN_TYPE", -1, "default_sharePreference");
            } catch (ClassCastException e) {
                return -1;
            }
            // Only a real value is copied over. Example: current file empty and legacy holding 3
            // saves and returns 3, and the next construction reads 3 straight from the current
            // file; a legacy -1 is never copied, so the legacy file is read again each time.
            if (snsLoginType != -1) {
                PreferenceUtils.saveInt("SNS_LOGIN_TYPE", snsLoginType, SP_NAME_PASSPORTS);
            }
        }
        return snsLoginType;
    }

    public void setLoginListener(PassportCallback loginListener) {
        this.loginListener = loginListener;
    }

    public String getSessionId() {
        // Built lazily and then reused for the instance's lifetime: the URL-encoded SDK id
        // followed by the current time in milliseconds, for example id "abc" at 12345 ms gives
        // "abc12345".
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = PBUtils.urlEncode(PassportClient.getSdkConfig().getSdkId()) + System.currentTimeMillis();
        }
        return sessionId;
    }

    /**
     * An empty cookie clears the whole cookie store and reports onError(null). Otherwise the
     * server is asked for Set-Cookie headers; a non-empty list is written and onResult(null) is
     * reported, while an empty or missing list is sent to the inner onError, so it reaches the
     * callback by the same path as a server error.
     */
    private void acquireAuthCookie(String authCookie, final ValueCallback<String> callback) {
        if (TextUtils.isEmpty(authCookie)) {
            clearCookiesAndNotify(callback, null);
            return;
        }
        requestAuthCookies(authCookie, new ValueCallback<List<String>>() {
            @Override
            public void onResult(List<String> cookies) {
                if (cookies == null || cookies.size() == 0) {
                    onError("response header without Set-cookie");
                } else {
                    setCookiesFromHeaders(cookies);
                    Logger.log(LOG_TAG, "acquire authcookie2 successful");
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }

            @Override
            public void onError(String err) {
                notifyCallback(callback, err);
                Logger.log(LOG_TAG, "acquire authcookie2 failed");
            }
        });
    }

    /**
     * A null response only resets the login loading flag. Otherwise a JSON profile of the account
     * is URL-encoded and written as cookie P00002, next to the login cookie (P00001) and the uid
     * (P00003), on both cookie domains.
     */
    public void setLoginCookies(UserInfo.LoginResponse response) {
        if (response == null) {
            updateLoginState(false);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("uid", response.getUid());
            json.put("user_name", response.uname);
            json.put("email", response.nickname);
            json.put("nickname", response.uname);
            json.put("pru", response.getUid());
            json.put("type", response.accountType);
            json.put("pnickname", response.uname);
        } catch (JSONException e) {
            // On a JSONException the object keeps the fields put before the failing call and is
            // still encoded below.
            Logger.log(LOG_TAG, e.getMessage());
        }

        String encry = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            encry = URLEncoder.encode(json.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.log(LOG_TAG, e.getMessage());
        }

        try {
            // Before Lollipop, CookieSyncManager must exist before cookies are written and its
            // sync persists them; from Lollipop on, CookieManager.flush does the persisting.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(PassportClient.getContext());
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(COOKIE_DOMAIN, "P00001=" + response.cookieQencry);
            cookieManager.setCookie(COOKIE_DOMAIN, "P00002=" + encry);
            cookieManager.setCookie(COOKIE_DOMAIN, "P00003=" + response.getUid());
            cookieManager.setCookie(COOKIE_DOMAIN2, "P00001=" + response.cookieQencry);
            cookieManager.setCookie(COOKIE_DOMAIN2, "P00002=" + encry);
            cookieManager.setCookie(COOKIE_DOMAIN2, "P00003=" + response.getUid());

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Throwable e) {
            Logger.log(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Each header keeps only the text before its first ';', the name=value pair, so attributes
     * such as Path, Expires or HttpOnly are dropped and the pair is re-set on both domains.
     * Example: "P00001=abc; Path=/; HttpOnly" becomes "P00001=abc".
     */
    private void setCookiesFromHeaders(List<String> cookies) {
        // The web login is no longer loading once its cookies arrive, even if writing them throws,
        // so a logout afterwards is not held back.
        updateLoginState(false);
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(PassportClient.getContext());
            }
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies) {
                String []headers = cookie.split(";");
                cookieManager.setCookie(COOKIE_DOMAIN, headers[0]);
                cookieManager.setCookie(COOKIE_DOMAIN2, headers[0]);
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Throwable e) {
            Logger.log(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the cookie with the device fingerprint, the configured secret key and the session id.
     * The callback must be non-null, since every branch calls it: code "A00000" passes the
     * Set-Cookie header list (null when the header is absent), any other code passes the server
     * msg, and a network error passes "".
     */
    public void requestAuthCookies(String cookie, final ValueCallback<List<String>> callback) {
        String dfp = DeviceIdentity.getDfp();
        String extend = PassportClient.getSdkConfig().getSecretKey();
        String session = getSessionId();
        ApiCall<JSONObject> call = PassportClient.getUserInfoHelper().genSsoAuth(cookie, dfp, extend, session, true);
        call.setCallback(new SendCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, Map<String, List<String>> headers) {
                String code = JsonUtils.getString(json, "code");
                if ("A00000".equals(code)) {
                    List<String> cookies = headers.get("Set-Cookie");
                    callback.onResult(cookies);
                } else {
                    String msg = JsonUtils.getString(json, "msg");
                    callback.onError(msg);
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError("");
            }
        });
        PassportClient.getCoreStorage().send(call);
    }

    /**
     * Every caller in this class passes false, clearing the stored loading flag.
     */
    private void updateLoginState(boolean isLoading) {
        LoginPrefs.setLoginState(isLoading);
    }

    private void clearCookies() {
        clearCookiesAndNotify(null, "");
    }

    /**
     * removeAllCookie empties the whole WebView cookie store, not only the two login domains, and
     * this path uses CookieSyncManager at every API level. The loading flag is reset first and the
     * callback, if any, gets onError(err) even when clearing throws.
     */
    private void clearCookiesAndNotify(ValueCallback<String> callback, String err) {
        updateLoginState(false);
        try {
            CookieSyncManager.createInstance(PassportClient.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Logger.log(LOG_TAG, e.getMessage());
        }
        notifyCallback(callback, err);
    }

    /**
     * This and the next three helpers skip a null callback, so callers can pass null to get no
     * notification.
     */
    private void notifyCallback(ValueCallback<String> callback, String err) {
        if (callback != null) {
            callback.onError(err);
        }
    }

    private void notifyFailure(DeviceCallback callback, String code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    private void notifyNetworkError(DeviceCallback callback) {
        if (callback != null) {
            callback.onNetworkError();
        }
    }

    private void notifyComplete(DeviceCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Three outcomes. Logged in with a non-empty login cookie: auth cookies are fetched only when
     * no cookie is marked set or the cookie differs from cacheCookieEncry, and finishLogout runs
     * from the request's callback; when neither holds, nothing runs and listeners are not
     * notified. Logged in without a cookie, or not logged in: all cookies are cleared and
     * finishLogout runs at once.
     */
    public void createH5Cookie(final String cacheCookieEncry, final UserInfo userInfo, final boolean notifyListeners) {
        if (userInfo != null && userInfo.getUserStatus() == UserInfo.UserStatus.LOGIN) {
            String cookie = null;
            if (userInfo.getLoginResponse() != null) {
                cookie = userInfo.getLoginResponse().cookieQencry;
            }
            if (!TextUtils.isEmpty(cookie)) {
                // Example: isCookieSet true and cookie equal to cacheCookieEncry skips the
                // request; either flag unset or a changed cookie triggers it.
                if (!LoginPrefs.isCookieSet() || !cookie.equals(cacheCookieEncry)) {
                    acquireAuthCookie(cookie, new ValueCallback<String>() {
                        @Override
                        public void onResult(String authCookies) {
                            Logger.log(LOG_TAG, "create cookie for h5 successful");
                            finishLogout(notifyListeners);
                        }

                        @Override
                        public void onError(String err) {
                            Logger.log(LOG_TAG, "create cookie for h5 failed");
                            // When the server exchange fails, the cookies are built locally from
                            // the login response instead, so web pages still get login cookies.
                            setLoginCookies(userInfo.getLoginResponse());
                            finishLogout(notifyListeners);
                        }
                    });
                }
            } else {
                clearCookies();
                finishLogout(notifyListeners);
            }

        } else {
            clearCookies();
            finishLogout(notifyListeners);
        }
    }

    /**
     * A stored pending logout key is written back unchanged and the current account is reset to
     * "". Notification runs only when asked: event token 1, the listener's onLoginSuccess, then
     * the pending login task.
     */
    private void finishLogout(boolean notifyListeners) {
        String previousLogoutKey = LoginLogger.getPendingLogoutKey();
        if (!PBUtils.isNullOrEmpty(previousLogoutKey)) {
            LoginLogger.setPendingLogoutKey(previousLogoutKey);
            LoginLogger.setCurrentAccount("");
        }
        if (!notifyListeners) {
            return;
        }
        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new CallbackToken(1));
        }
        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
        // The task is cleared right after it runs, so it runs once per stored task.
        DeviceInfo info = DeviceInfo.getInstance();
        if (info != null && info.getLoginTask() != null) {
            ThrottledTask task = info.getLoginTask();
            task.execute();
            info.setLoginTask(null);
        }
    }

    /**
     * Sends event token 3 and the listener's onLoginCancel; in this class token 1 goes with login
     * success and token 2 with logout.
     */
    public void onLoginCancelled() {
        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new CallbackToken(3));
        }
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    public void resumeLogout() {
        // LOGIN_OUT_INFO holds the user id from a failed server logout; a non-empty value is
        // retried, and logoutOnServer sets it back to "" on success.
        String userId = PreferenceUtils.getString("LOGIN_OUT_INFO", null, SP_NAME_PASSPORTS);
        if (!PBUtils.isNullOrEmpty(userId)) {
            logoutOnServer(userId);
        }
    }

    public void refreshUserInfo() {
        // Passes no callback, so the result only updates stored state.
        fetchUserInfo(UserInfoHelper.getUserId(), null);
    }

    public void fetchUserInfo(String uid, final DeviceCallback callback) {
        // Captured before the request so saveLoginResponse can tell a fresh login, which sends the
        // login_success pingback, from a refresh.
        final boolean isLoginBefore = PassportClient.isLoggedIn();
        if (PBUtils.isNullOrEmpty(uid)) {
            uid = UserInfoHelper.getUserId();
        }
        // uid may be reassigned above, so it is not effectively final; this copy lets the
        // anonymous callback read it.
        final String uidCopy = uid;
        // A null version name is sent as "".
        String ver = PBUtils.getVersionName(PassportClient.getContext());
        ApiCall<UserInfo.LoginResponse> fetchUserInfoApi = PassportClient.getUserInfoHelper().getUserInfo(uid,
                0,
                PassportClient.getSdkConfig().getProductId(),
                PBUtils.urlEncode(PassportClient.getSdkConfig().getDeviceName()),
                1,
                "userinfo,vip_list,update_items,reginfo",
                ver == null ? "" : ver,
                "1");

        fetchUserInfoApi.setParser(new LoginResponseParser(0)).setCallback(new ResultCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse loginResponse) {
                // A null response or any code other than "A00000" is reported as a failure and
                // nothing is saved.
                if (loginResponse == null || !"A00000".equals(loginResponse.code)) {
                    if (callback != null) {
                        if (loginResponse != null) {
                            // The server's msg is passed as the message. A null response reports
                            // (null, null).
                            callback.onFailure(loginResponse.code, loginResponse.msg);
                        } else {
                            callback.onFailure(null, null);
                        }
                    }
                    return;
                }
                loginResponse.cookieQencry = uidCopy;
                // vip info has to be fetched separately before finishing the login
                if ("A00301".equals(loginResponse.passportId)) {
                    fetchVipThenLogin(loginResponse, isLoginBefore, null, callback);
                } else {
                    onLoginSuccess(loginResponse, isLoginBefore);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onError(Object error) {
                // A transport error reaches the callback as onNetworkError, not onFailure.
                notifyNetworkError(callback);
            }
        });
        PassportClient.getCoreStorage().send(fetchUserInfoApi);
    }

    /**
     * Sends the login cookie as a P00001 Cookie header with the device and app details. The URL
     * depends on the international setting; the platform is one of two fixed codes in the main
     * app, chosen by the alternate-platform setting, and the configured platform code elsewhere. A
     * null parse result is turned into onError, and errors always pass null to the callback.
     */
    public static void fetchVipInfo(UserInfo.LoginResponse loginResponse, final ResultCallback<UserInfo.LoginResponse> callback) {
        String platformCode = PassportClient.getSdkConfig().getPlatformCode();
        String url = PassportClient.getSdkSettings().isInternational() ? "https://intl-vinfo.vip.portal.example/external/vip_info"
                : "https://vinfo.vip.portal.example/external/vip_info";
        String platform = PBUtils.isMainApp(PassportClient.getContext())
                ? PassportClient.getSdkSettings().useAlternatePlatform() ? "02022001010010000000" : "02022001010000000000" : platformCode;
        // The UUID's hyphens are removed. Example: 123e4567-e89b-12d3-a456-426614174000 gives
        // "GphoneBaseline_123e4567e89b12d3a456426614174000".
        String messageId = "GphoneBaseline_" + UUID.randomUUID().toString().replaceAll("-", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", platform);
        params.put("appVersion", PBUtils.getVersionName(PassportClient.getContext()));
        params.put("deviceId", PassportClient.getSdkConfig().getDeviceId());
        params.put("bizSource", "GphoneBaseline");
        params.put("messageId", messageId);
        params.put("version", "3.0");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Cookie", "P00001=" + loginResponse.cookieQencry);
        ApiCall vipInfoApi = ApiCall.create(UserInfo.LoginResponse.class).setMethod(1).setUrl(url)
                .setParams(params).setTimeout(500).setParser(new VipInfoParser()).setHeaders(headers)
                .setCallback(new ResultCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse vipResponse) {
                if (vipResponse != null) {
                    if (callback != null) {
                        callback.onSuccess(vipResponse);
                    }
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                if (callback != null) {
                    callback.onError(null);
                }
            }
        });
        PassportClient.getCoreStorage().send(vipInfoApi);
    }

    public void setSnsLoginType(int snsLoginType) {
        // Stored in memory and written to the current preferences file, so the next construction
        // reads it without the legacy fallback.
        this.snsLoginType = snsLoginType;
        PreferenceUtils.saveInt("SNS_LOGIN_TYPE", snsLoginType, SP_NAME_PASSPORTS);
    }

    public int getSnsLoginType() {
        return snsLoginType;
    }

    /**
     * The four vip holders are created non-null, so code reading the logged-out user's login
     * response finds empty objects rather than null.
     */
    private UserInfo.LoginResponse createEmptyLoginResponse() {
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.vip = new UserInfo.Vip();
        response.tennisVip = new UserInfo.TennisVip();
        response.funVip = new UserInfo.FunVip();
        response.sportVip = new UserInfo.SportVip();
        return response;
    }

    /**
     * Does nothing, not even calling cb, when logged out; cb must be non-null otherwise. The
     * request is retried up to two times. Codes "A00001" and "A00005" report onFailure, logging
     * out first when forceLogout is set; any other code reports onComplete.
     */
    public void checkInsecureAccount(final boolean forceLogout, final DeviceCallback cb) {
        if (!PassportClient.isLoggedIn())
            return;
        ApiCall<JSONObject> api = PassportClient.getUserInfoHelper().getUserInfoFields(UserInfoHelper.getUserId(), "insecure_account");
        api.setRetryCount(2).setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                final String code = data.optString("code");
                if (isSuccessCode(code)) {
                    if (forceLogout) {
                        PassportClient.logoutWithFlag(true);
                    }
                    cb.onFailure(code, data.optString("msg"));
                } else {
                    cb.onComplete();
                }
            }

            @Override
            public void onError(Object error) {
                cb.onNetworkError();
            }
        });

        PassportClient.getCoreStorage().send(api);
    }

    private boolean isSuccessCode(String code) {
        // Matches only these two codes; in both callers they lead to onFailure, and in
        // renewAuthCookie always, and in checkInsecureAccount when forced, to logout.
        return "A00001".equals(code) || "A00005".equals(code);
    }

    /**
     * Any pending server logout is retried first. When logged out the callback gets onFailure("",
     * ""). Otherwise the user info is fetched again: a server failure logs out and passes the code
     * and message on, while a network error leaves the session as it is.
     */
    public void refreshAuthCookie(final DeviceCallback callback) {
        resumeLogout();
        if (!PassportClient.isLoggedIn()) {
            notifyFailure(callback, "", "");
            return;
        }
        fetchUserInfo(UserInfoHelper.getUserId(), new DeviceCallback() {
            @Override
            public void onComplete() {
                notifyComplete(callback);
            }

            @Override
            public void onFailure(String code, String message) {
                PassportClient.logoutWithFlag(true);
                notifyFailure(callback, code, message);
            }

            @Override
            public void onNetworkError() {
                notifyNetworkError(callback);
            }
        });
    }

    /**
     * Saves with empty uname, nickName and token, so every stored field falls back to the
     * response's own values.
     */
    public void onLoginSuccess(UserInfo.LoginResponse some, boolean isLoginBefore) {
        saveLoginResponse(some, "", "", "", isLoginBefore);
    }

    /**
     * By position, token lands in saveLoginResponse's uname slot and uid in its nickName slot,
     * while its token argument is always "" here, so lastUname comes from response.uname.
     */
    public void onLoginSuccess(UserInfo.LoginResponse some, String token, String uid, boolean isLoginBefore) {
        saveLoginResponse(some, token, uid, "", isLoginBefore);
    }

    /**
     * Ignored when logged out, when the value is empty, or when it equals the current user id.
     * Otherwise the login response of the detailed user info is changed in place and saved; that
     * response must be non-null.
     */
    public void updateAuthCookie(String authCookie) {
        if (!PassportClient.isLoggedIn() || PBUtils.isNullOrEmpty(authCookie) || authCookie.equals(UserInfoHelper.getUserId())) {
            return;
        }
        UserInfo userInfo = PassportClient.getUserInfoDetail();
        userInfo.getLoginResponse().cookieQencry = authCookie;
        PassportClient.updateUserInfo(userInfo);
    }

    public void renewAuthCookie(String renewCookie, final DeviceCallback callback, boolean fromWakeUpApp) {
        // Failures are reported only when fromWakeUpApp is set; other callers get no notification
        // for these early returns.
        if (!PassportClient.isLoggedIn() || PBUtils.isNullOrEmpty(DeviceIdentity.getDeviceId())) {
            if (fromWakeUpApp) {
                notifyFailure(callback, "P998", "current is logout or dfp is empty");
            }
            return;
        }
        // The throttle key is per login id, so each account has its own renewal window.
        final String key = "Last_RenewAuthcookie_Time_" + UserInfoHelper.getLoginId();
        long lastTime = PreferenceUtils.getLong(key, -101L, SP_NAME_PASSPORTS);
        // When the current file lacks the key, the legacy file is read with default 0, so an
        // account never renewed passes the check below.
        if (lastTime == -101L) {
            lastTime = PreferenceUtils.getLong(key, 0L, "default_sharePreference");
        }
        // renew at most once per 24 hours
        if (System.currentTimeMillis() - lastTime < 24 * 60 * 60 * 1000) {
            if (fromWakeUpApp) {
                notifyFailure(callback, "P999", "renew authcookie count > 1 in 24 hours, so return");
            }
            return;
        }
        String md5 = DeviceIdentity.getDfp();
        ApiCall<JSONObject> api = PassportClient.getUserInfoHelper().renewAuthCookie(renewCookie, md5);
        api.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                // An empty code is treated as a transport problem rather than a server answer.
                if (PBUtils.isNullOrEmpty(code)) {
                    notifyNetworkError(callback);
                } else if (isSuccessCode(code)) {
                    // These two codes end the session through logoutSilently(true) before the
                    // failure is reported.
                    logoutSilently(true);
                    if (callback != null) {
                        // The renewal time is saved only when a callback was given, so calls
                        // without one do not start the 24-hour window.
                        PreferenceUtils.saveLong(key, System.currentTimeMillis(), SP_NAME_PASSPORTS);
                        callback.onFailure(code, data.optString("msg"));
                    }
                } else {
                    // A non-empty "data" value is the new login cookie; updateAuthCookie still
                    // ignores it when it equals the current user id.
                    String authcookie = data.optString("data");
                    if (!PBUtils.isNullOrEmpty(authcookie)) {
                        updateAuthCookie(authcookie);
                    }
                    if (callback != null) {
                        PreferenceUtils.saveLong(key, System.currentTimeMillis(), SP_NAME_PASSPORTS);
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onError(Object error) {
                notifyNetworkError(callback);
            }
        });
        PassportClient.getCoreStorage().send(api);
    }

    /**
     * A null response is only logged. Otherwise a new UserInfo with status LOGIN is built and
     * stored, with !isLoginBefore passed to setUserInfo, then verification state, mail activation
     * ("1" in signature), the latest user id and the email status are updated.
     */
    public void saveLoginResponse(UserInfo.LoginResponse response, String uname, String nickName, String token, boolean isLoginBefore) {
        if (response == null) {
            Logger.log(LOG_TAG, "loginResponse is null, so return");
            return;
        }
        if (!isLoginBefore) {
            PingbackBase.sendPingback("login_success");
        }
        UserInfo info = new UserInfo();
        info.setCookie(response.cookieQencry);
        info.setLastUname(PBUtils.isNullOrEmpty(token) ? response.uname : token);
        // uname holds the area code and uid the phone, as UserTable stores them and logout keeps them
        info.setUname(PBUtils.isNullOrEmpty(uname) ? response.userAreaCode : uname);
        info.setUid(PBUtils.isNullOrEmpty(nickName) ? response.mobile : nickName);
        // The avatar URL comes from response.email here, and logout falls back to the same field,
        // so the two must change together.
        info.setToken(response.nickname);
        info.setAvatarUrl(response.email);
        info.setLoginResponse(response);

        info.setUserStatus(UserInfo.UserStatus.LOGIN);
        PassportClient.setUserInfo(info, !isLoginBefore);

        updateVerificationState(response);
        saveLoginMailActivated("1".equals(response.signature));
        saveLatestLoginUserId(response.getUid());
        // Only the unset state -1 is moved to 0; an existing email state is left alone.
        if (UserInfoHelper.getEmailActivateState() == -1) {
            UserInfoHelper.setStatus(0);
        }
    }

    private void saveLatestLoginUserId(String userId) {
        PreferenceUtils.saveString(KEY_LATEST_LOGIN_USER_ID, userId, SP_NAME_PASSPORTS);
    }

    public String getLatestLoginUserId() {
        // Returns "" when no login has been saved yet.
        return PreferenceUtils.getString(KEY_LATEST_LOGIN_USER_ID, "", SP_NAME_PASSPORTS);
    }

    private void updateVerificationState(UserInfo.LoginResponse response) {
        // Once the state is 1 nothing changes; getVerificationState may itself raise it to 1 here
        // when logged in with an email.
        if (getVerificationState() == 1) {
            return;
        }
        if (response == null) {
            return;
        }
        // 0 only when the token is empty and city is neither "2" nor "4". Example: token "" with
        // city "2" gives 1; token "" with city "7" gives 0. The write goes through getInstance(),
        // so the shared instance is the one updated.
        if (PBUtils.isNullOrEmpty(response.token) && !"2".equals(response.city)
                && !"4".equals(response.city)) {
            getInstance().setVerificationState(0);
        } else {
            getInstance().setVerificationState(1);
        }
    }

    private void saveLoginMailActivated(boolean signature) {
        PreferenceUtils.saveBoolean(LOGIN_MAIL_ACTIVATED, signature, SP_NAME_PASSPORTS);
    }

    public int getVerificationState() {
        // Reading has a side effect: when logged in with a non-empty email, the state is raised to
        // 1 and persisted; it is never lowered here.
        if (verificationState != 1) {
            if (PassportClient.isLoggedIn() && !UserInfoHelper.isEmailEmpty()) {
                setVerificationState(1);
            }
        }
        return verificationState;
    }

    public void setVerificationState(int verificationState) {
        this.verificationState = verificationState;
        // Stored in the preferences file named by UserInfoHelper, not SP_NAME_PASSPORTS;
        // loadVerificationState reads the same file.
        PreferenceUtils.saveInt("VERIFICATION_STATE", verificationState, UserInfoHelper.getSharedPrefsName());
    }

    private int loadVerificationState() {
        return PreferenceUtils.getInt("VERIFICATION_STATE", -1, UserInfoHelper.getSharedPrefsName());
    }

    /**
     * A successful vip answer copies five vip fields into the response; an error marks four vip
     * codes "A00301" instead, so those four holders must be non-null on the response. Either way
     * the login is saved and exactly one callback runs, the login callback taking priority over
     * the device callback.
     */
    public void fetchVipThenLogin(final UserInfo.LoginResponse response, final boolean isLoginBefore, final LoginCallback loginCallback, final DeviceCallback deviceCallback) {
        fetchVipInfo(response, new ResultCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse data) {
                // Also false for null, though fetchVipInfo already turns a null result into
                // onError.
                if (data instanceof UserInfo.LoginResponse) {
                    response.vipList = data.vipList;
                    response.tennisVip = data.tennisVip;
                    response.vip = data.vip;
                    response.funVip = data.funVip;
                    response.sportVip = data.sportVip;
                    finishVipLogin();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                // vipList is left as the login response had it; only the four codes are set.
                response.tennisVip.code = "A00301";
                response.vip.code = "A00301";
                response.funVip.code = "A00301";
                response.sportVip.code = "A00301";
                finishVipLogin();
            }

            private void finishVipLogin() {
                onLoginSuccess(response, isLoginBefore);
                if (loginCallback != null) {
                    loginCallback.onAuthPassed(response);
                } else if (deviceCallback != null) {
                    deviceCallback.onComplete();
                }
            }
        });
    }

    public void setVerifying(boolean verifying) {
        // Only stored and returned here; nothing in this class reads it.
        this.verifying = verifying;
    }

    public boolean isVerifying() {
        return verifying;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void verifyPhoneNumber(String mobile, String authcode, String areaCode, final int callScenario, final DeviceCallback deviceCallback) {
        String uid = "";
        // The user id is sent only when logged in and the scenario is 26 or 5; otherwise "" is
        // sent.
        if (PassportClient.isLoggedIn() && (callScenario == 26 || callScenario == 5)) {
            uid = UserInfoHelper.getUserId();
        }
        String deviceid = "";
        // A device token is preferred, then the device key; with neither, "" is sent.
        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getDeviceToken())) {
            deviceid = PBUtils.urlEncode(DeviceInfo.getInstance().getDeviceToken());
        } else if (DeviceInfo.getInstance().hasDeviceKey()) {
            deviceid = PBUtils.urlEncode(DeviceInfo.getInstance().getDeviceKey());
        }
        ApiCall<JSONObject> verifyApiCall = PassportClient.getService(PassportApi.class).verifyAuthCode(areaCode, PBUtils.urlEncode(authcode), mobile, String.valueOf(callScenario), uid, "1", deviceid);
        verifyApiCall.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = data.optJSONObject("data");
                    if (dataJson != null) {
                        String token = dataJson.optString("token");
                        // The returned token becomes the user id for scenarios 4 and 5 and the
                        // session key for scenario 2; other scenarios drop it.
                        if (callScenario == 4 || callScenario == 5) {
                            setUserId(token);
                        } else if (callScenario == 2) {
                            setSessionKey(token);
                        }
                        if (dataJson.has("verifyPhoneResult")) {
                            JSONObject verifyPhoneResultJson = dataJson.optJSONObject("verifyPhoneResult");
                            if (verifyPhoneResultJson != null) {
                                // The Metrics field names differ from the JSON keys: newUser to
                                // pageIndex, toBind to pageSize, notAllowBindOld to flags,
                                // bind_type to total, accountType to keyword, name to sortOrder.
                                // Missing keys give 0 or "".
                                Metrics metrics = new Metrics();
                                metrics.pageIndex = verifyPhoneResultJson.optInt("newUser");
                                metrics.pageSize = verifyPhoneResultJson.optInt("toBind");
                                metrics.flags = verifyPhoneResultJson.optInt("notAllowBindOld");
                                metrics.total = verifyPhoneResultJson.optInt("bind_type");
                                metrics.keyword = verifyPhoneResultJson.optString("accountType");
                                metrics.sortOrder = verifyPhoneResultJson.optString("name");
                                DeviceInfo.getInstance().setMetrics(metrics);
                            }
                        }
                    }

                    // onComplete is sent for any "A00000" answer, even one without a data object.
                    if (deviceCallback != null) {
                        deviceCallback.onComplete();
                    }
                } else {
                    if (deviceCallback != null) {
                        deviceCallback.onFailure(code, data.optString("msg"));
                    }
                }
            }

            @Override
            public void onError(Object error) {
                notifyNetworkError(deviceCallback);
            }
        });
        PassportClient.getCoreStorage().send(verifyApiCall);
    }

    public void requestVerificationWithCode(int callScenario, String mobileOrAreaCode, final String authCode, String newDevice,
                                            final String domain, final VerificationCallback callback) {
        // The user id is sent only when logged in, and the device key only when one exists.
        String uid = PassportClient.isLoggedIn() ? UserInfoHelper.getUserId() : "";
        String devicekey = DeviceInfo.getInstance().hasDeviceKey() ? DeviceInfo.getInstance().getDeviceKey() : "";
        ApiCall<JSONObject> requestCodeApi = PassportClient.getUserInfoHelper().sendAuthCode(callScenario,
                RequestSigner.rsaEncrypt(mobileOrAreaCode), authCode, "1", uid, domain, devicekey);
        requestCodeApi.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                // optString returns "" for a missing code, never null, so this String switch
                // cannot throw and such a response falls to default.
                switch (code) {
                    case "A00000":
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        break;
                    case "P00174":
                        if (null != callback) {
                            callback.onRequireBind();
                        }
                        break;
                    case "P00223":
                        // The check-environment result sits two "data" levels deep; it is stored
                        // before onError so the callback can read it from DeviceInfo.
                        JSONObject json = JsonUtils.getJsonObject(JsonUtils.getJsonObject(data, "data"), "data");
                        if (json != null) {
                            CheckEnvResult envResult = new CheckEnvResult();
                            envResult.setLevel(json.optInt("level"));
                            envResult.setToken(json.optString("token"));
                            envResult.setAuthType(json.optInt("auth_type"));
                            DeviceInfo.getInstance().setCheckEnvResult(envResult);
                        }
                        if (null != callback) {
                            callback.onError(code, msg);
                        }
                        break;
                    default:
                        if (null != callback) {
                            callback.onError(code, msg);
                        }
                }
            }

            @Override
            public void onError(Object error) {
                if (null != callback) {
                    callback.onNetworkError();
                }
            }
        });
        PassportClient.getCoreStorage().send(requestCodeApi);
    }

    public void requestVerificationWithSource(int callScenario, String mobileOrAreaCode, final String source,
                                              final String domain, final VerificationCallback callback) {
        // The source is passed in the authCode slot, with "" for newDevice.
        requestVerificationWithCode(callScenario, mobileOrAreaCode, source, "", domain, callback);
    }

    public void requestVerification(int callScenario, String mobileOrAreaCode, final String domain, final VerificationCallback callback) {
        requestVerificationWithCode(callScenario, mobileOrAreaCode, domain, "", null, callback);
    }

    /**
     * "A00000" with a data object stores the token and reports the auth cookie and the new-user
     * flag. "P00908" asks for a phone number. Everything else, including "A00000" without data,
     * reaches onError.
     */
    public void verifyAuthCode(final int callScenario, String areaCode, String mobile, String authcode, final SmsLoginListener listener) {
        ApiCall<JSONObject> smsLoginVerifyApi = PassportClient.getService(PassportApi.class).loginByAuthCode(areaCode, mobile, authcode, callScenario, 1, PassportClient.getSdkConfig().getDeviceName(), PassportClient.getSdkConfig().getProductId(), DeviceIdentity.getDfp());
        smsLoginVerifyApi.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                String msg = data.optString("msg");
                if ("A00000".equals(code)) {
                    JSONObject dataJson = data.optJSONObject("data");
                    if (dataJson != null) {
                        String authcookie = dataJson.optString("authcookie");
                        // A missing isNewUser is treated as a new user.
                        boolean newUser = dataJson.optBoolean("isNewUser", true);
                        String token = dataJson.optString("token");
                        setToken(token);
                        if (listener != null) {
                            listener.onSuccess(authcookie, newUser);
                        }
                        return;
                    }
                }

                if ("P00908".equals(code)) {
                    if (listener != null) {
                        listener.onPhoneRequired(msg);
                    }
                    return;
                }

                if (listener != null) {
                    // These two codes are prefixed to the message, for example "P00180" with
                    // "text" gives "P00180#text", so the listener can tell them apart.
                    if ("P00182".equals(code) || "P00180".equals(code)) {
                        msg = code + "#" + msg;
                    }
                    listener.onError(msg);
                }
            }

            @Override
            public void onError(Object error) {
                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });
        PassportClient.getCoreStorage().send(smsLoginVerifyApi);
    }

    public void fetchNewAuthCookie(String userId) {
        // Sends the current user id together with the given id; only an "A00000" answer with a
        // non-empty new cookie updates the stored cookie, and errors are ignored.
        ApiCall<JSONObject> api = PassportClient.getUserInfoHelper().upgradeAuthCookie(UserInfoHelper.getUserId(), userId);
        api.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.optString("code");
                if ("A00000".equals(code)) {
                    String newCookie = data.optString("data");
                    if (!PBUtils.isNullOrEmpty(newCookie)) {
                        LoginManager.getInstance().updateAuthCookie(newCookie);
                    }
                }
            }

            @Override
            public void onError(Object error) {
            }
        });
        PassportClient.getCoreStorage().send(api);
    }

    private void logoutOnServer(final String userId) {
        // Success sets LOGIN_OUT_INFO to "", which also drops any earlier pending id; failure
        // stores this id for resumeLogout.
        ApiCall<JSONObject> logoutApi = PassportClient.getUserInfoHelper().logout(userId);
        logoutApi.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                clearLogoutInfo();
            }

            @Override
            public void onError(Object error) {
                saveLogoutInfo(userId);
            }

            // kept so that the logout can be retried later by resumeLogout
            private void saveLogoutInfo(String userId) {
                PreferenceUtils.saveString("LOGIN_OUT_INFO", userId, SP_NAME_PASSPORTS);
            }

            private void clearLogoutInfo() {
                PreferenceUtils.saveString("LOGIN_OUT_INFO", "", SP_NAME_PASSPORTS);
            }
        });
        PassportClient.getCoreStorage().send(logoutApi);
    }

    private void logoutSilently(boolean remote) {
        // Passes remote=true, so logout skips the server logout request, and uses LOGOUT status.
        logout(remote, UserInfo.UserStatus.LOGOUT);
    }

    /**
     * With login active, remote=false sets login status 3 and returns at once, so nothing is
     * cleared and no listener is told; remote=true sets status 2 and continues. A server logout is
     * sent only when remote is false and a user is logged in. Display fields survive into a new
     * UserInfo with an empty login response, then stored login data and account caches are
     * cleared, event token 2 is sent and the listener's onLogout runs.
     */
    public void logout(boolean remote, UserInfo.UserStatus status) {
        if (LoginPrefs.isLoginActive()) {
            if (!remote) {
                PassportClient.getSdkSettings().getAccountSettings().setLoginStatus(3, null);
                return;
            }
            PassportClient.getSdkSettings().getAccountSettings().setLoginStatus(2, null);
        }
        if (!remote && PassportClient.isLoggedIn()) {
            logoutOnServer(UserInfoHelper.getUserId());
        }
        // Counts each logout that gets this far, for example 4 becomes 5.
        int activeLogoutCount = PreferenceUtils.getInt("ACTIVE_LOGOUT_COUNT", 0, SP_NAME_PASSPORTS);
        PreferenceUtils.saveInt("ACTIVE_LOGOUT_COUNT", activeLogoutCount + 1, SP_NAME_PASSPORTS);

        resetTokens();
        UserInfo info = new UserInfo();
        UserInfo oldInfo = PassportClient.getUserInfo();
        info.setLastUname(oldInfo.getLastUname());
        info.setUname(oldInfo.getUname());
        info.setUid(oldInfo.getUid());
        info.setToken(oldInfo.getToken());
        String avatarUrl = oldInfo.getAvatarUrl();
        // An empty avatar URL falls back to the old login response's email field, where
        // saveLoginResponse stored it.
        if (PBUtils.isNullOrEmpty(avatarUrl)) {
            if (oldInfo.getLoginResponse() != null) {
                avatarUrl = oldInfo.getLoginResponse().email;
            }
        }
        info.setAvatarUrl(avatarUrl);
        info.setUserStatus(status);
        info.setLoginResponse(createEmptyLoginResponse());

        // oldInfo is read before updateUserInfo replaces it, so syncUserInfo still sees the
        // previous login response.
        syncUserInfo(oldInfo);
        PassportClient.updateUserInfo(info);

        saveLoginMailActivated(false);
        UserInfoHelper.setStatus(-1);

        PassportClient.getSdkSettings().getAccountSettings().clearLoginInfo();
        PassportClient.getSdkSettings().getAccountSettings().clearUserCache();
        PassportClient.getSdkSettings().getAccountSettings().clearSession();
        PassportClient.getSdkSettings().getAccountSettings().clearSsoState();
        if (ModuleManager.getInstance().isUseEventMetroForBiz()) {
            ModuleManager.getInstance().sendEvent(new CallbackToken(2));
        }
        if (loginListener != null) {
            loginListener.onLogout();
        }
    }

    private void syncUserInfo(UserInfo oldInfo) {
        // With keep-login on, the old response's uid and token are kept as the login cookie and
        // account; with it off, both are set to "". Nothing is written when the old user had no
        // login response.
        if (oldInfo.getLoginResponse() != null) {
            String oldCookie = oldInfo.getLoginResponse().getUid();
            String oldToken = oldInfo.getLoginResponse().token;
            boolean isKeepLogin = LoginPrefs.isKeepLogin();
            LoginPrefs.setLoginCookie(isKeepLogin ? oldCookie : "");
            LoginPrefs.setLoginAccount(isKeepLogin ? oldToken : "");
        }
    }

    private void resetTokens() {
        clearTokenPrefs();
    }

    /**
     * Expiry and save time go to 0 and both tokens to "", so no stored token outlives the logout.
     */
    private void clearTokenPrefs() {
        Logger.log(LOG_TAG, "logout so refresh all token data");
        PreferenceUtils.saveLong("passport_expires_in", 0L, SP_NAME_PASSPORTS);
        PreferenceUtils.saveString("passport_refresh_token", "", SP_NAME_PASSPORTS);
        PreferenceUtils.saveString("passport_access_token", "", SP_NAME_PASSPORTS);
        PreferenceUtils.saveLong("passport_save_time", 0L, SP_NAME_PASSPORTS);
    }

}
