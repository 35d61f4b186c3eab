package com.iqiyi.passport.base;

import com.iqiyi.passport.cache.PreferenceUtils;

/**
 * A report the SDK could not send yet, kept in the passport prefs until helper.LoginHelper's
 * uploadPendingReport sends it.
 */
public class BaseCore {
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    public static String getPendingReport() {
        return PreferenceUtils.getString("PENDING_REPORT", "", SP_NAME);
    }

    public static void savePendingReport(String report) {
        PreferenceUtils.saveString("PENDING_REPORT", report, SP_NAME);
    }
}
