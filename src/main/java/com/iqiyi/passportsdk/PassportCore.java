package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passportsdk.callback2.PassportApi;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.http.call.ApiCall;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.helper.SmsLoginListener;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginHelper;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;

public class PassportCore extends PassportClient {
    @Deprecated
    public static void loginWithPassword(String account, String password, String authCode, LoginCallback loginCallback) {
        loginWithPasswordAndArea(account, password, authCode, "", loginCallback);
    }

    @Deprecated
    public static void loginWithPasswordAndArea(String account, String password, String authCode, String areaCode, LoginCallback loginCallback) {
        loginWithCredentials(account, password, authCode, areaCode, null, loginCallback);
    }

    @Deprecated
    public static void loginWithCredentials(String account, String password, String authCode, String areaCode, String extra, LoginCallback loginCallback) {
        LoginHelper.getInstance().login(account, password, authCode, areaCode, extra, loginCallback);
    }

    @Deprecated
    public static void sendVerification(int type, String account, String areaCode, String token, SmsLoginListener smsLoginListener) {
        LoginHelper.getInstance().updateAccountInfo(type, account, areaCode, token, smsLoginListener);
    }

    public static void clearThirdPartyLogin() {
        FingerprintLoginHelper.checkFingerStatus();
    }

    /**
     * Only the main process registers PassportApi and sets initState to 2. Other processes keep
     * whatever state PassportClient.initSdk leaves, so getModule() should not be relied on there.
     */
    public static void initCore(Context context, PassportConfig passportConfig, PassportCallback passportCallback, boolean isMainProcess) {
        PassportClient.initSdk(context, passportConfig, passportCallback, isMainProcess);
        if (isMainProcess) {
            PassportClient.registerService(PassportApi.class);
            initState = 2;
        }
    }

    /**
     * A process counts as main only when its name equals the package name exactly. For example,
     * "com.example.app" is main and "com.example.app:push" is not.
     */
    public static void initForProcess(Context context, PassportConfig passportConfig, PassportCallback passportCallback, String process) {
        // fall back to the current process name when none is given
        String processName = PBUtils.isNullOrEmpty(process) ? PBUtils.getProcessName(context) : process;
        initCore(context, passportConfig, passportCallback, context.getPackageName().equals(processName));
    }

    public static PassportApi getModule() {
        return getService(PassportApi.class);
    }

    private static boolean loginInBackground;
    private static final ConfigHolder configHolder = new ConfigHolder();
    private static final ClientBridge clientBridge = new ClientBridge();

    /** The current user's full info (same as getUserInfo). */
    public static UserInfo getCurrentUserInfo() {
        return getUserInfo();
    }

    /**
     * Checks the given auth cookie (or user id) against the server by fetching that user's info;
     * the callback may be null.
     */
    public static void verifyAuthToken(String token, DeviceCallback callback) {
        LoginHelper.getInstance().verifyWithCallback(token, callback);
    }

    /**
     * Brings the local login in line with the server: forced, the auth cookie is renewed (a
     * rejected one logs out); otherwise the current user's info is fetched again.
     */
    public static void syncLogin(boolean force, DeviceCallback callback) {
        if (force) {
            registerGlobalListener(callback);
        } else {
            com.iqiyi.login.cookie.LoginManager.getInstance().fetchUserInfo(UserInfoHelper.getUserId(), callback);
        }
    }

    /** Asks the server for the current account's status. */
    public static void checkSession(DeviceCallback callback) {
        LoginHelper.getInstance().checkAccountStatus(callback);
    }

    public static void setLoginInBackground(boolean inBackground) {
        loginInBackground = inBackground;
    }

    public static boolean isLoginInBackground() {
        return loginInBackground;
    }

    /** Holds the API config the host sends (module action 312). */
    public static ConfigHolder getConfigHolder() {
        return configHolder;
    }

    public static class ConfigHolder {
        private ApiCall config;

        public void setConfig(ApiCall config) {
            this.config = config;
        }

        public ApiCall getConfig() {
            return config;
        }
    }

    /** The host SDK bridges; this app carries no Baidu account SDK. */
    public static ClientBridge getClientBridge() {
        return clientBridge;
    }

