/*
 * Wraps SharedPreferences for the push SDK. Every typed getter and putter goes through
 * getPushPrefs, which uses one fixed private preference file, and each write is committed
 * synchronously.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PushPreferences {

    public static boolean getBoolean(Context context, String key, boolean defValue)
    {
        return getPushPrefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue)
    {
        return getPushPrefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue)
    {
        return getPushPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue)
    {
        return getPushPrefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        // commit() writes to disk on the calling thread and blocks, so later readers in any
        // process see the value. The same holds for the other put methods.
        getPushPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value)
    {
        getPushPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value)
    {
        getPushPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value)
    {
        getPushPrefs(context).edit().putString(key, value).commit();
    }

    public static SharedPreferences getPushPrefs(Context context)
    {
        return getNamedPrefs(context, "PushSharePreference");
    }

    public static SharedPreferences getNamedPrefs(Context context, String name)
    {
        // A null or empty name falls back to the app's default shared preferences instead of a
        // named file.
        if (TextUtils.isEmpty(name))
            return PreferenceManager.getDefaultSharedPreferences(context);
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
