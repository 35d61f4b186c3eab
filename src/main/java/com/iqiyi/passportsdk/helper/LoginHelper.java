/*
 * Keeps login-session scratch state in one shared instance and sends the passport network requests
 * for SMS codes, third-party and device login, phone and password changes, and FIDO or fingerprint
 * enrollment and sign-in. Every request method builds an ApiCall through PassportCore.getModule(),
 * attaches a ResultCallback that reads the reply's "code", "msg" and "data" fields, and adds it to
 * PassportCore.getRequestQueue(). Outcomes therefore reach the caller later, through the
 * DeviceCallback or SmsCallback it passed. Multi-step flows share fields: challenge requests store
 * a challenge or register token, the need-verify flag, a refresh token or a session id, and later
 * steps read these through getters; the P00915 reply stores its token in the email field.
 * SimpleCallback, AuthCookieCallback, handleLoginResponse and the notify helpers turn a reply into
 * onSuccess, onFailure(code, msg) or onError, mostly skipping a null callback.
 */
package com.iqiyi.passportsdk.helper;

import com.iqiyi.passport.util.PBUtils;

import android.text.TextUtils;

import com.iqiyi.passport.base.BaseCore;
import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Metrics;
import com.iqiyi.passportsdk.internal.PassportUrls;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.response.LoginResponseParser;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.thirdparty.login.MobileThirdPartyLogin;
import com.iqiyi.passportsdk.util.JsonUtils;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPrefs;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * Final with a private constructor, so getInstance is the only way to get the object and every
 * caller shares the same field values.
 */
public final class LoginHelper {

    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to an object whose constructor has not finished.
     */
    private static volatile LoginHelper instance;

    private LoginHelper() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test, run under the
     * class lock, stops two threads that both saw null from each constructing one, so exactly one
     * instance is ever created.
     */
    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * These session values are plain fields with no synchronization; each setter simply
     * overwrites, and no method here resets them except through those setters.
     */
    private String userToken;
    private String cookie;
    private int loginType = 0;
    private String account;
    /**
     * Password hash as set by callers; bindSocialAccount sends it with the bind request and
     * replacePhone sends it as the last argument of the captcha replace call.
     */
    private String pwdHash;
    /**
     * Read by changePassword as the user-provided email. startAuthentication's P00915 branch
     * overwrites it with the token from the reply, so whichever ran last decides what
     * changePassword sends.
     */
    private String email;
    /**
     * Holds the FIDO login challenge. requestFidoLoginChallenge and requestFidoChallenge reset it
     * to an empty string before sending, then store the server's challenge on a matching reply.
     */
    private String registerToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Delegates on every call and keeps no copy here, so the value is whatever DeviceIdentity
     * currently answers.
     */
    public String getDeviceId() {
        return DeviceIdentity.getDeviceId();
    }

    public String getDeviceKey() {
        return com.iqiyi.login.cookie.DeviceInfo.getInstance().getDeviceKey();
    }

    public void setPwdHash(String pwdHash) {
        this.pwdHash = pwdHash;
    }

