package com.iqiyi.passportsdk.login;

import android.text.TextUtils;

import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.base.login.LoginDataStore;
import com.iqiyi.passportsdk.auth.AuthChecker;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.LoginSwitches;
import com.iqiyi.passportsdk.bean.Metrics;
import com.iqiyi.passportsdk.bean.PayPageInfo;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * 登录过程中共享的状态信息（单例）
 */
public class LoginManager {

    /**
     * Created once and never reassigned, so getPageInfo always returns this same instance.
     */
    private PayPageInfo pageInfo = new PayPageInfo();
    /** The third-party login channel switches; one instance, filled in by LoginSwitches' setters. */
    private final LoginSwitches loginSwitches = new LoginSwitches();
    private AuthorizationCall authorizationCall;
    private UserInfo.LoginResponse loginResponse;
    private AuthChecker.AuthCheckResult authCheckResult;

    private boolean isLoginSuccess;
    private boolean isPrivacyAccepted;
    private boolean isSmsLogin;
    private boolean isQrLogin;
    private boolean isLoggingIn;
    private boolean isPwdLogin;
    private boolean isTokenValid;
    private boolean isRegistered;
    private boolean isFirstLogin = false;
    private boolean isVerified = false;
    private boolean isSmsVerify;
    private boolean isAutoLogin;

    private int pageType;
    private int loginStatus = 0;
    private int errorCount = 0;
    private int loginMode;
    private int retryCount;

    private String sessionId;
    private String uid;
    private String email;
    private String loginPage;
    private String qrCode;
    private String account;
    private String deviceId;
    private String loginFrom;
    private String loginSource;
    private String redirectUrl;
    private String countryCode;


    private boolean isSubmitting = false;
    private String password = "";
    private LoginResultListener loginListener;
    private ResultCallback loginCallback;
    private LoginCode errorInfo;
    private String authCode;
    private boolean isCancelled = false;
    private String token;
    private boolean isVerifyPending;
    private String pendingToken;
    private String rebindToken;
    private String phone;
    private String areaCode;

    /**
     * Private so the only instance comes from InstanceHolder.
     */
    private LoginManager() {
    }

    public static LoginManager getInstance() {
        // The holder class is initialized on first access, which creates the instance exactly
        // once.
        return InstanceHolder.instance;
    }

    /**
     * 重置和登录相关的数据信息
     */
    public void reset() {
        // Clears only the data store, the session id, uid, email, token validity and the privacy,
        // password-login and logging-in flags. Other fields, such as loginFrom, qrCode and
        // password, keep their values.
        LoginDataStore.getInstance().reset();
        isLoggingIn = false;
        sessionId = null;
        uid = null;
        isTokenValid = false;
        email = null;
        isPrivacyAccepted = false;
        isPwdLogin = false;
    }

    public String getLoginFrom() {
        // Read from preferences once and then cached in memory. Falls back to "200" when nothing
        // has been saved.
        if (TextUtils.isEmpty(loginFrom)) {
            loginFrom = PreferenceUtils.getString("LOGIN_FROM_PLUG", "200", "com.iqiyi.passportsdk.SharedPreferences");
        }
        return loginFrom;
    }

