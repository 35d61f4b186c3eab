package com.iqiyi.passport.util;

import android.content.Context;

import com.iqiyi.passport.cache.PreferenceUtils;

/**
 * The passport SDK's login flags, one SharedPreferences entry each in the passport prefs file.
 */
public class LoginPrefs {
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    public static void setLoginState(boolean loading) {
        PreferenceUtils.saveBoolean("LOGIN_STATE", loading, SP_NAME);
    }

    public static boolean isLoginActive() {
        return PreferenceUtils.getBoolean("LOGIN_STATE", false, SP_NAME);
    }

    public static void setLoginCookie(String cookie) {
        PreferenceUtils.saveString("LOGIN_COOKIE", cookie, SP_NAME);
    }

    /** True once a login cookie has been saved and not cleared. */
    public static boolean isCookieSet() {
        return !PBUtils.isNullOrEmpty(PreferenceUtils.getString("LOGIN_COOKIE", "", SP_NAME));
    }

    public static void setLoginAccount(String account) {
        PreferenceUtils.saveString("LOGIN_ACCOUNT", account, SP_NAME);
    }

    public static boolean isKeepLogin() {
        return PreferenceUtils.getBoolean("KEEP_LOGIN", false, SP_NAME);
    }

    public static boolean isSignCacheOn() {
        return PreferenceUtils.getBoolean("SIGN_CACHE_ON", false, SP_NAME);
    }

    public static long getLastCheckTime() {
        return PreferenceUtils.getLong("LAST_CHECK_TIME", 0L, SP_NAME);
    }

    public static void setLastCheckTime(long time) {
        PreferenceUtils.saveLong("LAST_CHECK_TIME", time, SP_NAME);
    }

    /** Minutes between two background self-info checks (AuthChecker); 5 unless configured. */
    public static int getCheckIntervalMinutes() {
        return PreferenceUtils.getInt("CHECK_INTERVAL_MINUTES", 5, SP_NAME);
    }

    public static boolean isIosSwitchEnabled(Context context) {
        return PreferenceUtils.getBoolean("IOS_SWITCH", false, SP_NAME);
    }

    public static boolean isIpRetryEnabled() {
        return PreferenceUtils.getBoolean("IP_RETRY", false, SP_NAME);
    }

    /** The fallback IP from remote config (KEY_DNS_IP); "" when none was given. */
    public static String getRetryIp() {
        return PreferenceUtils.getString("KEY_DNS_IP", "", SP_NAME);
    }