    public String getPwdHash() {
        return pwdHash;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes straight to PassportPrefs rather than to a field here; queryAuthType and bindFido
     * write the same preference, and the last write wins.
     */
    public void setAuthType(int type) {
        PassportPrefs.setAuthType(type);
    }

    public String getEmail() {
        return this.email;
    }

    public String getRegisterToken() {
        return registerToken;
    }

    public void setRegisterToken(String registerToken) {
        this.registerToken = registerToken;
    }

    /**
     * Same as requestLoginWithExtra with an empty extra-data value.
     */
    public void requestLogin(int authType, String authToken, String authExInfo,
                             final SmsCallback callback) {
        requestLoginWithExtra(authType, authToken, authExInfo, "", callback);
    }

    /**
     * Maps the SMS send reply onto SmsCallback: A00000 gives onSuccess, P00174 gives onOverLimit,
     * any other code gives onError with that code and message, and a transport failure gives
     * onNetworkError.
     */
    public void requestLoginWithExtra(int authType, String authToken, String authExInfo, String extraData, final SmsCallback callback) {
        // authToken is the phone number, authExInfo its area code and extraData the env token.
        PassportNetApi.sendSmsCodeWithType(extraData, authToken, authExInfo, authType, new ResultCallback<CheckEnvResult>() {
            @Override
            public void onSuccess(CheckEnvResult result) {
                // Returning here when there is no callback means a null result is never inspected.
                if (callback == null) {
                    return;
                }
                if (result != null && "A00000".equals(result.getCode())) {
                    callback.onSuccess();
                } else if (result != null && "P00174".equals(result.getCode())) {
                    callback.onOverLimit();
                } else {
                    // A null result also lands here and is reported as onError(null, null), so
                    // callers must accept a null code and message.
                    callback.onError(result == null ? null : result.getCode(), result == null ? null : result.getMsg());
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
    }

    /**
     * Picks one of two login routes from LoginManager.isMobileLogin(); both finish only through
     * the callback, never through a return value.
     */
    public void loginWithAuthCode(String authcode, String source, String secret,
                                  final DeviceCallback callback) {

        if (LoginManager.getInstance().isMobileLogin()) {
            // The same MobileThirdPartyLogin object builds the URL and parses the reply, so the
            // string handed to onSuccess is whatever its parser extracts; handleAuthCookie then
            // checks it.
            MobileThirdPartyLogin mobileLogin = new MobileThirdPartyLogin();
            String url = mobileLogin.buildMobileLoginUrl(authcode, source, secret);
            ApiCall<String> request = ApiCall.create(String.class)
                    .setUrl(url)
                    .setParser(mobileLogin)
                    .build()
                    .setCallback(new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String authcookie) {
                            handleAuthCookie(authcookie, callback);
                        }

                        @Override
                        public void onFailure(Object error) {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    });
            PassportCore.getRequestQueue().add(request);
        } else {
            // The stored login token is URL-encoded before use; when none is stored an empty
            // string is sent instead.
            String loginToken = "";
            if (LoginManager.getInstance().hasLoginToken()) {
                loginToken = PBUtils.urlEncode(LoginManager.getInstance().getLoginToken());
            }
            // This local shadows the registerToken field, which stays untouched; a null result
            // from encodeParam is replaced with an empty string in the call below.
            String registerToken = PassportUrls.encodeParam(PassportCore.getSdkConfig().getAppKey());
            ApiCall<JSONObject> request = PassportCore.getModule()
                    .requestSocialLogin("18", authcode, source, secret, "1", "1",
                            loginToken, "userinfo",
                            registerToken == null ? "" : registerToken, "1");
            request.setCallback(new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    // Parser mode 1 turns the JSON into a LoginResponse; a null parse result is
                    // reported as onFailure(null, null).
                    LoginResponseParser parser = new LoginResponseParser(1);
                    UserInfo.LoginResponse loginResponse = parser.parseLoginResponse(object);
                    if (loginResponse != null) {
                        String responseCode = loginResponse.code;
                        if ("".equals(responseCode)) {
                            // On the expected code the reply's cookieQencry is handed to the login
                            // package's LoginHelper, whose verifyWithCallback then drives the same
                            // callback.
                            com.iqiyi.passportsdk.login.LoginHelper.getInstance().verifyWithCallback(loginResponse.cookieQencry, callback);
                        } else {
                            if (callback != null) {
                                callback.onFailure(loginResponse.code, loginResponse.msg);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null, null);
                        }
                    }
                }

                @Override
                public void onFailure(Object error) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            PassportCore.getRequestQueue().add(request);
        }
    }

    /**
     * Receives the string parsed from the mobile login reply. Only the expected value starts
     * verification; any other value is passed back as the failure code with a null message.
     */
    private void handleAuthCookie(String authcookie, DeviceCallback callback) {
        if ("".equals(authcookie)) {
            // Verifies the cookieQencry that LoginManager already holds, not the parsed string
            // itself.
            PassportCore.verifyAuthToken(
                    LoginManager.getInstance().getLoginResponse().cookieQencry,
                    new DeviceCallback() {
                // Verification errors and verification failures both reach the caller as onError,
                // so the code and message from verification are dropped.
                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onSuccess() {
                    // After verification, four fields are copied from LoginManager's response onto
                    // the current user's login response, so the bind and login state from the
                    // login step carry over into the verified user info.
                    UserInfo.LoginResponse response = PassportCore.getCurrentUserInfo().getLoginResponse();
                    response.bindState = LoginManager.getInstance().getLoginResponse().bindState;
                    response.accountState = LoginManager.getInstance().getLoginResponse().accountState;
                    response.bindToken = LoginManager.getInstance().getLoginResponse().bindToken;
                    response.loginState = LoginManager.getInstance().getLoginResponse().loginState;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(authcookie, null);
            }
        }
    }

    public void requestVerifyCode(final String email, String authCode, String authcookie, int target, final DeviceCallback callback) {
        // Callers pass the area code first and the phone number third.
        com.iqiyi.login.cookie.LoginManager.getInstance().verifyPhoneNumber(authcookie, authCode, email, target, callback);
    }

    /**
     * Binds or updates the account phone with a fresh SMS code. The logged-in and logged-out cases
     * differ in which identifiers are sent and in how a successful reply is finished.
     */
    public void updateUserInfo(
            boolean needDeviceToken, final String account, final String authCode, final String accountInfo,
            final String deviceName, final DeviceCallback callback) {
        String tempToken = "";
        String currentUid;
        String cachedAuthcookie;
        // When logged in, the current uid and the stored bindToken identify the user. When logged
        // out, only the temporary token from LoginManager is known, and uid and cookie are sent
        // empty.
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
            cachedAuthcookie = PassportCore.getCurrentUserInfo().getLoginResponse().bindToken;
        } else {
            tempToken = LoginManager.getInstance().getTempToken();
            currentUid = "";
            cachedAuthcookie = "";
        }

        // Product type is 26 when a device token is wanted and 3 otherwise.
        int productType = 3;
        if (needDeviceToken) {
            productType = 26;
        }
        // The temporary token takes priority over the stored login token. Because tempToken is
        // only read when logged out, a logged-in call uses the login token if one exists. Example:
        // logged out with temp token "t" sends urlEncode("t"); logged in with no login token sends
        // "".
        String loginToken = "";
        if (!TextUtils.isEmpty(tempToken)) {
            loginToken = PBUtils.urlEncode(tempToken);
        } else {
            if (LoginManager.getInstance().hasLoginToken()) {
                loginToken = PBUtils.urlEncode(LoginManager.getInstance().getLoginToken());
            }
        }
        // Account info, device name and device id are URL-encoded here. updateUserInfoWithCode
        // passes the same kinds of values without URL-encoding, so any change to encoding has to
        // be made in each method separately.
        ApiCall<JSONObject> request = PassportCore.getModule().requestUpdateUserInfo(
                account, authCode, currentUid, PBUtils.urlEncode(accountInfo), "1",
                PBUtils.urlEncode(PassportUrls.encodeParam(deviceName)), PBUtils.urlEncode(DeviceIdentity.getDeviceId()),
                cachedAuthcookie, productType + "", loginToken);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                if ("".equals(responseCode)) {
                    JSONObject data = object.optJSONObject("data");
                    String authcookie = null;
                    if (data != null) {
                        authcookie = data.optString("authcookie");
                    }
                    // A logged-in user is updated locally: authCode is written as the phone and
                    // loginState becomes "3". cookieQencry is replaced only when the reply carried
                    // a non-empty authcookie, so an empty one keeps the old cookie.
                    if (PassportCore.isLoggedIn()) {
                        UserInfo userInfo = PassportCore.getUserInfoDetail();
                        userInfo.getLoginResponse().phone = authCode;
                        userInfo.getLoginResponse().loginState = "3";
                        if (!PBUtils.isNullOrEmpty(authcookie)) {
                            userInfo.getLoginResponse().cookieQencry = authcookie;
                        }
                        PassportCore.updateUserInfo(userInfo);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // A logged-out user has no local record to patch, so the returned
                        // authcookie is verified and the verify call reports directly to the
                        // caller's callback.
                        PassportCore.verifyAuthToken(authcookie, callback);
                    }
                } else {
                    if (callback != null) {
                        // The code and message are read again from the reply; a missing field
                        // yields an empty string from optString, not null.
                        callback.onFailure(object.optString("code"), object.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Same flow as updateUserInfo with an extra account token, except that values go out without
     * URL-encoding and the accountCode argument becomes the stored phone.
     */
    public void updateUserInfoWithCode(
            boolean needDeviceToken, String accountToken, final String accountCode, final String authCode, final String accountInfo,
            final String deviceName, final DeviceCallback callback) {
        String tempToken = "";
        String currentUid;
        String cachedAuthcookie;
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
            cachedAuthcookie = PassportCore.getCurrentUserInfo().getLoginResponse().bindToken;
        } else {
            tempToken = LoginManager.getInstance().getTempToken();
            currentUid = "";
            cachedAuthcookie = "";
        }

        int productType = 3;
        if (needDeviceToken) {
            productType = 26;
        }
        String loginToken = "";
        if (!TextUtils.isEmpty(tempToken)) {
            // Unlike updateUserInfo, the chosen token is sent raw here.
            loginToken = tempToken;
        } else {
            if (LoginManager.getInstance().hasLoginToken()) {
                loginToken = LoginManager.getInstance().getLoginToken();
            }
        }
        ApiCall<JSONObject> request = PassportCore.getModule().requestUpdateUserInfoWithCode(
                accountToken, accountCode, authCode, currentUid, accountInfo, "1",
                PassportUrls.encodeParam(deviceName), DeviceIdentity.getDeviceId(), cachedAuthcookie,
                productType + "", loginToken);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                if ("".equals(responseCode)) {
                    JSONObject data = object.optJSONObject("data");
                    String authcookie = null;
                    if (data != null) {
                        authcookie = data.optString("authcookie");
                    }
                    if (PassportCore.isLoggedIn()) {
                        UserInfo userInfo = PassportCore.getUserInfoDetail();
                        // Here accountCode, not authCode, is written as the phone.
                        userInfo.getLoginResponse().phone = accountCode;
                        userInfo.getLoginResponse().loginState = "3";
                        if (!PBUtils.isNullOrEmpty(authcookie)) {
                            userInfo.getLoginResponse().cookieQencry = authcookie;
                        }
                        PassportCore.updateUserInfo(userInfo);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        PassportCore.verifyAuthToken(authcookie, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(object.optString("code"), object.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Sends a new password under either the temporary token or the device token, chosen by
     * useToken; the password passes through encodeParam first.
     */
    public void checkPassword(final String pwd, boolean useToken, final DeviceCallback callback) {
        String cachedId = "";
        if (useToken) {
            cachedId = LoginManager.getInstance().getTempToken();
        } else {
            cachedId = com.iqiyi.login.cookie.DeviceInfo.getInstance().getDeviceToken();
        }
        ApiCall<JSONObject> request = PassportCore.getModule().setPassword(
                VipUtils.getAuthCookie(), PassportUrls.encodeParam(pwd), cachedId, "", "",
                DeviceIdentity.getEnvInfo());
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                // Success needs both A00000 and a data object. A00000 without data falls through
                // to onFailure("A00000", msg).
                if ("A00000".equals(responseCode)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String cookie = data.optString("authcookie");
                        // The returned authcookie is stored through the login package's
                        // LoginHelper.setCachedUserId before the callback fires, so the callback
                        // can already read it.
                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().setCachedUserId(cookie);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Returning here stops the failure report below from also firing.
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(object.optString("code"), object.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Swaps the given cookie for an upgraded one without any caller callback. Transport failures
     * are ignored, and only a non-empty string in "data" replaces the cached value.
     */
    public void refreshAuthCookie(String cookie) {
        ApiCall<JSONObject> request = PassportCore.getModule().upgradeAuthCookie(
                VipUtils.getUserId(), cookie);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                if ("".equals(responseCode)) {
                    // Here "data" is read as a plain string, not an object; this local shadows the
                    // method parameter of the same name.
                    String cookie = object.optString("data");
                    if (!PBUtils.isNullOrEmpty(cookie)) {
                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().setCachedUserId(cookie);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Binds a social account for the current user. uid is empty when logged out, and the stored
     * pwdHash goes along with the request.
     */
    public void bindSocialAccount(String authCode, String userInfo, String deviceName, final DeviceCallback callback) {
        String currentUid = "";
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
        }
        String cachedHashPwd = LoginHelper.getInstance().getPwdHash();

        ApiCall<JSONObject> request = PassportCore.getModule().requestBindAccount(
                currentUid, authCode, userInfo, deviceName, cachedHashPwd);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                // The code is read with opt rather than optString, so only a string code can match
                // the comparison below.
                Object responseCode = object.opt("code");
                if ("".equals(responseCode)) {
                    UserInfo info = PassportCore.getUserInfoDetail();
                    // The userInfo argument is saved as the user's phone before updateUserInfo
                    // stores the record.
                    info.getLoginResponse().phone = userInfo;
                    PassportCore.updateUserInfo(info);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(object.optString("code"), object.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Saves a new password, identified by uid (empty when logged out), the given cookie and the
     * email field; startAuthentication's P00915 branch may have filled that field with a token.
     */
    public void changePassword(String pwd, String cookie, final DeviceCallback callback) {
        String forToken = "";
        if (PassportCore.isLoggedIn()) {
            forToken = VipUtils.getUserId();
        }
        String userProvidedEmail = LoginHelper.getInstance().getEmail();
        String password = PassportUrls.encodeParam(pwd);
        ApiCall<JSONObject> request = PassportCore.getModule().saveNewPassword(
                forToken, cookie, userProvidedEmail, password);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                // Unlike checkPassword, a matching code reports success even when the reply has no
                // data; the authcookie is cached only when data is present.
                if ("".equals(responseCode)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String cookie = data.optString("authcookie");
                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().setCachedUserId(cookie);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(object.optString("code"), object.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Sets a new password after phone verification and returns the request key right after
     * queueing, before any reply arrives.
     */
    public String startAuthentication(String password, final PhoneReplaceCallback callback) {
        String cachedId = "";
        if (PassportCore.isLoggedIn()) {
            // The auth cookie is sent only for a logged-in user; otherwise an empty string goes in
            // its place.
            cachedId = VipUtils.getAuthCookie();
        }
        // The token the SMS-code check handed out (verifyPhoneNumber, type 2 keeps it as the session key) proves the phone.
        String deviceToken = com.iqiyi.login.cookie.LoginManager.getInstance().getSessionKey();
        ApiCall<JSONObject> request = PassportCore.getModule().saveNewPassword(cachedId, deviceToken,
                PassportUrls.encodeParam(password), DeviceIdentity.getEnvInfo());
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                // Three outcomes: A00000 caches any returned authcookie and succeeds, P00915
                // redirects to the new-password page, and every other code fails with its code and
                // message.
                if ("A00000".equals(responseCode)) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String cookie = data.optString("authcookie");

                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().setCachedUserId(cookie);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;

                }
                // A P00915 reply carries a token in data. It is kept with setEmail, so a later
                // changePassword sends it as its email argument.
                if ("P00915".equals(object.opt("code"))) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        String token = data.optString("token");
                        setEmail(token);
                    }
                    // Navigation and onRedirect both sit inside the null check, so with no
                    // callback the token is still stored but no page is opened.
                    if (callback != null) {

                        LoginManager.getInstance().navigateTo("/pages/secure/password/new_save_pwd.action");
                        callback.onRedirect();
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFailure(object.optString("code"), object.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object error) {
                callback.onError();
            }
        });
        PassportCore.getRequestQueue().add(request);
        return request.getKey();
    }

    /**
     * Requests device authorization. Area code and area pass through encodeParam, while account
     * and device key are sent as given; SimpleCallback interprets the reply.
     */
    public String requestDeviceAuth(String account, String areaCode, String deviceKey, String area, int type, DeviceCallback dfTokenCallback) {
        ApiCall<JSONObject> request = PassportCore.getModule()
                .requestDeviceAuthApi(PassportUrls.encodeParam(areaCode), account, deviceKey, PassportUrls
                        .encodeParam(area), type, 1, PassportCore.getSdkConfig().getAgentType(), "1.1");
        request.setCallback(new SimpleCallback(dfTokenCallback));
        PassportCore.getRequestQueue().add(request);
        // The key is returned as soon as the request is queued, before any reply.
        return request.getKey();
    }

    /**
     * Registers the device by calling the module's changePassword endpoint with the registration
     * token, the encoded new password, and the stored area code and phone; the reply goes through
     * SimpleCallback.
     */
    public String requestDeviceRegistration(String account, String newPassword, String regToken, int regType, DeviceCallback receivedCallback) {
        ApiCall<JSONObject> request = PassportCore.getModule()
                .changePassword(account, VipUtils.getAuthCookie(), "1.1", regToken,
                        PassportUrls.encodeParam(newPassword), VipUtils.getUserAreaCode(), LoginManager.getInstance().getPhone(),
                        regType, 1, DeviceIdentity.getDeviceId(), DeviceIdentity.getEnvInfo());
        request.setCallback(new SimpleCallback(receivedCallback));
        PassportCore.getRequestQueue().add(request);
        return request.getKey();
    }

    /**
     * The four verify methods below share one shape: uid when logged in, LoginManager's temporary
     * token as the login code, fixed values 1 and 26 plus the agent type, and handleLoginResponse
     * for the reply. They differ only in the module endpoint they call; this one uses
     * verifyPhoneAccount.
     */
    public void sendLoginVerify(String code, String verifyCode, String verifyToken, String loginType,
                                DeviceCallback localVerifyCallback) {
        String currentUid = "";
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
        }
        String loginCode = LoginManager.getInstance().getTempToken();
        handleLoginResponse(PassportCore.getModule().verifyPhoneAccount(loginCode, 1, code, verifyCode,
                verifyToken, loginType, PassportCore.getSdkConfig().getAgentType(), 26, currentUid), localVerifyCallback);
    }

    /**
     * Uses the bindLogin endpoint; otherwise identical to sendLoginVerify.
     */
    public void sendLoginVerifyCode(String code, String verifyCode, String verifyToken, String loginType,
                                    DeviceCallback localVerifyCallback) {

        String currentUid = "";
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
        }
        String loginCode = LoginManager.getInstance().getTempToken();
        handleLoginResponse(PassportCore.getModule().bindLogin(loginCode, 1, code, verifyCode,
                verifyToken, loginType, PassportCore.getSdkConfig().getAgentType(), 26, currentUid), localVerifyCallback);
    }

    /**
     * Uses the thirdPartyRegister endpoint; otherwise identical to sendLoginVerify.
     */
    public void sendRegisterVerify(String code, String verifyCode, String verifyToken, String loginType, DeviceCallback localVerifyCallback) {
        String currentUid = "";
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
        }
        String loginCode = LoginManager.getInstance().getTempToken();
        handleLoginResponse(PassportCore.getModule().thirdPartyRegister(loginCode, 1, code, verifyCode,
                verifyToken, loginType, PassportCore.getSdkConfig().getAgentType(), 26, currentUid), localVerifyCallback);
    }

    /**
     * Uses the switchLogin endpoint; otherwise identical to sendLoginVerify.
     */
    public void sendBindVerify(String code, String verifyCode, String verifyToken, String loginType, DeviceCallback localVerifyCallback) {

        String currentUid = "";
        if (PassportCore.isLoggedIn()) {
            currentUid = VipUtils.getUserId();
        }
        String loginCode = LoginManager.getInstance().getTempToken();
        handleLoginResponse(PassportCore.getModule().switchLogin(loginCode, 1, code, verifyCode,
                verifyToken, loginType, PassportCore.getSdkConfig().getAgentType(), 26, currentUid), localVerifyCallback);
    }

    /**
     * Installs parser mode 2 so the callback receives a parsed LoginResponse rather than raw JSON,
     * then queues the request.
     */
    private void handleLoginResponse(ApiCall<UserInfo.LoginResponse> request, final DeviceCallback callback) {
        request.setParser(new LoginResponseParser(2)).setCallback(new ResultCallback<UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                handleResponse(response);
            }

            private void handleResponse(UserInfo.LoginResponse response) {
                if (response != null) {
                    if ("A00000".equals(response.code)) {
                        // The login action is set to 1 and the response is saved (with false as
                        // its second argument) before the caller is told, so a caller reacting to
                        // onSuccess already sees the saved login.
                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().setLoginAction(1);
                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().saveLoginResponse(response, false);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(response.code, response.msg);
                        }
                    }
                } else {
                    if (callback != null) {
                        // A reply the parser could not turn into a LoginResponse is reported as
                        // onFailure(null, null).
                        callback.onFailure(null, null);
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Asks the server for the UAF policy, hands its uafRequest to
     * FingerprintAuthManager.checkSupport, and records the device's fingerprint support through
     * handleFingerSupportResult; there is no caller callback.
     */
    public void checkFingerSupport() {
        // Milliseconds since the epoch, sent as the request's timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis());
        ApiCall<JSONObject> request = PassportCore.getModule().getUafPolicy(timestamp);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                if ("".equals(object.optString("code"))) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        // "fido" is itself a JSON string; its uafRequest member is what
                        // checkSupport receives.
                        String fido = data.optString("fido");
                        if (!TextUtils.isEmpty(fido)) {
                            try {
                                FingerprintAuthManager.getInstance().checkSupport(new JSONObject(fido).optString("uafRequest"),
                                        new Callback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        // The support result is cast to String, and
                                        // handleFingerSupportResult parses it as an integer.
                                        handleFingerSupportResult((String) result);
                                    }
                                });
                            } catch (JSONException e) {
                                // A malformed fido string is only logged, so the stored support
                                // flags and check time stay as they were.
                                LogBuffer.log("FingerSDKLoginHelper-->",
                                        "check finger exception : " + e.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                LogBuffer.log("FingerSDKLoginHelper-->", "query server support fingerType failed");
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Turns the support check result into stored flags: 1 marks FIDO support, 2 marks keystore
     * support, and anything else clears both. The check time is written last in every case.
     */
    private void handleFingerSupportResult(String result) {
        // A string that is not a number becomes 0 and takes the default branch.
        int supportType = NetworkUtils.parseIntOrDefault(result, 0);
        long checkTime;
        switch (supportType) {
            case 1:
                // A supported type records the current time as the check time; the default branch
                // stores 0 instead.
                checkTime = System.currentTimeMillis();
                PassportPrefs.setFidoSupported(true);
                PassportPrefs.setKeystoreSupported(false);
                LogBuffer.log("FingerSDKLoginHelper-->", "support finger fido type finally");
                break;
            case 2:
                checkTime = System.currentTimeMillis();
                PassportPrefs.setKeystoreSupported(true);
                PassportPrefs.setFidoSupported(false);
                LogBuffer.log("FingerSDKLoginHelper-->", "support finger keystore type finally");
                break;
            default:
                // values above 2 carry a failure reason offset by 3
                supportType -= 3;
                // Worked examples: "5" gives 2 and sends a failure report with reason "2"; "3"
                // gives 0 and reports reason "0"; "0" or an unparsable string gives -3 and calls
                // notifyFingerFailure instead.
                if (supportType >= 0) {
                    FingerprintLoginHelper.sendFingerFailureReport("1", String.valueOf(supportType));
                } else {
                    FingerprintLoginHelper.notifyFingerFailure("1");
                }
                PassportPrefs.setFidoSupported(false);
                PassportPrefs.setKeystoreSupported(false);
                LogBuffer.log("FingerSDKLoginHelper-->", "support none type finally");
                checkTime = 0L;
                break;
        }
        // Written after the switch so that every branch stores a time.
        PassportPrefs.setFingerCheckTime(checkTime);
    }

    /**
     * Clears LoginManager's FIDO flag before starting registration with action 1.
     */
    public void startFidoRegister(String token, int authType, DeviceCallback callback) {
        LoginManager.getInstance().setFidoFlag(false);
        requestFidoRegister(token, authType, 1, callback);
    }

    /**
     * Fetches the registration challenge. On success it is stored with setChallenge before
     * onSuccess, so the callback can read it through getChallenge.
     */
    public void requestFidoRegister(String token, int authType, int action, final DeviceCallback callback) {
        String uid = VipUtils.getUserId();
        ApiCall<JSONObject> request = PassportCore.getModule().initUafRegistration(uid, token, authType, action);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                String error = object.optString("msg");
                if ("".equals(responseCode)) {
                    JSONObject dataObj = JsonUtils.getJSONObject(object, "data");
                    if (dataObj != null) {
                        String fido = JsonUtils.getString(dataObj, "fido");
                        // Both the fido string and its uafRequest must be non-empty. An empty
                        // value, a missing data object or a parse exception all end in onFailure
                        // with the reply's own code and message, which may be the matching code.
                        if (!PBUtils.isNullOrEmpty(fido)) {
                            try {
                                String uafRequest = JsonUtils.getString(new JSONObject(fido), "uafRequest");
                                if (!PBUtils.isNullOrEmpty(uafRequest)) {
                                    setChallenge(uafRequest);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                // Any exception while parsing fido is logged, and control then
                                // falls through to the failure report.
                                LogBuffer.log("RegisterManager--->", e.getMessage());
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onFailure(responseCode, error);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Sends the authenticator's response to finish registration for the current uid; only the
     * matching code counts as success.
     */
    public void confirmFidoRegister(int authType, String uafResponse, int action, final DeviceCallback callback) {
        String uid = VipUtils.getUserId();
        ApiCall<JSONObject> request = PassportCore.getModule().setUaf(uid, authType, uafResponse, action);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                String error = object.optString("msg");
                if ("".equals(responseCode)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailure(responseCode, error);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Starts a FIDO login for an account. The register token is emptied first, so a failed or
     * erroring request leaves "" rather than a stale challenge from an earlier attempt.
     */
    public void requestFidoLoginChallenge(String account, final DeviceCallback callback) {
        setRegisterToken("");
        ApiCall<JSONObject> request = PassportCore.getModule().requestSecurityKey(account);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                if ("".equals(responseCode)) {
                    JSONObject dataObj = JsonUtils.getJSONObject(object, "data");
                    String challenge = JsonUtils.getString(dataObj, "challenge");
                    // needVerify is true only when the reply's value is exactly 1.
                    int needVerify = JsonUtils.getInt(dataObj, "needVerify");
                    setRegisterToken(challenge);
                    setNeedVerify(needVerify == 1);
                    notifySuccess(callback);
                    return;
                }
                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                notifyError(callback);
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Submits a security-key registration. AuthCookieCallback verifies the authcookie in a
     * matching reply, and that verification decides the final callback.
     */
    public void sendFidoRegistration(String authCode, final String verifyToken, String regInfo, final DeviceCallback callback) {
        ApiCall<JSONObject> request = PassportCore.getModule().setSecurityKey(
                authCode, verifyToken, regInfo);
        request.setCallback(new AuthCookieCallback(callback));
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Uploads the pending report from BaseCore when there is one. The result is ignored either
     * way, and the report is not cleared here.
     */
    public void uploadPendingReport() {
        String report = BaseCore.getPendingReport();
        if (PBUtils.isNullOrEmpty(report)) {
            return;
        }
        ApiCall<JSONObject> request = PassportCore.getModule().requestUploadReport(report);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
            }

            @Override
            public void onFailure(Object error) {
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Fetches a UAF authentication challenge for an account; on success the uafRequest is stored
     * as the challenge for the following fidoAuthLogin step.
     */
    public void requestFidoAuthChallenge(String account, String areaCode, int authType, final DeviceCallback callback) {
        ApiCall<JSONObject> request = PassportCore.getModule().requestUaf(account, areaCode, authType);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                String error = object.optString("msg");
                if ("".equals(responseCode)) {
                    JSONObject dataObj = object.optJSONObject("data");
                    if (dataObj != null) {
                        String fido = dataObj.optString("fido");
                        // needVerify is stored before fido is parsed, so a reply whose fido fails
                        // to parse still updates the flag even though the caller gets onFailure.
                        int needVerify = dataObj.optInt("needVerify");
                        setNeedVerify(needVerify == 1);
                        try {
                            String uafRequest = new JSONObject(fido).optString("uafRequest");
                            setChallenge(uafRequest);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            return;
                        } catch (JSONException e) {
                            LogBuffer.log("RegisterManager--->", e.getMessage());
                        }
                    }
                }
                if (callback != null) {
                    callback.onFailure(responseCode, error);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Completes FIDO authentication; AuthCookieCallback turns the returned authcookie into a
     * verified login.
     */
    public void fidoAuthLogin(String account, String areaCode, int authType, String uafResponse, DeviceCallback callback) {
        ApiCall<JSONObject> request = PassportCore.getModule().respondUaf(account, areaCode, authType, uafResponse);
        request.setCallback(new AuthCookieCallback(callback));
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Success here depends only on a non-empty data.fido; the response code is used only when
     * reporting a failure.
     */
    public void checkFidoStatus(int authType, final DeviceCallback callback) {
        String uid = VipUtils.getUserId();
        ApiCall<JSONObject> request = PassportCore.getModule().getUafStatus(uid, authType);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                String error = object.optString("msg");
                JSONObject dataObj = object.optJSONObject("data");
                if (dataObj != null && !PBUtils.isNullOrEmpty(dataObj.optString("fido"))) {
                    if (callback != null) {
                        callback.onSuccess();
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure(responseCode, error);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Refreshes the stored auth type and fingerprint switch. On a device whose fingerprint is not
     * ready, it resets the stored state and fails with an empty code and message without sending
     * anything.
     */
    public void queryAuthType(final DeviceCallback callback) {
        if (!FingerprintLoginHelper.isDeviceFingerReady()) {
            PassportPrefs.setFingerStatusCode("");
            setAuthType(0);
            FingerprintLoginHelper.setFingerLoginSwitch(false);
            notifyFailure(callback, "", "");
            return;
        }
        String uid = VipUtils.getUserId();
        // Type 1 when fingerprint is enabled on this device, otherwise 2.
        int type = getInstance().isFingerprintEnabled() ? 1 : 2;
        ApiCall<JSONObject> request = PassportCore.getModule().unsetUaf(uid, type);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                // The status code and auth type are stored before the outcome is decided, so they
                // are updated on failure too.
                int authType = JsonUtils.getInt(JsonUtils.getJSONObject(object, "data"), "auth_type");
                PassportPrefs.setFingerStatusCode(responseCode);
                setAuthType(authType);
                // The finger login switch is turned on only when the code matches and fingerprint
                // is still enabled locally; every other path, including a transport failure, turns
                // it off.
                if ("".equals(responseCode) && FingerprintAuthManager.getInstance().isFingerprintEnabled()) {
                    FingerprintLoginHelper.setFingerLoginSwitch(true);
                    notifySuccess(callback);
                    return;
                }
                FingerprintLoginHelper.setFingerLoginSwitch(false);
                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                FingerprintLoginHelper.setFingerLoginSwitch(false);
                notifyError(callback);
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Turns the security key on with the challenge token and the authenticator response; no local
     * state changes.
     */
    public void verifyFido(String token, String uafResponse, final DeviceCallback callback) {
        ApiCall<JSONObject> request = PassportCore.getModule().turnOnSecurityKey(token, uafResponse);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                if ("".equals(responseCode)) {
                    notifySuccess(callback);
                    return;
                }
                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                notifyError(callback);
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Turns the security key off for the current uid; as with verifyFido, only the callback
     * reports the result.
     */
    public void closeFido(final DeviceCallback callback) {
        String uid = VipUtils.getUserId();
        ApiCall<JSONObject> request = PassportCore.getModule().turnOffSecurityKey(uid);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                if ("".equals(responseCode)) {
                    notifySuccess(callback);
                    return;
                }
                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                notifyError(callback);
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Fetches a challenge for binding. Like requestFidoLoginChallenge, it empties the register
     * token first and stores the new challenge there on success.
     */
    public void requestFidoChallenge(String authType, final DeviceCallback callback) {
        setRegisterToken("");
        String uid = VipUtils.getUserId();
        ApiCall<JSONObject> request = PassportCore.getModule().initSecurityKey(uid, authType);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                if ("".equals(responseCode)) {
                    String challenge = JsonUtils.getString(JsonUtils.getJSONObject(object, "data"), "challenge");
                    setRegisterToken(challenge);
                    notifySuccess(callback);
                    return;
                }
                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                notifyError(callback);
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Binds the security key. On success the auth type becomes 3 and the finger switch goes on; on
     * any failure the switch goes off.
     */
    public void bindFido(String token, String uafResponse, final DeviceCallback callback) {
        String uid = VipUtils.getUserId();
        ApiCall<JSONObject> request = PassportCore.getModule().respondSecurityKey(uid, token, uafResponse);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                if ("".equals(responseCode)) {
                    PassportPrefs.setAuthType(3);
                    // onSuccess runs before the switch is turned on, so a callback that reads the
                    // switch synchronously still sees its earlier value.
                    notifySuccess(callback);
                    FingerprintLoginHelper.setFingerLoginSwitch(true);
                    return;
                }
                FingerprintLoginHelper.setFingerLoginSwitch(false);
                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                FingerprintLoginHelper.setFingerLoginSwitch(false);
                notifyError(callback);
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * These three helpers forward to the callback only when it is non-null, which lets request
     * handlers skip the null check.
     */
    private void notifySuccess(DeviceCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void notifyFailure(DeviceCallback callback, String code, String error) {
        if (callback != null) {
            callback.onFailure(code, error);
        }
    }

    private void notifyError(DeviceCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Logs in with a token. Success saves the returned authcookie in LoginManager; failure first
     * passes the reply to handleFidoResult, then reports the code and message.
     */
    public void tokenLogin(String token, String authType, final DeviceCallback callback) {
        ApiCall<JSONObject> request = PassportCore.getModule().requestTokenLogin(1, "1.0", token, authType);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = object.optString("code");
                String error = object.optString("msg");
                if ("".equals(responseCode)) {
                    String authcookie = object.optJSONObject("data").optString("authcookie");
                    LoginManager.getInstance().saveAuthcookie(authcookie);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    handleFidoResult(responseCode, object);
                    callback.onFailure(responseCode, error);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Checks the phone with the temporary token and SMS code. accountInfo is passed through
     * encodeParam before sending, and the agent type goes out in the slot this method calls
     * deviceToken.
     */
    public void verifyPhoneNumber(String loginCode, String fidoRegInfo, String code, String accountInfo, final DeviceCallback callback) {
        String loginAuthCode = LoginManager.getInstance().getTempToken();
        String deviceToken = PassportCore.getSdkConfig().getAgentType();
        String currentUid = VipUtils.getUserId();
        accountInfo = PassportUrls.encodeParam(accountInfo);

        ApiCall<JSONObject> request = PassportCore.getModule()
                .verifyPhone(
                        loginAuthCode, loginCode, fidoRegInfo, code, accountInfo,
                        26, 1, deviceToken, currentUid);
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                // On A00000 the nested verifyPhoneResult object becomes a Metrics record saved in
                // LoginManager; the JSON key for accountType is read as "accoutType".
                if ("A00000".equals(responseCode)) {
                    JSONObject dataObj = JsonUtils.getJSONObject(object, "data");
                    dataObj = JsonUtils.getJSONObject(dataObj, "verifyPhoneResult");
                    Metrics metrics = new Metrics();
                    metrics.newUser = JsonUtils.getInt(dataObj, "newUser");
                    metrics.toBind = JsonUtils.getInt(dataObj, "toBind");
                    metrics.bindType = JsonUtils.getInt(dataObj, "bind_type");
                    metrics.name = JsonUtils.getString(dataObj, "name");
                    metrics.notAllowBindOld = JsonUtils.getInt(dataObj, "notAllowBindOld");
                    metrics.accountType = JsonUtils.getString(dataObj, "accoutType");
                    LoginManager.getInstance().saveMetrics(metrics);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                // The other matching code still ends in onFailure. It first stores the nested
                // environment result and refresh token, then replaces responseCode with the inner
                // data's code, so the caller sees that code instead.
                if ("".equals(responseCode)) {
                    JSONObject dataObj = JsonUtils.getJSONObject(object, "data");

                    String sdkCode = JsonUtils.getString(dataObj, "code");
                    if (dataObj != null && "".equals(sdkCode)) {

                        dataObj = JsonUtils.getJSONObject(dataObj, "data");
                        if (dataObj != null) {
                            CheckEnvResult checkEnvResult = new CheckEnvResult();
                            checkEnvResult.setLevel(dataObj.optInt("level"));
                            checkEnvResult.setAuthType(dataObj.optInt("auth_type"));
                            checkEnvResult.setRefreshToken(dataObj.optString("token"));
                            LoginHelper.getInstance().setRefreshToken(checkEnvResult.getRefreshToken());
                            com.iqiyi.login.cookie.DeviceInfo.getInstance().saveCheckEnvResult(checkEnvResult);
                            responseCode = sdkCode;
                        }
                    }
                }

                if (callback != null) {
                    callback.onFailure(responseCode, error);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    public void requestBindCode(String token, int authType, final DeviceCallback callback) {

        String uid = VipUtils.getUserId();
        String agentType = PassportCore.getSdkConfig().getAgentType();
        String appId = PassportCore.getClientInfo().getAppId();
        String appIp = PassportCore.getClientInfo().getAppIp();
        String appSign = DeviceIdentity.getDeviceId();
        // Sent in seconds, not milliseconds: a clock of 12345678 ms goes out as "12345".
        String appTime = String.valueOf(System.currentTimeMillis() / 1000);
        // getLoginTypeParam's result is sent as the appVersion argument.
        String appVersion = getLoginTypeParam();
        ApiCall<JSONObject> request = PassportCore.getModule().refreshAccessToken(
                token, uid, appVersion, agentType, authType,
                appId, appIp, appSign, appTime, "1.0");
        request.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                handleResponse(object);
            }

            private void handleResponse(JSONObject object) {
                String responseCode = JsonUtils.getString(object, "code");
                String error = JsonUtils.getString(object, "msg");
                if ("".equals(responseCode)) {
                    JSONObject dataObj = JsonUtils.getJSONObject(object, "data");
                    if (dataObj != null) {
                        String refreshToken = JsonUtils.getString(dataObj, "refreshToken");
                        // setRefreshToken stores "" for a null or empty token, so a missing
                        // refreshToken still counts as success here.
                        LoginHelper.getInstance().setRefreshToken(refreshToken);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                }

                notifyFailure(callback, responseCode, error);
            }

            @Override
            public void onFailure(Object error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Chooses a string from LoginManager's login mode; modes outside 1 to 3 keep the initial
     * value.
     */
    private String getLoginTypeParam() {
        int loginType = LoginManager.getInstance().getLoginMode();
        String version = "";
        switch (loginType) {
            case 1:
                version = "";
                break;
            case 2:
                version = "";
                break;
            case 3:
                version = "";
                break;
            default:
                break;
        }
        return version;
    }

    /**
     * Declared inner (non-static) so it can use the enclosing notifyError; shared by
     * sendFidoRegistration and fidoAuthLogin.
     */
    private class AuthCookieCallback implements ResultCallback<JSONObject> {
        DeviceCallback callback;

        AuthCookieCallback(DeviceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject object) {
            handleResponse(object);
        }

        @Override
        public void onFailure(Object error) {
            notifyError(callback);
        }

        private void handleResponse(JSONObject jsonData) {
            String responseCode = jsonData.optString("code");
            String error = jsonData.optString("msg");
            if ("".equals(responseCode)) {
                Object dataObj = jsonData.optJSONObject("data");
                // The instanceof test also rejects a null data value and sends it to onFailure.
                if (dataObj instanceof JSONObject) {
                    // Verification reports through the same callback, so success means the
                    // authcookie was accepted, not merely that the request returned.
                    PassportCore.verifyAuthToken(((JSONObject) dataObj).optString("authcookie"), callback);
                    return;
                }
            }

            if (callback != null) {
                callback.onFailure(responseCode, error);
            }
        }
    }

    /**
     * Returns the default when the object is null or the value is missing or empty.
     */
    private String optStringOrDefault(JSONObject obj, String key, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }

        String s = obj.optString(key);
        return TextUtils.isEmpty(s) ? defaultValue : s;
    }

    private void handleFidoResult(String fidoRequestMode, JSONObject object) {
        if (fidoRequestMode.equals("")) {
            JSONObject data = object.optJSONObject("data");
            // The saved environment result and auth token are cleared before anything is read, so
            // a reply without nested data leaves both empty rather than stale.
            com.iqiyi.login.cookie.DeviceInfo.getInstance().saveCheckEnvResult((CheckEnvResult) null);
            LoginHelper.getInstance().setAuthToken(null);
            if (data != null && data.optJSONObject("data") != null) {

                data = data.optJSONObject("data");
                CheckEnvResult checkEnvResult = new CheckEnvResult();
                checkEnvResult.token = data.optString("token");
                checkEnvResult.setLevel(data.optInt("level"));
                checkEnvResult.setAuthType(data.optInt("auth_type"));
                com.iqiyi.login.cookie.DeviceInfo.getInstance().saveCheckEnvResult(checkEnvResult);
                LoginHelper.getInstance().setAuthToken(checkEnvResult.token);
            }
        } else if (fidoRequestMode.equals("")) {
            if (object != null) {
                LoginManager.getInstance().saveToken(optStringOrDefault(object, "token", ""), true);
                LoginManager.getInstance().setPhone(optStringOrDefault(object, "phone", ""));
                LoginManager.getInstance().setAreaCode(optStringOrDefault(object, "area_code", ""));
            }
        } else if (fidoRequestMode.equals("")) {
            if (object != null) {
                LoginManager.getInstance().setExtraData(optStringOrDefault(object, "data", ""));
            }
        }
    }

    /**
     * authToken is filled by handleFidoResult, needVerify by the FIDO challenge requests, and uid
     * only through setUid.
     */
    private String authToken;
    private boolean needVerify;
    private ModifyPwdCall modifyPwdCall;
    private String uid;

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Null or empty becomes "", so getAuthToken returns null only before the first set.
     */
    public void setAuthToken(String authTokenCache) {
        if (!PBUtils.isNullOrEmpty(authTokenCache)) {
            this.authToken = authTokenCache;
        } else {
            this.authToken = "";
        }
    }

    private String refreshToken;
    private String sessionId;
    private String challenge;

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Same normalization: null or empty is stored as "". Filled by verifyPhoneNumber,
     * requestBindCode and SimpleCallback.
     */
    public void setRefreshToken(String refreshToken) {
        if (!PBUtils.isNullOrEmpty(refreshToken)) {
            this.refreshToken = refreshToken;
        } else {
            this.refreshToken = "";
        }
    }

    public void setAccountInfo(CardInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    private CardInfo accountInfo;

    /**
     * The fingerprint key lives in VerifyCenterHelper; this getter and setter only delegate.
     */
    public String getFingerprintKey() {
        return VerifyCenterHelper.getInstance().getFingerprintKey();
    }

    public void setFingerprintKey(String key){
        VerifyCenterHelper.getInstance().setFingerprintKey(key);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Null or empty becomes ""; SimpleCallback stores session_id here.
     */
    public void setSessionId(String sessionId) {
        if (!PBUtils.isNullOrEmpty(sessionId)) {
            this.sessionId = sessionId;
        } else {
            this.sessionId = "";
        }
    }

    public boolean isFingerprintEnabled() {
        return FingerprintAuthManager.getInstance().isFingerprintEnabled();
    }

    public String getChallenge() {
        return challenge;
    }

    /**
     * Stored as given, without normalization; set by requestFidoRegister and
     * requestFidoAuthChallenge.
     */
    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Created lazily with withValue(0) on first read; after setModifyPwdCall(null), the next read
     * creates a fresh one.
     */
    public ModifyPwdCall getModifyPwdCall() {
        if (modifyPwdCall == null) {
            modifyPwdCall = ModifyPwdCall.withValue(0);
        }
        return modifyPwdCall;
    }


    public void setModifyPwdCall(ModifyPwdCall modifyPwdCall) {
        this.modifyPwdCall = modifyPwdCall;
    }

    /**
     * TextUtils.isEmpty is also true for null, so a null authcode is sent as an empty string.
     */
    public void requestLoginWithDevice(String authcode, String accountInfo, String deviceName, String loginType, String token, int type, DeviceCallback callback) {
        if (TextUtils.isEmpty(authcode))
            authcode = "";
        ApiCall<JSONObject> request = PassportCore.getModule()
                .requestDeviceLogin(authcode,
                        accountInfo, VipUtils.getUserId(), PassportUrls.encodeParam(deviceName),
                        loginType, token, PassportCore.getSdkConfig().getAgentType(), type, 1, "1.1");
        request.setCallback(new SimpleCallback(callback));
        PassportCore.getRequestQueue().add(request);
    }

    /**
     * Static and public so it can be built without a LoginHelper instance; used by
     * requestDeviceAuth, requestDeviceRegistration, requestLoginWithDevice and replacePhone.
     */
    public static class SimpleCallback implements ResultCallback<JSONObject> {

        private DeviceCallback callback;

        public SimpleCallback(DeviceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject object) {
            handleResponse(object);
        }

        @Override
        public void onFailure(Object error) {
            if (callback != null) {
                callback.onError();
            }
        }

        /**
         * A00000 caches any non-empty authcookie and succeeds. The other matching code stores the
         * session id and environment result but has no return, so it falls through to onFailure
         * with its code. Any other code fails directly.
         */
        private void handleResponse(JSONObject object) {
            String responseCode = object.optString("code");
            /*
             * handle success data
             */
            if ("A00000".equals(responseCode)) {
                JSONObject dataObj = object.optJSONObject("data");
                if (dataObj != null) {
                    String cookie = dataObj.optString("authcookie");
                    if (!TextUtils.isEmpty(cookie)) {
                        com.iqiyi.passportsdk.login.LoginHelper.getInstance().setCachedUserId(cookie);
                    }
                }
                if (callback != null)
                    callback.onSuccess();
                return;
            } else if ("".equals(responseCode)) {
                JSONObject dataObj = object.optJSONObject("data");
                if (dataObj != null) {
                    String sessionId = dataObj.optString("session_id");
                    // setSessionId turns a missing session_id into "".
                    LoginHelper.getInstance().setSessionId(sessionId);
                    dataObj = dataObj.optJSONObject("data");
                    if (dataObj != null) {
                        CheckEnvResult checkEnvResult = new CheckEnvResult();
                        checkEnvResult.setLevel(dataObj.optInt("level"));
                        checkEnvResult.setRefreshToken(dataObj.optString("token"));
                        checkEnvResult.setAuthType(dataObj.optInt("auth_type"));
                        LoginHelper.getInstance().setRefreshToken(checkEnvResult.getRefreshToken());
                        com.iqiyi.login.cookie.DeviceInfo.getInstance().saveCheckEnvResult(checkEnvResult);
                    }
                }
            }


            if (callback != null) {
                callback.onFailure(responseCode, object.optString("msg"));
            }
        }
    }

    // for PhoneVerifyCode: replaces the phone after the verify page (P00913) handed back its
    // token; the replace token P00913 gave is kept as the pwd hash (MdeviceHelper.replacePhone)
    public void replacePhone(String areaCode, String phoneNumber, String captchaToken, DeviceCallback callback) {
        ApiCall<JSONObject> request = PassportCore.getModule().replacePhoneByCaptcha(VipUtils.getAuthCookie(),
                areaCode, phoneNumber, captchaToken, getPwdHash());
        // SimpleCallback caches any authcookie returned with A00000 before reporting success.
        request.setCallback(new SimpleCallback(callback));
        PassportCore.getRequestQueue().add(request);
    }

    // for PhoneSafetyInspectionUI: "1" when this device is the account's main device (the cached
    // device info), "0" otherwise or when none is cached
    public String getMainDeviceStatus() {
        com.iqiyi.passportsdk.mdevice.model.MdeviceInfo info =
                com.iqiyi.passportsdk.mdevice.MdeviceState.getInstance().getMdeviceInfo();
        return info != null && info.deviceState == 1 ? "1" : "0";
    }

    // for LoginTypeMapper: the login's flag ("1" marks the flagged kind of login).
    private String loginFlag;

    public String getLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(String loginFlag) {
        this.loginFlag = loginFlag;
    }

    // for ModifyPwdEmailUI, ModifyPwdSentUI: the address the password-reset mail went to (kept
    // apart from email, which the P00915 answer of startAuthentication fills with its token)
    private String modifyPwdEmail;

    public void setModifyPwdEmail(String modifyPwdEmail) {
        this.modifyPwdEmail = modifyPwdEmail;
    }

    public String getModifyPwdEmail() {
        return modifyPwdEmail;
    }
}
