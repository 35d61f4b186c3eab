package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.callback2.PassportApi;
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
}
