/*
 * Wraps the passport login and account APIs behind a singleton that is created lazily. The network
 * methods build an ApiCall from PassportCore's module and attach a parser and a ResultCallback,
 * which turns the server's JSON code into listener calls, then hand the call to PassportCore's
 * request queue. The other methods delegate straight to the LoginManager in the cookie package. In
 * the login flow, the reply code maps to a small case number, state is recorded in the
 * login-package LoginManager, and an A00000 reply goes through a second check in
 * verifyWithCallback before onAuthPassed is reported. Callbacks invoked here are null-checked
 * first.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.SmsLoginListener;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.internal.PassportUrls;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.AccountCallbacks;
import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountParser;
import com.iqiyi.passportsdk.response.LoginResponseParser;

import org.json.JSONObject;

/**
 * 登录相关接口，登录结果通过 {@link LoginCallback} 回调
 */
public final class LoginHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LoginHelper instance;

    /**
     * 获取单例
     * @return
     */
    public static LoginHelper getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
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
     * Private, so getInstance is the only way to obtain the helper.
     */
    private LoginHelper() {
    }

    /**
     通用登录接口
        * @param loginType 登录类型
        * @param account 账号信息
        * @param password 密码，请求前会被编码
        * @param areaCode 未使用
        * @param extra 附加参数
        * @param callback 登录回调
     */
    public void login(final String loginType, final String account, String password,
                      final String areaCode, String extra, final LoginCallback callback) {
        // The password goes through PassportUrls.encodeParam before it is sent. The other literal
        // arguments are passed to loginByMobile as they stand.
        ApiCall<UserInfo.LoginResponse> call = PassportCore.getModule()
                .loginByMobile(loginType, account, PassportUrls.encodeParam(password), 1, "userinfo", 1, extra);
        // LoginResponseParser turns the reply into a UserInfo.LoginResponse, and the request times
        // out after 6000 ms. The call is fully configured, callback included, before it is added
        // to the request queue at the end of the method.
        call.setParser(new LoginResponseParser(0)).setTimeout(6000).execute(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast relies on LoginResponseParser producing a UserInfo.LoginResponse.
                final UserInfo.LoginResponse response = (UserInfo.LoginResponse) data;
                handleLoginResponse(response);
            }

            public void handleLoginResponse(UserInfo.LoginResponse response) {
                // A null parsed reply is reported as onLoginFailed(null), which LoginPresenter
                // shows as showFailure(null, null).
                if (response == null) {
                    if (callback != null) {
                        callback.onLoginFailed(null);
                    }
                } else {
                    // 按返回码分发处理
                    LoginManager.getInstance().setVipStatus(response.vipStatus == 1);
                    // -1 stays for any code not listed and falls through to default. For example,
                    // "P00801" becomes 1 and takes the success path, while "A00000" stays -1 and
                    // is handled in default.
                    int code = -1;
                    String key = response.code;
                    switch (key) {
                        case "P00182":
                            code = 4;
                            break;
                        case "P00223":
                            code = 5;
                            break;
                        case "P00801":
                            code = 1;
                            break;
                        case "P00807":
                            code = 2;
                            break;
                        case "P00803":
                            code = 0;
                            break;
                        case "P00908":
                            code = 3;
                            break;
                    }
                    switch (code) {
                        case 0:// 需要验证
                            // The verify path records the message and the account that was entered
                            // before it asks the caller for a second verification.
                            LoginManager.getInstance().saveMessage(response.msg, false);
                            LoginManager.getInstance().setAccount(account);
                            if (callback != null) {
                                callback.onVerifyRequired();
                            }
                            break;
                        case 1:// 登录成功
                            LoginManager.getInstance().saveMessage(response.msg, false);
                            // Success copies detail into the uid and errorDesc into the session
                            // id, along with the bound, secure and icon values. All of this
                            // happens before onLoginSuccess, so the callback sees the updated
                            // state.
                            LoginManager.getInstance().setUid(response.detail);
                            LoginManager.getInstance().setSessionId(response.errorDesc);
                            LoginManager.getInstance().setBound(response.isBound);
                            LoginManager.getInstance().setSecure(response.isSecure);
                            LoginManager.getInstance().setUserIcon(response.userIcon);
                            if (callback != null) {
                                callback.onLoginSuccess();
                            }
                            break;
                        case 2: // 需要绑定
                            // For the bind case only the message is kept, as an error message.
                            LoginManager.getInstance().setErrorMessage(response.msg);
                            if (callback != null) {
                                callback.onBindRequired();
                            }
                            break;
                        case 3: // 需要toast提示
                            if (callback != null) {
                                // The toast text is the response's passportId field, not msg.
                                callback.onToast(response.passportId);
                            }
                            break;
                        case 4: // 需要对特定错误码进行处理
                            if (callback != null) {
                                callback.onErrorCode(response.code);
                            }
                            break;
                        case 5: // 需要显示登录异常
                            if (callback != null) {
                                // onError gets the login config stored in the login-package
                                // LoginManager, not data from this reply.
                                callback.onError(LoginManager.getInstance().getLoginConfig());
                            }
                            break;
                        default:
                            // Any unlisted code other than A00000 is a plain failure and passes on
                            // the full response.
                            if (!"A00000".equals(response.code)) {
                                if (callback != null) {
                                    callback.onLoginFailed(response);
                                }
                                break;
                            }
                            // An A00000 reply is not reported as success yet. Its cookieQencry is
                            // checked through verifyWithCallback, and only that check's onSuccess
                            // leads to onAuthPassed.
                            verifyWithCallback(response.cookieQencry, new DeviceCallback() {
                                @Override
                                public void onSuccess() {
                                    if (callback != null) {
                                        callback.onAuthPassed(response);
                                    }
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                    if (callback != null) {
                                        // The second check's code and message overwrite the
                                        // response's code and passportId, so LoginPresenter shows
                                        // them through showFailure(code, passportId).
                                        response.code = code;
                                        response.passportId = msg;
                                        callback.onLoginFailed(response);
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (callback != null) {
                                        // An error in the second check is reported the same way as
                                        // a null reply.
                                        callback.onLoginFailed((UserInfo.LoginResponse) null);
                                    }
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                // 网络失败
                if (callback != null) {
                    // A transport failure is reported as onNetworkError whatever data holds,
                    // unlike a reply whose code means failure.
                    callback.onNetworkError();
                }
            }
        });
        // The configured call is handed to PassportCore's shared request queue, the same as in
        // every other request method here.
        PassportCore.getRequestQueue().add(call);
    }

    /**
     * 登录返回成功后继续校验
     * @param cookieQiyiId 登录返回中的 cookie
     * @param callback 回调接口
     */
    public void verifyWithCallback(String cookieQiyiId, DeviceCallback callback) {
        // Delegates to the cookie-package LoginManager, a different class from the login-package
        // LoginManager used in login. The DeviceCallback gets onSuccess, onFailure(code, msg) or
        // onError from there.
        com.iqiyi.login.cookie.LoginManager.getInstance().fetchUserInfo(cookieQiyiId, callback);
    }

    /**
     * 账号信息更新
     * @param type
     * @param code
     * @param content
     * @param account
     * @param callback
     */
    public void updateAccountInfo(final int type, String code, String content,
                                  String account, final SmsLoginListener callback) {
        // Forwards all arguments, including type, to verifyAuthCode on the cookie-package
        // LoginManager.
        com.iqiyi.login.cookie.LoginManager.getInstance().verifyAuthCode(type, code, content, account, callback);
    }

    /**
     * 持久化登录信息
     * @param response
     * @param isSend
     */
    public void saveLoginResponse(UserInfo.LoginResponse response, boolean isSend) {
        com.iqiyi.login.cookie.LoginManager.getInstance().onLoginSuccess(response, isSend);
    }

    /**
     * 登录成功后持久化登录信息
     * @param response
     * @param location
     * @param district
     * @param isSend
     */
    public void saveLoginInfo(UserInfo.LoginResponse response, String location, String district, boolean isSend) {
        // Same target as saveLoginResponse, but this overload of onLoginSuccess also passes
        // location and district.
        com.iqiyi.login.cookie.LoginManager.getInstance().onLoginSuccess(response, location, district, isSend);
    }

    /**
     * 清除本地登录数据
     */
    public void clearLocalData() {
        // Local login data is cleared through resumeLogout on the cookie-package LoginManager.
        com.iqiyi.login.cookie.LoginManager.getInstance().resumeLogout();
    }

    /**
     * 获取用户帐户列表
     * @param callback
     */
    public void fetchAuthInfo(final AccountCallbacks.Listener callback) {
        // The account-list request carries the current auth cookie and device id, so it reflects
        // whichever user is stored at call time.
        ApiCall<MultiAccountInfo> call = PassportCore.getModule()
                .getMultiAccount(VipUtils.getAuthCookie(), DeviceIdentity.getDeviceId());
        call.setParser(new MultiAccountParser()).execute(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                final MultiAccountInfo multiAccountInfo = (MultiAccountInfo) data;
                handleMultiAccountInfo(multiAccountInfo);
            }

            public void handleMultiAccountInfo(MultiAccountInfo multiAccountInfo) {
                if (callback != null) {
                    // The parsed MultiAccountInfo is passed on as it is. A failed request also
                    // reports null, so null is the listener's only sign that no list arrived.
                    callback.onMultiAccountInfo(multiAccountInfo);
                }
            }

            @Override
            public void onFailure(Object data) {
                if (callback != null) {
                    callback.onMultiAccountInfo(null);
                }
            }
        });
        PassportCore.getRequestQueue().add(call);
    }

    /**
     * 鉴权
     * @param authSign
     * @param callback
     */
    public void exchangeAuthCookie(String authSign, final AccountCallbacks.Listener callback) {
        // No parser is set, so the success data is cast straight to a JSONObject.
        ApiCall<JSONObject> call = PassportCore.getModule().switchRecAccount(VipUtils.getAuthCookie(),
                authSign, DeviceIdentity.getDeviceId());
        call.execute(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                final JSONObject json = (JSONObject) data;
                handleAuthResponse(json);
            }

            public void handleAuthResponse(JSONObject json) {
                // onAuthCookie(code, msg, authCookie) shows the outcome by which arguments are
                // set. Success gives only the cookie, P00606 only the code, other codes give code
                // and msg, and a network failure gives all three as null. An A00000 reply without
                // a data object calls nothing.
                String code = json.optString("code");
                if ("A00000".equals(code)) {
                    JSONObject userJson = json.optJSONObject("data");
                    if (userJson != null) {
                        String authCookie = userJson.optString("authcookie");
                        if (callback != null) {
                            callback.onAuthCookie(null, null, authCookie);
                        }
                    }
                } else {
                    if ("P00606".equals(code)) {
                        if (callback != null) {
                            callback.onAuthCookie(code, null, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onAuthCookie(code, json.optString("msg"), null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                if (callback != null) {
                    callback.onAuthCookie(null, null, null);
                }
            }
        });
        PassportCore.getRequestQueue().add(call);
    }

    /**
     * 请求验证码
     * @param callFrom
     * @param account
     * @param areaCode
     * @param email 请求前会被编码
     * @param callback
     */
    public void requestVerifyCode(String callFrom, String account, String areaCode,
                                  String email, ResultCallback callback) {
        // The email is encoded before sending. The other literal arguments, together with the auth
        // cookie and device id, are passed to verifyRecLogin as they stand.
        ApiCall<JSONObject> call = PassportCore.getModule()
                .verifyRecLogin(VipUtils.getAuthCookie(), callFrom, account, areaCode,
                        PassportUrls.encodeParam(email), "1", String.valueOf(30), DeviceIdentity.getDeviceId());
        call.execute(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                final JSONObject json = (JSONObject) data;
                handleVerifyResponse(json);
            }

            // The caller's ResultCallback is reused as a result sink. onSuccess gets the auth
            // cookie string, and onFailure gets the server msg, or null after a network failure.
            public void handleVerifyResponse(JSONObject json) {
                String code = json.optString("code");
                // An A00000 reply without a data object calls neither method of the caller's
                // callback.
                if ("A00000".equals(code)) {
                    JSONObject userJson = json.optJSONObject("data");
                    if (userJson != null) {
                        String authCookie = userJson.optString("authcookie");
                        if (callback != null) {
                            callback.onSuccess(authCookie);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(json.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
        PassportCore.getRequestQueue().add(call);
    }

    /**
     * 获取缓存的用户标识
     * @return
     */
    public String getCachedUserId() {
        // Reads the session id from the cookie-package LoginManager.
        return com.iqiyi.login.cookie.LoginManager.getInstance().getSessionId();
    }

    /**
     * 设置缓存的用户标识
     * @param qiyiid
     */
    public void setCachedUserId(String qiyiid) {
        // Writes through updateAuthCookie on the cookie-package LoginManager.
        com.iqiyi.login.cookie.LoginManager.getInstance().updateAuthCookie(qiyiid);
    }

    /**
     * 获取存储的登录状态
     * @return
     */
    public int getLoginState() {
        // checkAccountStatus stores 0 here for P00807, 1 for A00000 and -1 for any other code.
        return com.iqiyi.login.cookie.LoginManager.getInstance().getVerificationState();
    }

    /**
     * 存储登录状态
     * @param state
     */
    public void setLoginState(int state) {
        com.iqiyi.login.cookie.LoginManager.getInstance().setVerificationState(state);
    }

    /**
     * 持久化用户信息
     * @param response
     * @param isSend
     * @param callback
     * @param listener
     */
    public void persistLoginResponse(final UserInfo.LoginResponse response, final boolean isSend,
                                     final LoginCallback callback,
                                     final DeviceCallback listener) {
        com.iqiyi.login.cookie.LoginManager.getInstance()
                .fetchVipThenLogin(response, isSend, callback, listener);
    }

    /**
     * 检查用户登录状态
     * @param callback
     */
    public void checkAccountStatus(final DeviceCallback callback) {
        // The status query sends only the current auth cookie.
        ApiCall<JSONObject> call = PassportCore.getModule().getVerifyStatus(
                VipUtils.getAuthCookie());
        call.execute(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                final JSONObject json = (JSONObject) data;
                handleAccountStatus(json);
            }

            public void handleAccountStatus(JSONObject json) {
                String code = json.optString("code");
                // P00807 and A00000 both count as success for the callback, and only the stored
                // state differs, 0 against 1. Any other code stores -1 and passes the code and msg
                // to onFailure.
                if ("P00807".equals(code)) {
                    setLoginState(0);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if ("A00000".equals(code)) {
                    setLoginState(1);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    setLoginState(-1);
                    if (callback != null) {
                        callback.onFailure(code, json.optString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Object data) {
                if (callback != null) {
                    // A network failure leaves the stored login state as it was and calls onError.
                    callback.onError();
                }
            }
        });
        PassportCore.getRequestQueue().add(call);
    }

    /**
     * 上报设备信息
     */
    public void reportDeviceInfo() {
        // Sends the auth cookie and device id through disableRecTips. Nothing is reported back to
        // a caller for either outcome.
        ApiCall<JSONObject> call = PassportCore.getModule()
                .disableRecTips(VipUtils.getAuthCookie(), DeviceIdentity.getDeviceId());
        call.execute(new ResultCallback() {
            @Override
            public void onSuccess(final Object data) {
                final JSONObject json = (JSONObject) data;
                handleReport(json);
            }

            public void handleReport(final JSONObject json) {

            }

            @Override
            public void onFailure(Object data) {

            }
        });
        PassportCore.getRequestQueue().add(call);
    }


    /**
     * Held on the singleton, so one value is shared by every caller of getInstance until it is set
     * again. It defaults to 0.
     */
    private int loginAction;

    /** How the last login was completed (1: after a verify step of helper.LoginHelper). */
    public void setLoginAction(int loginAction) {
        this.loginAction = loginAction;
    }

    public int getLoginAction() {
        return loginAction;
    }
}