    public static void saveNickEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("NICK_ENABLED_" + userId, enabled, SP_NAME);
    }

    public static void saveIconEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("ICON_ENABLED_" + userId, enabled, SP_NAME);
    }

    public static void saveGenderEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("GENDER_ENABLED_" + userId, enabled, SP_NAME);
    }

    public static void saveBirthdayEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("BIRTHDAY_ENABLED_" + userId, enabled, SP_NAME);
    }

    public static void saveSelfIntroEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("SELF_INTRO_ENABLED_" + userId, enabled, SP_NAME);
    }

    public static void saveCityEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("CITY_ENABLED_" + userId, enabled, SP_NAME);
    }

    public static void saveProvinceEnabled(boolean enabled, String userId) {
        PreferenceUtils.saveBoolean("PROVINCE_ENABLED_" + userId, enabled, SP_NAME);
    }

    // ---- fingerprint flags (FingerprintLoginHelper); FIDO/keystore support and the check time
    // ---- share their entries with PassportPrefs ----

    public static boolean isFingerLoginRecorded() {
        return PreferenceUtils.getBoolean("KEY_FINGER_ALREADY_REGISTER", false, SP_NAME);
    }

    public static boolean hasFingerRecord() {
        return PreferenceUtils.getBoolean("KEY_FINGER_ALREADY_REGISTER", false, SP_NAME);
    }

    public static boolean isFingerLoginSwitchOn() {
        return PreferenceUtils.getBoolean("FINGER_LOGIN_SWITCH", false, SP_NAME);
    }

    public static boolean isFingerPaySwitchOn() {
        return PreferenceUtils.getBoolean("FINGER_PAY_SWITCH", false, SP_NAME);
    }

    public static boolean isFingerUsable() {
        return PreferenceUtils.getBoolean("FINGER_LOGIN_AVAILABLE", false, SP_NAME);
    }

    public static boolean isFidoSupported() {
        return PreferenceUtils.getBoolean("FIDO_SUPPORTED", false, SP_NAME);
    }

    public static boolean isKeystoreSupported() {
        return PreferenceUtils.getBoolean("KEYSTORE_SUPPORTED", false, SP_NAME);
    }

    public static boolean isRefreshOnLogout() {
        return PreferenceUtils.getBoolean("REFRESH_ON_LOGOUT", false, SP_NAME);
    }

    public static void setFingerLoginSwitch(boolean value) {
        PreferenceUtils.saveBoolean("FINGER_LOGIN_SWITCH", value, SP_NAME);
    }

    public static void setFingerLoginAvailable(boolean value) {
        PreferenceUtils.saveBoolean("FINGER_LOGIN_AVAILABLE", value, SP_NAME);
    }

    public static void setFingerPayAvailable(boolean value) {
        PreferenceUtils.saveBoolean("FINGER_PAY_AVAILABLE", value, SP_NAME);
    }

    public static void setFingerKeystoreEnabled(boolean value) {
        PreferenceUtils.saveBoolean("FINGER_KEYSTORE_ENABLED", value, SP_NAME);
    }

    public static void setFingerCheckTime(long value) {
        PreferenceUtils.saveLong("FINGER_CHECK_TIME", value, SP_NAME);
    }

    /** The message switches the server sent (requestMsgConfig), kept as the raw "value" string. */
    public static void setMsgConfig(String config) {
        PreferenceUtils.saveString("MSG_CONFIG", config, SP_NAME);
    }

    public static String getMsgConfig() {
        return PreferenceUtils.getString("MSG_CONFIG", "", SP_NAME);
    }

    /** Whether the app runs in youth mode (login entries are closed then). */
    public static boolean isYouthModeEnabled() {
        return PreferenceUtils.getBoolean("YOUTH_MODE", false, SP_NAME);
    }

    // Used by psdk.v.OWV: the login page last shown ("" clears it).
    public static void setLastPage(String page) {
        PreferenceUtils.saveString("LAST_PAGE", page, SP_NAME);
    }

    // Used by WXLoginActivity and LiteReSnsLoginDialog: which re-login entry started the login.
    public static void setLoginTag(String tag) {
        PreferenceUtils.saveString("LOGIN_TAG", tag, SP_NAME);
    }

    public static String getLoginTag() {
        return PreferenceUtils.getString("LOGIN_TAG", "", SP_NAME);
    }

    // for PassportLoginUiImpl: whether the last SMS login succeeded.
    public static void setSmsLoginSuccess(boolean success) {
        PreferenceUtils.saveBoolean("SMS_LOGIN_SUCCESS", success, SP_NAME);
    }

    // for RegisterLoginHelper: the account was registered with this login.
    public static void setRegisterSuccess(boolean success) {
        PreferenceUtils.saveBoolean("REGISTER_SUCCESS", success, SP_NAME);
    }

    public static boolean isRegisterSuccess() {
        return PreferenceUtils.getBoolean("REGISTER_SUCCESS", false, SP_NAME);
    }

    // for LiteSmsLoginDialog, SmsVerifyDialog, PhoneVerifyCode: the flag the last SMS login
    // answered with (a new or remembered account).
    public static void saveLoginFlag(boolean flag) {
        PreferenceUtils.saveBoolean("SMS_LOGIN_FLAG", flag, SP_NAME);
    }

    // for EditPersonalInfoFragment and EditNicknameIntroFragment: the current user's profile
    // flags that LoginResponseParser saves from update_items (saveNickEnabled ... saveCityEnabled).
    // A save of the field clears its flag.
    private static String profileFlagKey(String field) {
        return field + "_ENABLED_" + com.iqiyi.passport.api.UserInfoHelper.getUserId();
    }

    private static boolean isProfileFlagSet(String field) {
        return PreferenceUtils.getBoolean(profileFlagKey(field), false, SP_NAME);
    }

    private static void setProfileFlag(String field, boolean value) {
        PreferenceUtils.saveBoolean(profileFlagKey(field), value, SP_NAME);
    }

    public static boolean isIconSet() {
        return isProfileFlagSet("ICON");
    }

    public static boolean isNicknameSet() {
        return isProfileFlagSet("NICK");
    }

    public static boolean isSignSet() {
        return isProfileFlagSet("SELF_INTRO");
    }

    public static boolean isGenderSet() {
        return isProfileFlagSet("GENDER");
    }

    public static boolean isBirthdaySet() {
        return isProfileFlagSet("BIRTHDAY");
    }

    public static boolean isProvinceSet() {
        return isProfileFlagSet("PROVINCE");
    }

    public static boolean isCitySet() {
        return isProfileFlagSet("CITY");
    }

    public static void setNicknameFlag(boolean value) {
        setProfileFlag("NICK", value);
    }

    public static void setSignFlag(boolean value) {
        setProfileFlag("SELF_INTRO", value);
    }

    public static void setGenderPending(boolean value) {
        setProfileFlag("GENDER", value);
    }

    public static void setProvincePending(boolean value) {
        setProfileFlag("PROVINCE", value);
    }

    public static void setCityPending(boolean value) {
        setProfileFlag("CITY", value);
    }

    // for EditNicknameIntroFragment: the edit pages' tips from remote config, a JSON array
    // (index 0 nickname, 1 self intro, each {"msg": ...}); "" when none was given.
    public static String getPageConfig() {
        return PreferenceUtils.getString("PAGE_CONFIG", "", SP_NAME);
    }
}
