/*
 * Static entry point for the passport SDK. initSdk, usually reached through init, stores the
 * application context. Only in the main process does it also install the PassportConfig handlers
 * into PassportComponents, register services and mark the SDK initialized. Later user-info reads
 * go to UserInfoHolder in the main process and to PsdkContentProvider elsewhere, while login,
 * logout and cookie work is handed to LoginManager. A single logout receiver is kept in static
 * state from registerLogoutReceiver until unregisterLogoutReceiver.
 */
package com.iqiyi.passport.api;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.api2.PassportApi;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passportsdk.PassportBootstrap;
import com.iqiyi.passportsdk.UserTrackerHolder;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportCallbackHandler;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.iface.PassportLoginHandler;
import com.iqiyi.passportsdk.iface.PassportNetworkHandler;
import com.iqiyi.passportsdk.iface.PassportStorageHandler;
import com.iqiyi.passportsdk.iface.account.PassportAccountHandler;
import com.iqiyi.passportsdk.config.ColorTheme;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.network.PBHttpProxy;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.internal.PassportComponents;
import com.iqiyi.passportsdk.internal.UserInfoHolder;
import com.iqiyi.passportsdk.internal.ipc.PsdkContentProvider;
import com.iqiyi.passportsdk.model.AppContextHolder;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.AuthChecker;
import com.iqiyi.passportsdk.util.DialogHandler;
import org.velreren.video.module.session.listener.UserEventManager;

public class PassportClient {
    private static Context appContext;
    private static LogoutReceiver logoutReceiver;
    /**
     * Null until initSdk runs or isMainProcess() first computes it; a Boolean lets "unknown"
     * differ from false.
     */
    private static Boolean isMainProcess;
    public static DialogHandler eventBus;
    /**
     * Set to 1 by initSdk, and only in the main process.
     */
    public static int initState;

    /**
     * Shows the logout dialog on the activity it was created with when a logout message arrives
     * while the user is logged in.
     */
    private static class LogoutReceiver extends BroadcastReceiver {

        private Activity activity;

