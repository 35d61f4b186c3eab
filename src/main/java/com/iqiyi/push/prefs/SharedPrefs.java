/*
 * Wraps SharedPreferences access in typed get and put helpers, all of which go through getPrefs to
 * open the named file in multi-process mode. Every put uses commit, so the write happens
 * synchronously and blocks the calling thread until it is done.
 */
package com.iqiyi.push.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharedPrefs {
    /**
     * The typed helpers all use the "ImPushSharePreference" file.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPrefs(context, "ImPushSharePreference");
    }

    public static SharedPreferences getPrefs(Context context, String sName) {
        // An empty name falls back to the app's default preferences. The one-argument overload
        // never takes this branch because its name is fixed.
        if (TextUtils.isEmpty(sName)) {
            return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        } else {
            return context.getSharedPreferences(sName, Context.MODE_MULTI_PROCESS);
        }
    }
}