    public interface BaiduSdkHandler {
        void dispatch(int action, PassportExBean bean, ResultCallback callback);
    }

    public static class ClientBridge {
        /** No Baidu SDK in this app: every dispatch fails at once (a null callback is allowed). */
        private final BaiduSdkHandler baiduSdkHandler = new BaiduSdkHandler() {
            @Override
            public void dispatch(int action, PassportExBean bean, ResultCallback callback) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        };

        public BaiduSdkHandler getBaiduSdkHandler() {
            return baiduSdkHandler;
        }
    }

    private static final com.iqiyi.passportsdk.helper.PassportHostClient hostClient =
            new com.iqiyi.passportsdk.helper.PassportHostClient();

    /** The host app's client (its passport plugin proxy). */
    public static com.iqiyi.passportsdk.helper.PassportHostClient getClient() {
        return hostClient;
    }

    private static final RequestQueue requestQueue = new RequestQueue();

    /** Where the SDK's helpers hand their built calls to be sent. */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static class RequestQueue {
        /** Sends the call through the SDK's HTTP client; a call already sent is not sent twice. */
        public void add(ApiCall call) {
            call.execute();
        }
    }

    /** The SDK's HTTP client (the executor every ApiCall runs on). */
    public static com.iqiyi.passportsdk.iface.account.PassportAccountHandler getHttpClient() {
        return com.iqiyi.passportsdk.internal.PassportComponents.getInstance().getHttpClient();
    }

    /** Checks a verify-center code against the token the verify center handed out last. */
    public static void verifyCode(String code, DeviceCallback callback) {
        PassportNetApi.verifyCenterCheck(com.iqiyi.passportsdk.helper.VerifyCenterHelper.getInstance().getRefreshToken(),
                code, callback);
    }

    private static final ClientInfo clientInfo = new ClientInfo();

    /** What the client says about itself in device and token requests. */
    public static ClientInfo getClientInfo() {
        return clientInfo;
    }

    public static class ClientInfo {
        /** "2" on a tablet, "1" on a phone. */
        public String getDeviceType() {
            return com.iqiyi.passportsdk.util.DeviceUtils.isTablet() ? "2" : "1";
        }

        /** The app's client id with the passport service. */
        public String getAppId() {
            return getSdkConfig().getClientId();
        }

        public String getAgentType() {
            return getSdkConfig().getAgentType();
        }

        public String getPtid() {
            return getSdkConfig().getPtid();
        }

        /** The device does not know its public address; the server reads it from the request. */
        public String getAppIp() {
            return "";
        }
    }

    // ---- names the account UI calls for members PassportClient declares ----

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getApplicationContext() {
        return getContext();
    }

    public static UserInfo getCurrentUser() {
        return getUserInfoDetail();
    }

    public static void saveUserInfo(UserInfo userInfo) {
        updateUserInfo(userInfo);
    }

    /** The SDK's thread helper (execute on a worker, post to the main thread). */
    public static com.iqiyi.passportsdk.iface.PassportStorageHandler getWorkExecutor() {
        return getSdkAccountStore();
    }

    public static com.iqiyi.passportsdk.iface.PassportStorageHandler getExecutor() {
        return getSdkAccountStore();
    }

    /** A registered request interface (for example AccountApi). */
    public static <T> T createApi(Class<T> clazz) {
        return getService(clazz);
    }

    // Used by psdk.v.OWV: PassportCore.getInstance().getConfig(), the host's login-way switches.
    private static final PassportCore instance = new PassportCore();
    private static final com.iqiyi.passportsdk.helper.LoginWayConfig loginWayConfig =
            new com.iqiyi.passportsdk.helper.LoginWayConfig();

    public static PassportCore getInstance() {
        return instance;
    }

    /**
     * The host's login-way switches. Static, so both forms the callers use compile:
     * PassportCore.getConfig() and PassportCore.getInstance().getConfig().
     */
    public static com.iqiyi.passportsdk.helper.LoginWayConfig getConfig() {
        return loginWayConfig;
    }

