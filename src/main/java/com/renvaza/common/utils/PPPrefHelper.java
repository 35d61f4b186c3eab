/*
 * Static wrappers that each fetch the preferences from the Context again and read or write one
 * typed value; Android caches the instance per file name, so the repeated lookup is cheap.
 */
package com.renvaza.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences (file "hydra_sdk"): TURN address, codec and audio settings.
 */
public class PPPrefHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hydra_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes in the background and reports no failure; a read in the same process
        // right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
