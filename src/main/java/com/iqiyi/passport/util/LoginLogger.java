package com.iqiyi.passport.util;

import com.iqiyi.passport.cache.PreferenceUtils;

/**
 * Remembers the account of the login record and a logout key still to be reported, in the
 * passport prefs file.
 */
public class LoginLogger {
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    public static String getPendingLogoutKey() {
        return PreferenceUtils.getString("PENDING_LOGOUT_KEY", "", SP_NAME);
    }

    public static void setPendingLogoutKey(String key) {
        PreferenceUtils.saveString("PENDING_LOGOUT_KEY", key, SP_NAME);
    }

    public static void setCurrentAccount(String account) {
        PreferenceUtils.saveString("CURRENT_ACCOUNT", account, SP_NAME);
    }

    /**
     * The mobile operator code found by the carrier login's prefetch, as a numeric string; ""
     * until one was found.
     */
    public static String getOperatorType() {
        return PreferenceUtils.getString("OPERATOR_TYPE", "", SP_NAME);
    }

    // Used by PassportHelper.sendWechatAuth and LoginDialogPresenter: stores the login type
    // that getOperatorType reads.
    public static void recordLoginType(String type) {
        PreferenceUtils.saveString("OPERATOR_TYPE", type, SP_NAME);
    }

    // for PhoneVerifyDialog: the region (area code and name) last picked for SMS login, offered
    // again next time.
    public static void saveRegionCode(String code) {
        PreferenceUtils.saveString("SMS_REGION_CODE", code, SP_NAME);
    }

    public static void saveRegionName(String name) {
        PreferenceUtils.saveString("SMS_REGION_NAME", name, SP_NAME);
    }

    public static String getSavedRegionCode() {
        return PreferenceUtils.getString("SMS_REGION_CODE", "", SP_NAME);
    }

    public static String getSavedRegionName() {
        return PreferenceUtils.getString("SMS_REGION_NAME", "", SP_NAME);
    }
}