        public LogoutReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String type = PBUtils.getStringExtra(intent, "pec_type");
            // Only intents whose pec_type extra is passport are handled; all others are ignored.
            if (!PBUtils.isNullOrEmpty(type) && "passport".equals(type)) {
                if (isLoggedIn()) {
                    String body = PBUtils.getStringExtra(intent, "pec_body");
                    if (!TextUtils.isEmpty(body)) {
                        Logger.debug("PB--->",
                                "receive logout push msg, intent to show dialog and logout, body is : " + body);
                        getSdkSettings().showLogoutDialog(activity, body, 1);
                    } else {
                        Logger.debug("PB--->",
                                "receive logout push msg, but body is null");
                    }
                }
            }
        }
    }

    /**
     * When no process name is given, it is read from the context. The main process is the one
     * whose name equals the package name.
     */
    public static void init(final Context context, PassportConfig config, final PassportCallback loginListener,
                            String processName) {
        if (PBUtils.isNullOrEmpty(processName)) {
            processName = PBUtils.getProcessName(context);
        }
        final String finalProcessName = processName;
        boolean isMainProcess = context.getPackageName().equals(finalProcessName);
        initSdk(context, config, loginListener, isMainProcess);
    }

    public static void initSdk(final Context context, PassportConfig config, final PassportCallback loginListener,
                               boolean isMainProcess) {
        // Stored first so that isMainProcess() and getUserInfo() use this value instead of
        // computing it later.
        PassportClient.isMainProcess = isMainProcess;
        // The application context is kept so the static field does not hold on to an activity.
        appContext = context.getApplicationContext();
        if (isMainProcess) {
            UserInfoHolder.getInstance().setUserInfoStore(config.userInfoStore);
            PassportComponents.getInstance().setCallbackHandler(config.callbackHandler);
            // The account handler is always a new PBHttpProxy, while the other handlers come from
            // config.
            PassportComponents.getInstance().setAccountHandler(new PBHttpProxy());
            PassportComponents.getInstance().setNetworkHandler(config.networkHandler);
            PassportComponents.getInstance().setStorageHandler(config.storageHandler);
            PassportComponents.getInstance().setLoginHandler(config.loginHandler);
            if (loginListener != null) {
                addAccountListener(loginListener);
            }
            // Within this class PassportApi is registered only here, so getUserInfoHelper relies
            // on initSdk having run in the main process.
            registerService(PassportApi.class);
            registerService(InterflowApi.class);
            AuthChecker.init((Application) appContext.getApplicationContext());
            initState = 1;
            PassportBootstrap.initialized = true;
            PingbackBase.init();
            // A theme is applied only when the client config supplies one; otherwise this code
            // leaves ThemeManager as it was.
            ColorTheme theme = getSdkSettings().getClientConfig().getColorTheme();
            if (theme != null) {
                ThemeManager.getInstance().setTheme(theme);
            }
        }
        // Runs in every process, so the user-event provider is set even where the main-process
        // setup above was skipped.
        UserEventManager.getInstance().setProvider(new UserEventManager.RegistrationProvider() {
            @Override
            public UserEventManager.Registration createRegistration() {
                return new UserTrackerHolder();
            }
        });
    }

    /**
     * Makes the same fetchUserInfo call as registerListener.
     */
    public static void registerStickyListener(String key, DeviceCallback listener) {
        LoginManager.getInstance().fetchUserInfo(key, listener);
    }

    public static void registerListener(String key, DeviceCallback listener) {
        LoginManager.getInstance().fetchUserInfo(key, listener);
    }

    public static Context getContext() {
        if (appContext == null) {
            // 未初始化时退回到全局保存的 Context
            return AppContextHolder.appContext;
        }
        return appContext;
    }

    /**
     * Reads through getUserInfo, so outside the main process the answer comes from the content
     * provider.
     */
    public static boolean isLoggedIn() {
        return getUserInfo().getUserStatus() == UserInfo.UserStatus.LOGIN;
    }

    /**
     * In the main process the in-memory holder answers; other processes query PsdkContentProvider
     * for the current user.
     */
    public static UserInfo getUserInfo() {
        if (isMainProcess()) {
            return UserInfoHolder.getInstance().getUserInfo();
        } else {
            return PsdkContentProvider.getCurrentUser();
        }
    }

    /**
     * The receiver is created once and reused, so it keeps the first activity passed in until
     * unregisterLogoutReceiver clears it. Registration failures are logged, not thrown.
     */
    public static void registerLogoutReceiver(Activity activity) {
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver(activity);
        }
        try {
            IntentFilter filter = new IntentFilter("com.velreren.video.pec_message");
            // On Android 13 and later the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(logoutReceiver, filter);
            }
        } catch (Exception e) {
            Logger.debug("PB--->", e.getMessage());
        }
    }

    public static void unregisterLogoutReceiver() {
        if (logoutReceiver != null) {
            try {
                getContext().unregisterReceiver(logoutReceiver);
                // Cleared only after a successful unregister, so a failed attempt keeps the
                // reference for a later try.
                logoutReceiver = null;
            } catch (Exception e) {
                Logger.debug("PB--->", e.getMessage());
            }
        }
    }

    public static UserInfo getUserInfoDetail() {
        return getUserInfo().cloneUserInfo();
    }

    /**
     * Stores the user without the H5 cookie step.
     */
    public static void updateUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo, false);
    }

    public static void setUserInfo(UserInfo userInfo, boolean processCookie) {
        // The previous cookie is read before the holder is updated, because afterwards it holds
        // the new user; createH5Cookie receives it as lastCookie.
        UserInfo.LoginResponse last = getUserInfo().getLoginResponse();
        String lastCookie = last == null ? null : last.cookieQencry;
        UserInfoHolder.getInstance().updateUserInfo(userInfo, processCookie);
        // A fresh login makes the H5 cookies; createH5Cookie then tells the registered
        // PassportCallback (the app's PassportCallbackProxy) through finishLogout.
        if (processCookie) {
            LoginManager.getInstance().createH5Cookie(lastCookie, userInfo, true);
        }
    }

    /**
     * Computed lazily on first use when initSdk has not set it, then cached.
     */
    public static boolean isMainProcess() {
        if (isMainProcess == null) {
            isMainProcess = getContext().getPackageName().equals(PBUtils.getProcessName(getContext()));
        }
        return isMainProcess;
    }

    public static PassportCallbackHandler getSdkConfig() {
        return PassportComponents.getInstance().getConfig();
    }

    public static PassportAccountHandler getCoreStorage() {
        return PassportComponents.getInstance().getHttpClient();
    }

    public static PassportNetworkHandler getSdkSettings() {
        return PassportComponents.getInstance().getStorage();
    }

    public static PassportStorageHandler getSdkAccountStore() {
        return PassportComponents.getInstance().getDependency();
    }

    public static PassportLoginHandler getSdkNetwork() {
        return PassportComponents.getInstance().getAccountStore();
    }

    public static void registerService(Class clazz) {
        PassportComponents.getInstance().register(clazz);
    }

    /**
     * Looks up a service added through registerService.
     */
    public static <T> T getService(Class<T> clazz) {
        return PassportComponents.getInstance().get(clazz);
    }

    public static PassportApi getUserInfoHelper() {
        return getService(PassportApi.class);
    }

    /**
     * logout, logoutWithFlag and logoutWithType all end in LoginManager.logout. The shorter forms
     * default to no exclusion and the LOGOUT status.
     */
    public static void logout() {
        logoutWithFlag(false);
    }

    public static void logoutWithFlag(boolean isLogoutExclusion) {
        logoutWithType(isLogoutExclusion, UserInfo.UserStatus.LOGOUT);
    }

    public static void logoutWithType(boolean isLogoutExclusion, UserInfo.UserStatus type) {
        LoginManager.getInstance().logout(isLogoutExclusion, type);
    }

    /**
     * 添加账号登录状态的监听器
     */
    public static void addAccountListener(PassportCallback listener) {
        LoginManager.getInstance().setLoginListener(listener);
    }

    public static void registerStatusListener(boolean isOnLine, DeviceCallback listener) {
        LoginManager.getInstance().checkInsecureAccount(isOnLine, listener);
    }

    public static void registerGlobalListener(DeviceCallback listener) {
        LoginManager.getInstance().refreshAuthCookie(listener);
    }

    /**
     * Created once when the class loads and shared by every caller.
     */
    private static final PassportExtraHelper extraHelper = new PassportExtraHelper();

    /** The host's helper (page actions, login controller); callers: PassportModuleImpl, VipUtils. */
    public static PassportExtraHelper getExtraHelper() {
        return extraHelper;
    }

    /** Whether the SDK logs the user in again by itself; kept in LoginManager. */
    public static void setAutoLogin(boolean autoLogin) {
        // Fully qualified because it is a different LoginManager from the cookie one imported
        // above.
        com.iqiyi.passportsdk.login.LoginManager.getInstance().setAutoLogin(autoLogin);
    }
}
