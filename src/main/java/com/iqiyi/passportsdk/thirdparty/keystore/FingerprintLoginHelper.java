/*
 * Decides whether fingerprint login or fingerprint pay may be offered, and forwards the
 * fingerprint flows to `FingerprintAuthManager`. The checks combine an SDK switch, stored
 * preferences in `LoginPrefs` and `PassportPrefs`, the OS version, the permission and the device's
 * fingerprint hardware. A failed check usually clears the stored availability through
 * `disableFingerLogin` and sends a failure report that `sendFingerFailureReport` sends only once
 * per reason. `checkFingerAvailable` stores in `FingerVerifyState` whether FIDO support was found,
 * and `canLoginByFingerprint` reads that state right after calling it. The action methods pick
 * auth version 1 when `FingerprintAuthManager` reports fingerprint enabled and 2 otherwise.
 */
package com.iqiyi.passportsdk.thirdparty.keystore;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.base.finger.FingerVerifyState;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.FingerprintAuthManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPrefs;

/**
 * Fingerprint login and pay availability checks
 */
public class FingerprintLoginHelper {

    /**
     * Per-process time of the last background re-check, in milliseconds. Because it starts at 0,
     * the first failed `checkFingerFido` in a process always schedules a re-check.
     */
    private static long lastCheckTime = 0;

    /**
     * Saving true also turns the login switch on. Saving false leaves the switch as it is, which
     * is why `clearFingerLogin` turns it off separately.
     */
    public static void setFingerRegistered(boolean value) {
        PreferenceUtils.saveBoolean("KEY_FINGER_ALREADY_REGISTER", value, "com.iqiyi.passportsdk.SharedPreferences");
        if (value) {
            setFingerLoginSwitch(true);
        }
    }

    /**
     * Refreshes the auth manager session before clearing the stored registration flag and the
     * login switch.
     */
    public static void clearFingerLogin() {
        FingerprintAuthManager.getInstance().refreshSession();
        setFingerRegistered(false);
        setFingerLoginSwitch(false);
    }


    /***鉴权相关接口***********/
    public static boolean isFingerLoginRecorded() {
        return LoginPrefs.isFingerLoginRecorded();
    }

    public static void setFingerLoginSwitch(boolean value){
        LoginPrefs.setFingerLoginSwitch(value);
    }

    public static boolean isFingerUsable(){
        return LoginPrefs.isFingerUsable();
    }

    /**
     * Check Finger Login Enabled
     */
    public static boolean isFingerLoginEnabled() {
        // Uses the login path, so the pay switch is ignored. As a side effect it updates
        // `FingerVerifyState`.
        return checkFingerAvailable(true);
    }

    /**
     * Check Finger Enabled
     *
     * @param isLogin
     *          true: FingerLogin
     *          false: FingerPay
     * @return true/false
     */
    public static boolean checkFingerAvailable(boolean isLogin) {

        // The SDK-wide switch is checked first. When it is off, no device check runs and
        // `FingerVerifyState` is left unchanged.
        if (!PassportClient.getSdkSettings().getSwitchConfig().isFingerLoginEnable()) {
            Logger.log("FingerSDKLoginHelper-->", "figner login enable is false");
            return false;
        }

        if (isLogin) {
            if (!LoginPrefs.isFingerLoginSwitchOn()) {
                Logger.log("FingerSDKLoginHelper-->", "finger login switch is off");
                return false;
            }
        } else {
            if (!LoginPrefs.isFingerPaySwitchOn()) {
                Logger.log("FingerSDKLoginHelper-->", " finger pay switch is off");
                return false;
            }
        }
        // The device check can itself clear the stored availability and send failure reports, so
        // this method is not read-only.
        if (!isDeviceFingerReady()) {
            Logger.log("FingerSDKLoginHelper-->", "phone not support finger");
            return false;
        }
        boolean isFidoAvailable = LoginPrefs.isFidoSupported();

        // The pay path needs FIDO support. The verifying state is set to match the result, and
        // keystore support does not count here.
        if (!isLogin) {
            FingerVerifyState.getInstance().setVerifying(isFidoAvailable);
            LogBuffer.log("FingerSDKLoginHelper-->", "support fido");
            return isFidoAvailable;
        }

        boolean isKeyStoreAvailable = LoginPrefs.isKeystoreSupported();
        // On the login path, FIDO support wins. Otherwise the verifying state becomes false and
        // the result is the keystore support flag. For example, FIDO false with keystore true
        // returns true with verifying false.
        if (isFidoAvailable) {
            LogBuffer.log("FingerSDKLoginHelper-->", "support fido");
            FingerVerifyState.getInstance().setVerifying(true);
            return true;
        }

        FingerVerifyState.getInstance().setVerifying(false);
        LogBuffer.log("FingerSDKLoginHelper-->", "is support keystore : " + isKeyStoreAvailable);
        return isKeyStoreAvailable;
    }