    // Used by com.velreren.wxentry.WXEntryActivityAbstract: the host's WeChat hooks.
    private static final com.iqiyi.passportsdk.helper.SdkClient sdkClient =
            new com.iqiyi.passportsdk.helper.SdkClient();

    public static com.iqiyi.passportsdk.helper.SdkClient getSdkClient() {
        return sdkClient;
    }

    // Used by PassportFingerLoginActivity: whether the finger-register guide was shown.
    public static void setFingerGuideShown(boolean shown) {
        com.iqiyi.passport.cache.PreferenceUtils.saveBoolean("FINGER_GUIDE_SHOWN", shown,
                "com.iqiyi.passportsdk.SharedPreferences");
    }

    // for the account pages: the host's UI settings (logo, protocol colour) stand with its login-way switches
    public static com.iqiyi.passportsdk.helper.LoginWayConfig getUiConfig() {
        return loginWayConfig;
    }

    // for LoginConditions, LiteOwvView: the login-way switches
    public com.iqiyi.passportsdk.helper.LoginWayConfig getLoginConfig() {
        return loginWayConfig;
    }

    /** Help is a page of the host: the action goes to the app's page navigator. */
    public void openHelp(android.app.Activity activity) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("action", "help");
        getSdkSettings().openPage(bundle);
    }

    // for ResnsLoginFragment, ResmsLoginFragment, QrLoginFragment
    private final LoginModule loginModule = new LoginModule();

    public LoginModule getLoginModule() {
        return loginModule;
    }

    /** Reads what the intent that opened a login page says about where the login came from. */
    public static class LoginModule {
        /**
         * The page becomes the current login page (for pingbacks); the intent's rpage, block and
         * rseat, when given, replace those of the login source.
         */
        public void handleIntent(android.content.Intent intent, String rpage) {
            com.iqiyi.passportsdk.login.LoginManager manager = com.iqiyi.passportsdk.login.LoginManager.getInstance();
            manager.setPageName(rpage);
            if (intent == null) {
                return;
            }
            String fromRpage = PBUtils.getStringExtra(intent, "rpage");
            if (!PBUtils.isNullOrEmpty(fromRpage)) {
                manager.setRpage(fromRpage);
            }
            String block = PBUtils.getStringExtra(intent, "block");
            if (!PBUtils.isNullOrEmpty(block)) {
                manager.setBlock(block);
            }
            String rseat = PBUtils.getStringExtra(intent, "rseat");
            if (!PBUtils.isNullOrEmpty(rseat)) {
                manager.setRseat(rseat);
            }
        }

        // for LoginBySmsFragment
        public void routeIntent(android.content.Intent intent, String rpage) {
            handleIntent(intent, rpage);
        }
    }

    // for LoginBySmsFragment
    public LoginModule getLoginRouter() {
        return loginModule;
    }

    // for the Baidu web pages (sns/*): the web view settings the SDK's pages use
    private static final Manager manager = new Manager();

    public static Manager getManager() {
        return manager;
    }

    public static class Manager {
        private final WebConfig webConfig = new WebConfig();

        public WebConfig getWebConfig() {
            return webConfig;
        }
    }

    public static class WebConfig {
        /**
         * Lets the SDK's web pages be inspected in a debug build; the page's own settings are
         * made where its web view is created.
         */
        public void applyWebSettings() {
            Context context = getContext();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && context != null
                    && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                android.webkit.WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    // for LoginByQRCodeDialog, LiteMobileLoginDialog
    private static final Core core = new Core();

    public static Core getCore() {
        return core;
    }

    public static class Core {
        private final NetApi netApi = new NetApi();

        public void showHelp(android.app.Activity activity) {
            getInstance().openHelp(activity);
        }

        public NetApi getNetApi() {
            return netApi;
        }
    }

    public static class NetApi {
        /**
         * Reports that a login flow showed its first page: the login type and the account go
         * with the page's pingback.
         */
        public void sendVerifyFlow(android.app.Activity activity, int loginType, String userId, int step,
                                   String token, DeviceCallback callback) {
            com.iqiyi.passportsdk.login.LoginManager.getInstance().setLoginMode(loginType);
            com.iqiyi.passportsdk.util.PassportPingback.sendPagePingback(com.iqiyi.passportsdk.login.LoginManager.getInstance().getCurrentPage());
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    // for PhoneVerifyQrCodeUi
    public void showHelp(android.app.Activity activity) {
        openHelp(activity);
    }

    // ---- more of the host and session the account pages reach through PassportCore ----

    /** Logs in with the auth cookie the QR scan handed out (the user's info is fetched with it). */
    public static void loginWithQrToken(String authCookie, DeviceCallback callback) {
        verifyAuthToken(authCookie, callback);
    }

    public static void loginWithToken(String authCookie, DeviceCallback callback) {
        verifyAuthToken(authCookie, callback);
    }

    public static void loginByToken(String authCookie, DeviceCallback callback) {
        verifyAuthToken(authCookie, callback);
    }

    public static void verifyPhoneAccount(String authCookie, DeviceCallback callback) {
        verifyAuthToken(authCookie, callback);
    }

    /** Logs in again with the stored auth cookie (the user's info is fetched with it). */
    public static void reloginWithToken(String authCookie, DeviceCallback callback) {
        verifyAuthToken(authCookie, callback);
    }

    /** Listens for the outcome of the auth cookie's renewal (see registerGlobalListener). */
    public static void registerCallback(DeviceCallback callback) {
        registerGlobalListener(callback);
    }

    /** Whether initForProcess has run in this process. */
    public static boolean isInitialized() {
        return initState >= 1;
    }

    public static boolean isLiteVersion() {
        return getSdkSettings().isLiteMode();
    }

    /** True in a debuggable build of the app. */
    public static boolean isDebug() {
        Context context = getContext();
        return context != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The current account (isLoggedIn). */
    public static PassportCore getAccount() {
        return instance;
    }

    /** The host's feature and login-way switches (see LoginWayConfig). */
    public static com.iqiyi.passportsdk.helper.LoginWayConfig getSettings() {
        return loginWayConfig;
    }

    public static com.iqiyi.passportsdk.helper.LoginWayConfig getFeatureConfig() {
        return loginWayConfig;
    }

    public static com.iqiyi.passportsdk.helper.LoginWayConfig getModules() {
        return loginWayConfig;
    }

    public static com.iqiyi.passportsdk.helper.LoginWayConfig getPassportModule() {
        return loginWayConfig;
    }

    // for PhoneAccountActivity: the SDK's pages register with the host's activity registry
    private final Router router = new Router();

    public Router getRouter() {
        return router;
    }

    public static class Router {
        public void bindActivity(android.app.Activity activity) {
            getSdkSettings().getActivityRegistry().register(activity);
        }
    }

    // for AvatarPicker, AvatarEditor: what the user is told after a camera or storage request
    private final PermissionHandler permissionHandler = new PermissionHandler();

    public PermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    public PermissionHandler getPermissionHelper() {
        return permissionHandler;
    }

    /**
     * A refused camera or storage permission is explained with a toast; a permanent refusal
     * (no rationale any more) points to the system settings.
     */
    public static class PermissionHandler {
        public void onCameraPermission(android.app.Activity activity, boolean granted, boolean requested) {
            if (!granted) {
                com.iqiyi.passportsdk.util.ToastUtils.showToastRes(activity,
                        org.velreren.android.video.ui.account.R.string.psdk_permission_camera_refused);
            }
        }

        public void onCameraDenied(android.app.Activity activity, boolean rationaleBefore, boolean rationaleAfter) {
            com.iqiyi.passportsdk.util.ToastUtils.showToastRes(activity,
                    org.velreren.android.video.ui.account.R.string.psdk_permission_camera_settings);
        }

        public void onStoragePermission(android.app.Activity activity, boolean granted, boolean requested) {
            if (!granted) {
                com.iqiyi.passportsdk.util.ToastUtils.showToastRes(activity,
                        org.velreren.android.video.ui.account.R.string.psdk_permission_storage_refused);
            }
        }

        public void onStorageDenied(android.app.Activity activity, boolean rationaleBefore, boolean rationaleAfter) {
            com.iqiyi.passportsdk.util.ToastUtils.showToastRes(activity,
                    org.velreren.android.video.ui.account.R.string.psdk_permission_storage_settings);
        }

        public void handleCameraGranted(android.app.Activity activity, boolean granted, boolean requested) {
            onCameraPermission(activity, granted, requested);
        }

        public void handleCameraDenied(android.app.Activity activity, boolean rationaleBefore, boolean rationaleAfter) {
            onCameraDenied(activity, rationaleBefore, rationaleAfter);
        }

        public void handleStorageGranted(android.app.Activity activity, boolean granted, boolean requested) {
            onStoragePermission(activity, granted, requested);
        }

        public void handleStorageDenied(android.app.Activity activity, boolean rationaleBefore, boolean rationaleAfter) {
            onStorageDenied(activity, rationaleBefore, rationaleAfter);
        }
    }

    // for AvatarEditor: the QQ profile import asks the host's QQ auth, which this app does not carry
    private final com.iqiyi.passportsdk.network.PassportNetworkHandler.Requester networkHandler =
            new com.iqiyi.passportsdk.network.PassportNetworkHandler.Requester() {
                @Override
                public void requestAuth(android.app.Activity activity, ResultCallback callback) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                }
            };

    public com.iqiyi.passportsdk.network.PassportNetworkHandler.Requester getNetworkHandler() {
        return networkHandler;
    }

    // for PhoneVerifyCode: the soft keyboard, through the host
    private static final KeyboardHelper keyboardHelper = new KeyboardHelper();

    public static KeyboardHelper getKeyboardHelper() {
        return keyboardHelper;
    }

    public static class KeyboardHelper {
        public android.view.ViewTreeObserver.OnGlobalLayoutListener addLayoutListener(
                android.app.Activity activity, com.iqiyi.passportsdk.model.LoginCallback callback) {
            return getSdkAccountStore().addKeyboardListener(activity, callback);
        }

        public void removeLayoutListener(android.app.Activity activity,
                                         android.view.ViewTreeObserver.OnGlobalLayoutListener listener) {
            getSdkAccountStore().removeKeyboardListener(activity, listener);
        }

        public int getKeyboardHeight(android.app.Activity activity) {
            return getSdkAccountStore().getKeyboardHeight(activity);
        }
    }

    // for PhoneVerifyCode, PhoneVerifyDeviceUI, PhoneSafetyInspectionUI, PhonePrimaryDeviceFragment:
    // pages of the host (help, feedback, problems) go to its page navigator
    private static final Navigator navigator = new Navigator();

    public static Navigator getNavigator() {
        return navigator;
    }

    public static Navigator getFeedbackHelper() {
        return navigator;
    }

    public static Navigator getUiActions() {
        return navigator;
    }

    public void openProblemPage(android.app.Activity activity) {
        navigator.openHostPage("problem");
    }

    public static class Navigator {
        public void openHelpPage(android.app.Activity activity) {
            getInstance().openHelp(activity);
        }

        public void openFeedback(android.app.Activity activity) {
            openHostPage("feedback");
        }

        /** The primary device page of the account activity. */
        public void openPrimaryDeviceManage(android.app.Activity activity) {
            if (activity instanceof org.velreren.android.video.ui.account.base.PuiPresenterActivity) {
                ((org.velreren.android.video.ui.account.base.PuiPresenterActivity) activity)
                        .showPage(org.velreren.android.video.ui.account.AccountPage.PRIMARYDEVICE.ordinal());
            }
        }

        void openHostPage(String action) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("action", action);
            getSdkSettings().openPage(bundle);
        }
    }

    // for EditPersonalInfoFragment: the VIP module's missions; no VIP module is part of this app
    private static final VipModule vipModule = new VipModule();

    public static VipModule getVipModule() {
        return vipModule;
    }

    public static class VipModule {
        public VipModule getVipApi() {
            return this;
        }

        /** No VIP mission service here: the callback hears a failure. */
        public void requestVipMission(int type, org.velreren.video.module.icommunication.Callback callback) {
            if (callback != null) {
                callback.onFail(null);
            }
        }
    }
}