    public void setLoginFrom(String loginFrom) {
        // Null or empty is stored as "200", the same default the getter uses. Preferences are
        // written only when the value actually changes.
        if (TextUtils.isEmpty(loginFrom)) {
            loginFrom = "200";
        }
        if (!loginFrom.equals(this.loginFrom)) {
            this.loginFrom = loginFrom;
            PreferenceUtils.saveString("LOGIN_FROM_PLUG", loginFrom, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    /**
     * 保存鉴权Token值
     */
    public void setAuthToken(String token) {
        LoginDataStore.getInstance().setAuthToken(token);
    }

    public void setSecretKey(String secretKey) {
        LoginDataStore.getInstance().setSecretKey(secretKey);
    }

    public void setPhoneNumber(String phoneNumber) {
        LoginDataStore.getInstance().setPhoneNumber(phoneNumber);
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public Metrics getLoginAccount() {
        return LoginDataStore.getInstance().getLoginAccount();
    }

    public void setLoginAccount(Metrics metrics) {
        LoginDataStore.getInstance().setLoginAccount(metrics);
    }

    public String getAccessToken() {
        return LoginDataStore.getInstance().getAccessToken();
    }

    public void setRefreshToken(String refreshToken) {
        LoginDataStore.getInstance().setRefreshToken(refreshToken);
    }

    public String getUserName() {
        return LoginDataStore.getInstance().getUserName();
    }

    /**
     * 设置TOKEN是否可用的状态
     *
     * @param valid 是否可用
     */
    public void setTokenValid(String suid, boolean valid) {
        // The suid is kept in LoginDataStore while the validity flag stays in this object.
        LoginDataStore.getInstance().setSuid(suid);
        isTokenValid = valid;
    }

    /**
     * 保存Session值
     *
     * @param session Session值
     */
    public void setSessionId(String session) {
        this.sessionId = session;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * 查询Token当前状态
     *
     * @return 可用/不可用
     */
    public boolean isTokenValid() {
        return isTokenValid;
    }

    public boolean isLoggedIn() {
        return LoginDataStore.getInstance().isLoggedIn();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public UserInfo.LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(UserInfo.LoginResponse response) {
        // Storing a response also marks the token valid and clears the data store suid, the
        // session id and the uid.
        setTokenValid(null, true);
        setSessionId(null);
        setUid(null);
        this.loginResponse = response;
    }

    public String getLoginPage() {
        // Defaults to "qr_login" when unset or empty.
        return TextUtils.isEmpty(loginPage) ? "qr_login" : loginPage;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public boolean isPrivacyAccepted() {
        return isPrivacyAccepted;
    }

    public void setPrivacyAccepted(boolean privacyAccepted) {
        isPrivacyAccepted = privacyAccepted;
    }

    public boolean isLoggingIn() {
        return isLoggingIn;
    }

    public void setLoggingIn(boolean loggingIn) {
        isLoggingIn = loggingIn;
    }


    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isPwdLogin() {
        return isPwdLogin;
    }

    public void setPwdLogin(boolean pwdLogin) {
        isPwdLogin = pwdLogin;
    }

    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall call) {
        authorizationCall = call;
    }

    public ThrottledTask getLoginRequest() {
        return LoginDataStore.getInstance().getLoginRequest();
    }

    public void setLoginRequest(ThrottledTask request) {
        LoginDataStore.getInstance().setLoginRequest(request);
    }

    public ResultCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(ResultCallback callback) {
        loginCallback = callback;
    }

    public boolean isSmsLogin() {
        return isSmsLogin;
    }

    public void setSmsLogin(boolean smsLogin) {
        isSmsLogin = smsLogin;
    }

    public boolean isQrLogin() {
        return isQrLogin;
    }

    public void setQrLogin(boolean qrLogin) {
        isQrLogin = qrLogin;
    }

    public int getLoginStatus() {
        // Bit 0 is the logged-in flag and the higher bits hold the previous login type; -1 means
        // not logged in. For example, setLoginStatus(true, 3) stores 7 and this returns 3.
        return (loginStatus & 0x1) == 0 ? -1 : loginStatus >> 1;
    }

    public void setLoginStatus(boolean isLogin, int prevLoginType) {
        // Logging out stores 0 and drops the type. Types from -2^30 to 2^30-1 round-trip; values
        // outside that range lose their top bit in the shift.
        loginStatus = isLogin ? (prevLoginType << 1 | 0x1) : 0;
    }

    public boolean isSubmitting() {
        return isSubmitting;
    }

    public void setSubmitting(boolean submitting) {
        isSubmitting = submitting;
    }

    public boolean isRemembered() {
        return LoginDataStore.getInstance().isRemembered();
    }

    public void setRemembered(boolean remembered) {
        LoginDataStore.getInstance().setRemembered(remembered);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isDeviceVerified() {
        return LoginDataStore.getInstance().isDeviceVerified();
    }

    public void setDeviceVerified(boolean deviceVerified) {
        LoginDataStore.getInstance().setDeviceVerified(deviceVerified);
    }

    public String getDeviceToken() {
        return LoginDataStore.getInstance().getDeviceToken();
    }

    public void setDeviceToken(String deviceToken) {
        LoginDataStore.getInstance().setDeviceToken(deviceToken);
    }

    public LoginCode getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(LoginCode errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getLoginTicket() {
        return LoginDataStore.getInstance().getLoginTicket();
    }

    public void setLoginTicket(String loginTicket) {
        LoginDataStore.getInstance().setLoginTicket(loginTicket);
    }

    public AuthChecker.AuthCheckResult getAuthCheckResult() {
        return authCheckResult;
    }

    public void setAuthCheckResult(AuthChecker.AuthCheckResult authCheckResult) {
        this.authCheckResult = authCheckResult;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public CheckEnvResult getLoginConfig() {
        return LoginDataStore.getInstance().getLoginConfig();
    }

    public void setLoginConfig(CheckEnvResult config) {
        LoginDataStore.getInstance().setLoginConfig(config);
    }

    public PayPageInfo getPageInfo() {
        return pageInfo;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The app key is kept in the deviceId field.
     */
    public String getAppKey() {
        return deviceId;
    }

    public void setAppKey(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    /**
     * Wraps an int code; ofCode returns a new instance on every call.
     */
    public static class LoginCode {

        public int code;

        public static LoginCode ofCode(int code) {
            LoginCode loginCode = new LoginCode();
            loginCode.code = code;
            return loginCode;
        }
    }

    public LoginSwitches getLoginSwitches() {
        return loginSwitches;
    }

    private static class InstanceHolder {
        private static LoginManager instance = new LoginManager();
    }

    public boolean isSmsVerify() {
        return isSmsVerify;
    }

    public void setSmsVerify(boolean smsVerify) {
        isSmsVerify = smsVerify;
    }

    public LoginResultListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginResultListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Called with the login type on success, and with the login type and an error code on failure.
     */
    public interface LoginResultListener {
        void onLoginSuccess(String loginType);

        void onLoginFailure(String loginType, String errorCode);
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public boolean isLoginSuccess() {
        return isLoginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }

    /**
     * The token a login answer hands over for the next step (P00801 phone or P00803 email
     * verification); verifyPending says that step is still to be done.
     */
    public void saveToken(String token, boolean verifyPending) {
        this.token = token;
        this.isVerifyPending = verifyPending;
    }

    public String getToken() {
        return token;
    }

    public boolean isVerifyPending() {
        return isVerifyPending;
    }

    /** The token of a login that waits for the user's confirmation (P00807). */
    public void setPendingToken(String pendingToken) {
        this.pendingToken = pendingToken;
    }

    public String getPendingToken() {
        return pendingToken;
    }

    /** The token of an account that must be bound again (P01118). */
    public void setRebindToken(String rebindToken) {
        this.rebindToken = rebindToken;
    }

    public String getRebindToken() {
        return rebindToken;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    // Used by BaseAccountActivity.onVerifySuccess and PassportLoginUiImpl (page 16 launches):
    // whether the account page opens in register mode, and the page's open flag.
    private volatile boolean registerMode;
    private volatile boolean openFlag;

    public boolean isRegisterMode() {
        return registerMode;
    }

    public void setRegisterMode(boolean registerMode) {
        this.registerMode = registerMode;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }

    // ---- used by PassportModuleImpl / PassportModule ----

    private String lastFailCode;
    private String loginToken;
    private String accountAlias;
    private AuthCookieCallback authCookieCallback;
    private final java.util.List<LoginResultCallback> loginResultCallbacks = new java.util.ArrayList<>();

    /** The answer of a page that was opened to fetch an auth cookie (fingerprint page). */
    public interface AuthCookieCallback {
        void onSuccess(String result);

        void onFailure(String errMsg, String errCode);
    }

    /** The code of the last failed login check, stored before the caller hears of the failure. */
    public void setLastFailCode(String code) {
        lastFailCode = code;
    }

    public String getLastFailCode() {
        return lastFailCode;
    }

    public void setLoginToken(String token) {
        loginToken = token;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getAccountAlias() {
        return accountAlias;
    }

    public void setAccountAlias(String alias) {
        accountAlias = alias;
    }

    public void setAuthCookieCallback(AuthCookieCallback callback) {
        authCookieCallback = callback;
    }

    /** Hands the callback set by setAuthCookieCallback to the page's result once, then forgets it. */
    public AuthCookieCallback takeAuthCookieCallback() {
        AuthCookieCallback callback = authCookieCallback;
        authCookieCallback = null;
        return callback;
    }

    public void addLoginCallback(LoginResultCallback callback) {
        synchronized (loginResultCallbacks) {
            loginResultCallbacks.add(callback);
        }
    }

    /** Tells every callback added by addLoginCallback of a successful login, once. */
    public void notifyLoginSuccess(Object result) {
        java.util.List<LoginResultCallback> callbacks;
        synchronized (loginResultCallbacks) {
            callbacks = new java.util.ArrayList<>(loginResultCallbacks);
            loginResultCallbacks.clear();
        }
        for (LoginResultCallback callback : callbacks) {
            callback.onSuccess(result);
        }
    }

    /** Fetches the current user's info again; the callback hears when the request has ended. */
    public void refreshUserInfo(final UserRefreshCallback callback) {
        com.iqiyi.login.cookie.LoginManager.getInstance().fetchUserInfo(
                com.iqiyi.passport.api.UserInfoHelper.getUserId(), new com.iqiyi.passportsdk.helper.DeviceCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onComplete();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        callback.onComplete();
                    }

                    @Override
                    public void onNetworkError() {
                        callback.onComplete();
                    }
                });
    }

    private boolean keystoreLogin;

    /** Whether the running finger login goes through the keystore key rather than FIDO. */
    public void setKeystoreLogin(boolean keystoreLogin) {
        this.keystoreLogin = keystoreLogin;
    }

    public boolean isKeystoreLogin() {
        return keystoreLogin;
    }

    private boolean vipStatus;

    /** Whether the last login answered with VIP status 1. */
    public void setVipStatus(boolean vipStatus) {
        this.vipStatus = vipStatus;
    }

    public boolean isVipStatus() {
        return vipStatus;
    }

    private final LoginInfo loginInfo = new LoginInfo();

    /** What a third-party login brought along: its auth cookie and the profile fields it filled. */
    public static class LoginInfo {
        public String authCookie;
        public String birthday;
        public String regionCode;
        public String gender;
        public String city;
        // Used by WXEntryActivityAbstract: 2 when the requester only wants the WeChat auth code.
        public int type;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    private String tempToken;
    private boolean mobileLogin;
    private boolean fidoFlag;
    private String extraData;
    private String nextAction;

    /** The short-lived token of a login that still needs a verify step. */
    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public boolean hasLoginToken() {
        return !TextUtils.isEmpty(loginToken);
    }

    /** Whether the running login is a carrier (one-key mobile) login. */
    public boolean isMobileLogin() {
        return mobileLogin;
    }

    public void setMobileLogin(boolean mobileLogin) {
        this.mobileLogin = mobileLogin;
    }

    public void setFidoFlag(boolean fidoFlag) {
        this.fidoFlag = fidoFlag;
    }

    public boolean isFidoFlag() {
        return fidoFlag;
    }

    /** Keeps the auth cookie a token login answered with. */
    public void saveAuthcookie(String authcookie) {
        loginInfo.authCookie = authcookie;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    /** The server action the flow must go on with (for example a password page). */
    public void navigateTo(String action) {
        nextAction = action;
    }

    public String getNextAction() {
        return nextAction;
    }

    private String message;
    private boolean messageShown;
    private boolean bound;
    private boolean secure;
    private String userIcon;
    private String errorMessage;

    /** The server's message of the last login answer, and whether it has been shown already. */
    public void saveMessage(String message, boolean shown) {
        this.message = message;
        this.messageShown = shown;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMessageShown() {
        return messageShown;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** The message of a login that needs a bind first. */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private int quickLoginStyle;

    /** Which quick-login layout is shown (1 or 2; 0 none), for its pingbacks. */
    public int getQuickLoginStyle() {
        return quickLoginStyle;
    }

    public void setQuickLoginStyle(int quickLoginStyle) {
        this.quickLoginStyle = quickLoginStyle;
    }

    // ---- names the account pages call ----

    /** The last env_check answer (kept by the device info). */
    public CheckEnvResult getCheckEnvResult() {
        return com.iqiyi.login.cookie.DeviceInfo.getInstance().getCheckEnvResult();
    }

    public int getLoginType() {
        return getLoginMode();
    }

    private int operator;

    /** The SIM's carrier for one-key login (as DeviceUtils.getOperatorCode). */
    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setCheckEnvResult(CheckEnvResult result) {
        com.iqiyi.login.cookie.DeviceInfo.getInstance().setCheckEnvResult(result);
    }

    /** The pending login task (same as getLoginRequest). */
    public ThrottledTask getTask() {
        return getLoginRequest();
    }

    public void setTask(ThrottledTask task) {
        setLoginRequest(task);
    }

    // ---- page and flow state the account pages keep here ----

    private String pageName;

    private String rpage;

    private String rseat;

    private boolean skipFlag;

    private boolean fromVerification;

    private boolean directLogin;

    private boolean phoneVerifyPending;

    private boolean onlineLogin;

    private int mobileLoginType;

    private int loginEntry;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getCurrentPage() {
        return pageName;
    }

    public void setRpage(String rpage) {
        this.rpage = rpage;
    }

    public String getRpage() {
        return rpage;
    }

    public void setRseat(String rseat) {
        this.rseat = rseat;
    }

    public String getRseat() {
        return rseat;
    }

    public void setSkipFlag(boolean skipFlag) {
        this.skipFlag = skipFlag;
    }

    public boolean isSkipFlag() {
        return skipFlag;
    }

    public void setFromVerification(boolean fromVerification) {
        this.fromVerification = fromVerification;
    }

    public boolean isFromVerification() {
        return fromVerification;
    }

    public void setDirectLogin(boolean directLogin) {
        this.directLogin = directLogin;
    }

    public boolean isDirectLogin() {
        return directLogin;
    }

    public void setPhoneVerifyPending(boolean phoneVerifyPending) {
        this.phoneVerifyPending = phoneVerifyPending;
    }

    public boolean isPhoneVerifyPending() {
        return phoneVerifyPending;
    }

    public void setOnlineLogin(boolean onlineLogin) {
        this.onlineLogin = onlineLogin;
    }

    public boolean isOnlineLogin() {
        return onlineLogin;
    }

    public void setMobileLoginType(int mobileLoginType) {
        this.mobileLoginType = mobileLoginType;
    }

    public int getMobileLoginType() {
        return mobileLoginType;
    }

    public void setLoginEntry(int loginEntry) {
        this.loginEntry = loginEntry;
    }

    public int getLoginEntry() {
        return loginEntry;
    }

    private Metrics metrics;
    private com.iqiyi.passportsdk.account.MultiAccountInfo.AccountInfo accountInfo;

    /** The account answer of the last token login (helper.LoginHelper). */
    public void saveMetrics(Metrics metrics) {
        this.metrics = metrics;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    /** The carrier of the SIM (the same code as getOperator). */
    public int getCarrierType() {
        return operator;
    }

    /** The account picked in the multi-account dialog. */
    public com.iqiyi.passportsdk.account.MultiAccountInfo.AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(com.iqiyi.passportsdk.account.MultiAccountInfo.AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    // Used by psdk.v.OWV (verification-phone step, third-party failure).
    private boolean closeOnFail;

    public void setVerifyPending(boolean verifyPending) {
        this.isVerifyPending = verifyPending;
    }

    public boolean shouldCloseOnFail() {
        return closeOnFail;
    }

    public void setCloseOnFail(boolean closeOnFail) {
        this.closeOnFail = closeOnFail;
    }

    // Used by psdk.v.OWV: the step a WeChat login was started from (0 login, 1 verify, 3 the
    // phone account page).
    public static final class LoginStep {
        public final int code;

        private LoginStep(int code) {
            this.code = code;
        }

        public static LoginStep fromCode(int code) {
            return new LoginStep(code);
        }
    }

    private LoginStep loginStep = LoginStep.fromCode(0);

    public void setLoginStep(LoginStep loginStep) {
        this.loginStep = loginStep;
    }

    public LoginStep getLoginStep() {
        return loginStep;
    }

    // Used by PhoneAccountActivity (and LoginByMobileUI.getActionId): the launch intent's
    // tracking fields, its action id (-1 once the screen is gone), the modify-password flag and
    // the masked phone of the last password-free login.
    private String block;
    private String plug;
    private int requestCode;
    private int actionId = -1;
    private boolean modifyPwdFlag;
    private String lastLoginPhone;

    public void setBlock(String block) {
        this.block = block;
    }

    public String getBlock() {
        return block;
    }

    public void setPlug(String plug) {
        this.plug = plug;
    }

    public String getPlug() {
        return plug;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setModifyPwdFlag(boolean modifyPwdFlag) {
        this.modifyPwdFlag = modifyPwdFlag;
    }

    public boolean isModifyPwdFlag() {
        return modifyPwdFlag;
    }

    public void setLastLoginPhone(String lastLoginPhone) {
        this.lastLoginPhone = lastLoginPhone;
    }

    public String getLastLoginPhone() {
        return lastLoginPhone;
    }

    // Used by PendantHandleFragment: the user's info changed and should be fetched again.
    private boolean needRefresh;

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    // for PhoneVerifyFlow: whether the flow still has to pass the safety inspection page.
    private boolean needInspect;

    public void setNeedInspect(boolean needInspect) {
        this.needInspect = needInspect;
    }

    public boolean isNeedInspect() {
        return needInspect;
    }

    // for VerificationPhoneEntranceUi, SetPasswordUI, PhoneVerifyCode: an account ("al") login is
    // in progress (pingbacks are named after it).

    // for PhoneSettingPwdUI: the login went through the "al" (alternate) verification.

    // for PhoneVerifyCode, PhoneSettingPwdUI: the account page's action id (2 edit info, -2 account
    // home) decides where a finished login goes
    public int getLoginAction() {
        return getActionId();
    }

    // for PhoneVerifyCode, PhoneVerifyEmailCodeUi, VerificationPhoneEntranceUi: the "al" login
    // flow (its pages report al_* page names)
    private boolean alLogin;

    public void setAlLogin(boolean alLogin) {
        this.alLogin = alLogin;
    }

    public boolean isAlLogin() {
        return alLogin;
    }

    // for PhoneSnsLoginPage, LoginByMobileUI: the verification entrance page is opened to check
    // the phone (needVerifyPhone) or as a secondary check (secondaryVerify).
    private boolean needVerifyPhone;

    private boolean secondaryVerify;

    public void setNeedVerifyPhone(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }


    public boolean isNeedVerifyPhone() {
        return needVerifyPhone;
    }

    public void setSecondaryVerify(boolean secondaryVerify) {
        this.secondaryVerify = secondaryVerify;
    }

    // for PassportLoginUiImpl: the lite flow's release marks that a logout happened.
    private boolean logoutFlag;

    public void setLogoutFlag(boolean logoutFlag) {
        this.logoutFlag = logoutFlag;
    }

    // for QrLoginFragment: whether the QR code shown was scanned by the phone app.
    private boolean scanSuccess;

    public void setScanSuccess(boolean scanSuccess) {
        this.scanSuccess = scanSuccess;
    }

    public boolean isScanSuccess() {
        return scanSuccess;
    }

    // for LoginByMobileUI: whether the phone verification page binds a phone (true) or verifies
    // the login (false).
    private boolean bindPhoneMode;

    public void setBindPhoneMode(boolean bindPhoneMode) {
        this.bindPhoneMode = bindPhoneMode;
    }

    public boolean isBindPhoneMode() {
        return bindPhoneMode;
    }

    // for ConfirmDialog: the source the next login pingback is tagged with.
    private String pingbackSource;

    public void setPingbackSource(String pingbackSource) {
        this.pingbackSource = pingbackSource;
    }

    public String getPingbackSource() {
        return pingbackSource;
    }

    // for RegisterLoginHelper: the checks the verification page asks for (contact, password).
    private boolean contactCheck;
    private boolean passwordCheck;

    public void setContactCheck(boolean contactCheck) {
        this.contactCheck = contactCheck;
    }

    public boolean isContactCheck() {
        return contactCheck;
    }

    public void setPasswordCheck(boolean passwordCheck) {
        this.passwordCheck = passwordCheck;
    }

    public boolean isPasswordCheck() {
        return passwordCheck;
    }

    // for ErrorCodeMapper: the from_where of the login's biz_extend_params.
    private String fromWhere;

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    // for MobileLoginManager: the carrier's access code from the phone prefetch (CUCC, CTCC).
    private String accessCode;

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    // for LoginTypeOuterHelper and LoginByMobileUI: the number the one-key prefetch found, as
    // MobileLoginManager stored it with setPhoneNumber ("+86 " and the masked number).
    public String getPrefetchPhone() {
        return LoginDataStore.getInstance().getUserName();
    }

    public boolean isSecondaryVerify() {
        return secondaryVerify;
    }

    // for LiteThirdLoginCallback: the tag of the page a guarded login continues on, and the
    // secure-login state (required / already checked).
    private String loginPageTag;

    private boolean secureLogin;

    private boolean secureLoginChecked;

    public void setLoginPageTag(String loginPageTag) {
        this.loginPageTag = loginPageTag;
    }

    public String getLoginPageTag() {
        return loginPageTag;
    }

    public void setSecureLogin(boolean secureLogin) {
        this.secureLogin = secureLogin;
    }

    public boolean isSecureLogin() {
        return secureLogin;
    }

    public void setSecureLoginChecked(boolean secureLoginChecked) {
        this.secureLoginChecked = secureLoginChecked;
    }

    public boolean isSecureLoginChecked() {
        return secureLoginChecked;
    }

    // for FingerLoginHelper, BasePhoneSmsUI: an SMS code is awaited (smsPending); the fingerprint
    // setting flow is running (fingerSetting).

    private boolean fingerSetting;


    // for SelfInfoShowHelper: the self-info dialogs were opened for paopao, which hears the result
    // (SingleNicknameDialog, SingleAvatarDialog and DefaultInfoDialog then finish after a save).
    private boolean paopaoEnabled;
    private PaopaoCallback paopaoCallback;

    public void setPaopaoEnabled(boolean paopaoEnabled) {
        this.paopaoEnabled = paopaoEnabled;
    }

    public boolean isPaopaoEnabled() {
        return paopaoEnabled;
    }

    public void setPaopaoCallback(PaopaoCallback paopaoCallback) {
        this.paopaoCallback = paopaoCallback;
    }

    public PaopaoCallback getPaopaoCallback() {
        return paopaoCallback;
    }

    // for BasePhoneSmsUI: an SMS code was requested and its page is not open yet.
    private boolean smsPending;

    public void setSmsPending(boolean smsPending) {
        this.smsPending = smsPending;
    }

    public boolean isSmsPending() {
        return smsPending;
    }

    public void setFingerSetting(boolean fingerSetting) {
        this.fingerSetting = fingerSetting;
    }

    public boolean isFingerSetting() {
        return fingerSetting;
    }

    // for PhoneBindHelper: the carrier id of the one-key login answer.
    private String carrierId;

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierId() {
        return carrierId;
    }

    // for EditPersonalInfoFragment: the profile editor is showing (on from onViewCreated to
    // onDestroyView), and the verification-phone step it opens (step 2, phone binding neither
    // required nor offered).
    private boolean editMode;
    private boolean verifyStep;
    private int verifyStepType;
    private boolean phoneBindRequired;
    private boolean phoneBindOptional;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setVerifyStep(boolean verifyStep, int type) {
        this.verifyStep = verifyStep;
        this.verifyStepType = type;
    }

    public boolean isVerifyStep() {
        return verifyStep;
    }

    public int getVerifyStepType() {
        return verifyStepType;
    }

    public void setPhoneBindRequired(boolean phoneBindRequired) {
        this.phoneBindRequired = phoneBindRequired;
    }

    public boolean isPhoneBindRequired() {
        return phoneBindRequired;
    }

    public void setPhoneBindOptional(boolean phoneBindOptional) {
        this.phoneBindOptional = phoneBindOptional;
    }

    public boolean isPhoneBindOptional() {
        return phoneBindOptional;
    }

    // for EditNicknameDialog and SingleNicknameDialog: the nickname being typed, kept so a
    // rebuilt dialog shows it again.
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    // for PrimaryDeviceFragment: the password change was started from the primary-device page.
    private boolean modifyPwdCall;

    public void setModifyPwdCall(boolean modifyPwdCall) {
        this.modifyPwdCall = modifyPwdCall;
    }

    public boolean isModifyPwdCall() {
        return modifyPwdCall;
    }

    // for PhoneVerifyCode: the account of this device the user picked to log in with
    private com.iqiyi.passportsdk.account.MultiAccountInfo.AccountItem currentAccount;

    public void setCurrentAccount(com.iqiyi.passportsdk.account.MultiAccountInfo.AccountItem currentAccount) {
        this.currentAccount = currentAccount;
    }

    public com.iqiyi.passportsdk.account.MultiAccountInfo.AccountItem getCurrentAccount() {
        return currentAccount;
    }

    // for PhoneVerifyDeviceUI: the server said too many codes went to this phone
    private boolean smsOverLimit;

    public void setSmsOverLimit(boolean smsOverLimit) {
        this.smsOverLimit = smsOverLimit;
    }

    public boolean isSmsOverLimit() {
        return smsOverLimit;
    }

    // for ModifyPwdApplyFragment: the password reset started from the master device login
    private boolean msdevLogin;

    public void setMsdevLogin(boolean msdevLogin) {
        this.msdevLogin = msdevLogin;
    }

    public boolean isMsdevLogin() {
        return msdevLogin;
    }
}