    /**
     * The checks run in order: API level at least M, the `USE_FINGERPRINT` permission, hardware
     * present, a fingerprint enrolled, and a secure device. The first failure sends its reason and
     * returns false.
     */
    public static boolean isDeviceFingerReady() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            disableFingerLogin();
            notifyFingerFailure("0");
            Logger.log("FingerSDKLoginHelper-->", "finger_login_disable because of version < 6.0");
            return false;
        }

        Context mContext = PassportClient.getContext();
        if (android.support.v4.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            disableFingerLogin();
            notifyFingerFailure("5");
            Logger.log("FingerSDKLoginHelper-->", "finger_login_disable because of no permission");
            return false;
        }

        FingerprintManager manager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        // Both default to false, so an exception from either query counts as no hardware or no
        // enrolled fingerprint.
        boolean isNonFinger = false, hasAFinger = false;
        try {
            isNonFinger = manager.isHardwareDetected();
        } catch (Exception e) {
            Logger.log("FingerSDKLoginHelper-->", e.getMessage());
        }
        try {
            hasAFinger = manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            Logger.log("FingerSDKLoginHelper-->", e.getMessage());
        }

        // Only one of these two reasons is sent per call. A missing fingerprint is reported only
        // when the hardware is detected.
        if (!isNonFinger) {
            notifyFingerFailure("3");
        } else if (!hasAFinger) {
            notifyFingerFailure("7");
        }
        // Enrolled hardware still needs `KeystoreHelper.isDeviceSecure` before true is returned.
        if (isNonFinger && hasAFinger) {
            if (KeystoreHelper.isDeviceSecure()) {
                return true;
            } else {
                notifyFingerFailure("111");
                Logger.log("FingerSDKLoginHelper-->", "device is not secure because of don't has lock screen secret code");
                disableFingerLogin();
                return false;
            }
        }
        // Reached when the hardware is missing or no fingerprint is enrolled. The reason was
        // already sent above.
        disableFingerLogin();
        Logger.log("FingerSDKLoginHelper-->", "finger_login_disable because of phone not has finger hardware or not has a finger");
        return false;
    }

    /**
     * Clears both the login and pay availability and resets the stored check time to 0.
     */
    public static void disableFingerLogin() {
        LoginPrefs.setFingerLoginAvailable(false);
        LoginPrefs.setFingerPayAvailable(false);
        LoginPrefs.setFingerCheckTime(0L);
    }


    /**
     * Checks whether the logged-in user can use fingerprint (pay) verification.
     * @return true if user support Fingerprint Login
     */
    public static boolean checkFingerFido() {
        if(!PassportCore.isLoggedIn()){//not logined
            LogBuffer.log("FingerSDKLoginHelper-->"," user is logout, so return");
            return false;
        }
        if (PBUtils.isNullOrEmpty(VipUtils.getUserId())) {
            LogBuffer.log("FingerSDKLoginHelper-->","user uerId is empty, so return");
            return false;
        }
        if (PBUtils.isNullOrEmpty(VipUtils.getMobile())) {
            LogBuffer.log("FingerSDKLoginHelper-->","user phone is empty , so return");
            return false;
        }

        // Requires a logged-in user with a non-empty user id and mobile before the pay check runs.
        boolean result = checkFingerAvailable(false);
        if(!result){
            // 失败时最多每分钟在后台重新检测一次
            long current = System.currentTimeMillis();
            // On failure, a background re-check runs at most once per 60000 ms. A failure 30
            // seconds after the last scheduled one only logs and returns false.
            if(current - lastCheckTime > 60000){
                lastCheckTime = current;
                // The posted task first re-runs the login check, which may change
                // `FingerVerifyState`, and runs the full `checkFingerStatus` only when login is
                // still not enabled.
                PassportCore.getSdkAccountStore().post(new Runnable() {
                    @Override
                    public void run() {
                        if(!FingerprintLoginHelper.isFingerLoginEnabled()){
                            FingerprintLoginHelper.checkFingerStatus();
                        }
                    }
                });
            }
        }
        LogBuffer.log("FingerSDKLoginHelper-->","user support fido result : " + result);
        return result;
    }

    /**
     * loginByFinger
     */
    public static void loginByFinger(final String authcookie, DeviceCallback callback) {
        // Without fingerprint enabled, the callback fails at once with empty code and value, and
        // no request is made.
        if (!FingerprintAuthManager.getInstance().isFingerprintEnabled()) {
            notifyFingerResult(callback, "", "");
            return;
        }
        FingerprintAuthManager.getInstance().requestVerifyStatus(authcookie, 1, 2, callback);
    }

    /**
     * A null callback is allowed and simply gets nothing.
     */
    private static void notifyFingerResult(final DeviceCallback callback, final String code, final String resultValue) {
        if (callback != null) {
            callback.onFailed(code, resultValue);
        }
    }

    /**
     * @return true if we should try finger login
     */
    public static boolean canAutoFingerLogin() {

        // The result needs both the login check and a non-empty mobile. `shouldShowFingerLogin`
        // returns exactly this value.
        boolean result = isFingerLoginEnabled();
        String phone = VipUtils.getMobile();


        boolean isNoPhoneNumber = PBUtils.isNullOrEmpty(phone); // 判null


        if (result && !isNoPhoneNumber) {
            return true;
        }
        return false;
    }

    /**
     * @return true if we should show Finger UI badge when boot app
     */
    public static boolean shouldShowFingerLogin() {
        return canAutoFingerLogin();
    }

    /***检测当前终端是否支持指纹***********/
    public static void checkFingerStatus() {
        // Unlike the later checks, a device that is not ready returns here without a report of its
        // own, since `isDeviceFingerReady` already sent one.
        if (!isDeviceFingerReady()) {
            LogBuffer.log("FingerSDKLoginHelper-->", "phone not support finger");
            return;
        }
        // 检测是否安装 passport 插件
        if (!PassportCore.getClient().getPluginProxy().isPassportPluginInstalled()) {
            // The first time the plugin is missing, the current time is stored. Only a call more
            // than 7 * 24 * 3600 * 1000 = 604800000 ms, or 7 days, after that stored time sends
            // the report. Availability is cleared either way.
            long firstChecktime = PassportPrefs.getFirstCheckTime();
            if (firstChecktime == 0) {
                PassportPrefs.setFirstCheckTime(System.currentTimeMillis());
            } else if (System.currentTimeMillis() - firstChecktime > 7 * 24 * 3600 * 1000) {
                notifyFingerFailure("2");
            }
            disableFingerLogin();
            LogBuffer.log("FingerSDKLoginHelper-->", "finger_login_disable bacause of passport plugin not installed");
            return;
        }

        // A rooted device clears availability and reports before the preference switch is even
        // read.
        if (NetworkUtils.isRooted()) {
            disableFingerLogin();
            notifyFingerFailure("4");
            LogBuffer.log("FingerSDKLoginHelper-->", "root device cant open finger login");
            return;
        }

        // Reads `PassportPrefs`' own enable flag, which is separate from the SDK switch checked in
        // `checkFingerAvailable`.
        if (!PassportPrefs.isFingerLoginEnable()) {
            disableFingerLogin();
            notifyFingerFailure("6");
            LogBuffer.log("FingerSDKLoginHelper-->", "finger_login_enable switch off");
            return;
        }
        // if current time minus last save time
        if (System.currentTimeMillis() - PassportPrefs.getLastCheckTime() < 7 * 24 * 3600 * 1000) {
            // do not check again
            LogBuffer.log("FingerSDKLoginHelper-->", "check time is in 7 * 24 hours, so not check again");
            return;
        }
        // Reached only when all checks pass and the last stored check time is more than 7 days
        // old. Because `disableFingerLogin` stores 0, a device that was disabled is checked again
        // at once.
        FingerprintAuthManager.getInstance().checkFingerprintSupport();
    }

    public static void verifyFinger(String authCookie, DeviceCallback callback) {
        // Version 1 when the auth manager reports fingerprint enabled, 2 otherwise.
        int fingerAuthVersion = (FingerprintAuthManager.getInstance().isFingerprintEnabled()) ? 1 : 2;
        FingerprintAuthManager.getInstance().verifyMobile(authCookie, fingerAuthVersion, callback);
    }

    public static void loginFingerWithType(String authCookie, int authVersion, DeviceCallback callback) {
        int fingerAuthVersion = (FingerprintAuthManager.getInstance().isFingerprintEnabled()) ? 1 : 2;
        // A requested `authVersion` of 2 forces version 1. For example, fingerprint disabled gives
        // 2, but `authVersion` 2 changes it to 1, and any other `authVersion` keeps 2.
        fingerAuthVersion = (authVersion == 2) ? 1 : fingerAuthVersion;
        FingerprintAuthManager.getInstance().checkBindStatus(fingerAuthVersion, authCookie, authVersion, callback);
    }


    public static void loginFingerWithPhone(final String authCookie, String uid, final DeviceCallback callback) {
        // Resets the keystore-login flag on every call, so it is true only when the keystore
        // branch below runs.
        LoginManager.getInstance().setKeystoreLogin(false);

        final boolean isFido = FingerprintAuthManager.getInstance().isFingerprintEnabled();

        // The keystore route is taken only without fingerprint enabled, and only when
        // `isFingerKeystoreMode` finds mode 3 and a stored private key. Any other case goes to
        // `fetchFidoRequest`.
        if (!isFido && isFingerKeystoreMode()) {
            loginFingerWithFido(authCookie, callback);
            return;
        }

        int fingerAuthVersion = (isFido) ? 1 : 2;
        FingerprintAuthManager.getInstance().fetchFidoRequest(authCookie, uid, fingerAuthVersion, callback);
    }

    /**
     * Mode 3 alone is not enough: the keystore also needs a private key.
     */
    private static boolean isFingerKeystoreMode() {
        int mode = PassportPrefs.getFingerAuthMode();
        boolean isKeystoreModeAuth = mode == 3;
        boolean hasPrivateKey = KeystoreHelper.hasPrivateKey();
        return isKeystoreModeAuth && hasPrivateKey;
    }


    public static void bindFingerWithUid(String uid, String authCookie, DeviceCallback callback) {
        int fingerAuthVersion = (FingerprintAuthManager.getInstance().isFingerprintEnabled()) ? 1 : 2;
        String cookie = VipUtils.getCookie();
        FingerprintAuthManager.getInstance().sendAuthRequest(uid, cookie, fingerAuthVersion, authCookie, callback);
    }

    private static void loginFingerWithFido(String cookieSecondary, DeviceCallback callback) {
        // Marks this login as keystore-based before verification starts, so code reading the
        // `LoginManager` flag during verification sees true.
        LoginManager.getInstance().setKeystoreLogin(true);
        FingerprintAuthManager.getInstance().startVerification(cookieSecondary, callback);
    }

    public static void registerFingerWithUid(String uid, String authCookie, DeviceCallback callback) {
        String cookie = VipUtils.getCookie();
        FingerprintAuthManager.getInstance().sendFidoRegistration(cookie, authCookie, uid, callback);
    }

    /**
     * query Finger Status
     */
    public static void queryFingerStatus(DeviceCallback callback) {
        // The stored keystore-support flag selects the status query, and the version choice
        // applies only to the FIDO query.
        if (PassportPrefs.isKeystoreFingerSupported()) {
            FingerprintAuthManager.getInstance().checkUserStatus(callback);
        } else {
            int fingerAuthVersion = (FingerprintAuthManager.getInstance().isFingerprintEnabled()) ? 1 : 2;
            FingerprintAuthManager.getInstance().queryFidoStatus(fingerAuthVersion, callback);
        }
    }

    /*
      Verification Code Auth Register Finger

     */
    public static void registerFinger(String msg, DeviceCallback callback) {
        String key = VipUtils.getSecurityKey();
        FingerprintAuthManager.getInstance().verifyAuthCode(key, msg, callback);
    }

    /**
     * @param msg      msg
     * @param callback 返回结果
     */
    public static void unbindFinger(String msg, DeviceCallback callback) {
        FingerprintAuthManager.getInstance().sendChallengeReply(msg, callback);
    }

    /**
     * @param uid      uid
     * @param msg      msg
     * @param callback deviceCallback
     */
    public static void unbindFingerWithUid(String uid, String msg, DeviceCallback callback) {
        FingerprintAuthManager.getInstance().requestBindCode(uid, msg, callback);
    }


    /**
     * @return true if the user can login by fingerprint now
     */
    public static boolean canLoginByFingerprint() {
        // The checks run from cheapest to broadest, and each failure logs its reason and returns
        // false.
        if (!FingerprintLoginHelper.isFingerLoginRecorded()) {
            LogBuffer.log("FingerSDKLoginHelper-->", "user already checked finger failed, so cant login by finger");
            return false;
        }
        if(!FingerprintLoginHelper.isFingerUsable()){
            LogBuffer.log("FingerSDKLoginHelper-->", "current finger is not useful, cant login by finger");
            return false;
        }
        // This call also refreshes `FingerVerifyState`, which the branch below reads.
        if (!FingerprintLoginHelper.isFingerLoginEnabled()) {
            LogBuffer.log("FingerSDKLoginHelper-->", "requestFingerLogin not enable ");
            return false;
        }
        String uid = VipUtils.getCookie();
        if (TextUtils.isEmpty(uid)) {
            LogBuffer.log("FingerSDKLoginHelper-->", "uid is null , so return");
            return false;
        }


        String lastUserPhoneNum = VipUtils.getCookieSecondary();
        if (TextUtils.isEmpty(lastUserPhoneNum)) {
            LogBuffer.log("FingerSDKLoginHelper-->","lastUserPhoneNum is null , so return");
            return false;
        }

        // keystore 模式下需要系统支持且存在私钥
        if (!FingerVerifyState.getInstance().isVerifying()) {
            // When FIDO was not found, any auth mode other than 3 is accepted. Mode 3 also needs
            // device support and a stored private key.
            if (PassportPrefs.getFingerAuthMode() != 3) {
                return true;
            }

            // Device support means API level at least N and the stored keystore-support flag, as
            // checked in `isFingerSupportedOnDevice`.
            boolean isSupportedDevice = FingerprintLoginHelper.isFingerSupportedOnDevice();
            boolean hasPrivateKey = KeystoreHelper.hasPrivateKey();
            if(isSupportedDevice && hasPrivateKey){
                return true;
            }
            return false;
        }

        // FIDO support was found, so no keystore condition applies.
        return true;
    }


    /**
     * 7。0以上使用这个值判断是否支持指纹登录
     */
    public static boolean isFingerSupportedOnDevice() {
        // Below N the stored flag is not read at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //低于7。0 直接返回false
            return false;
        }
        return PassportPrefs.isKeystoreFingerSupported();
    }


    public static void setFingerKeystoreEnabled(boolean value) {
        LoginPrefs.setFingerKeystoreEnabled(value);
    }

    public static boolean hasFingerRecord(){
        return LoginPrefs.hasFingerRecord();
    }

    /**=============================
     *
     * PingBack
     * ============================
     */

    /**
     * only send once
     * @param reason
     */
    public static void notifyFingerFailure(String reason) {
        sendFingerFailureReport(reason, "0");
    }

    /**
     * send pingBack, only one time
     * @param reason fail reason
     * @param usc usc
     */
    public static void sendFingerFailureReport(String reason, String usc) {
        // An empty reason sends nothing and stores no flag.
        if (TextUtils.isEmpty(reason)) {
            return;
        }
        // One stored flag per reason. Once a reason has been sent, later calls with the same
        // reason return here, whatever the `usc` value.
        String hasSendKey = "psdk_finger_has_send_" + reason;
        boolean hasSend = PreferenceUtils.getBoolean(hasSendKey, false, "com.iqiyi.passportsdk.SharedPreferences");
        if (hasSend) {
            return;
        }
        // The flag is saved before the report is built and sent, so each reason is handed to
        // `sendPingback` at most once while the preferences persist.
        PreferenceUtils.saveBoolean(hasSendKey, true, "com.iqiyi.passportsdk.SharedPreferences");
        StringBuilder baseUrl = new StringBuilder("http://msg.pingback.example/v5/yhy/ffail");
        baseUrl.append("?").append("pu=").append(UserInfoHelper.getLoginId());
        baseUrl.append("&").append("os=").append(PBUtils.getOsVersion());
        baseUrl.append("&").append("agenttype=").append(PassportClient.getSdkConfig().getAgentType());
        baseUrl.append("&").append("appver=").append(PBUtils.getVersionName(PassportClient.getContext()));
        baseUrl.append("&").append("device_id=").append(PassportClient.getSdkConfig().getDeviceId());
        baseUrl.append("&").append("device_type=").append(PBUtils.getDeviceModel());
        baseUrl.append("&").append("freason=").append(reason);
        baseUrl.append("&").append("usc=").append(usc);


        // The query holds the login id, OS version, agent type, app version, device id and model,
        // the reason and `usc`, appended without encoding.
        PassportClient.getSdkSettings().sendPingback(baseUrl.toString());
    }


}
