/*
 * Static wrappers over SharedPreferences: each call opens the private preference file for the
 * given name, then either reads a typed value with a fallback or writes one. Writes go through
 * apply(), so they return before the data reaches disk. A null or empty name falls back to the
 * same default file that saveWithKey uses, so saveWithKey(c, k, v) behaves like put(c, k, v,
 * null).
 */
package org.velreren.basecore.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences get/put by key in a named file (the namespace); saveWithKey writes to the
 * default file.
 */
public class SpUtils {
    private static final String DEFAULT_NAME = "default_sharePreference";

    private static SharedPreferences prefs(Context context, String name) {
        // Null and empty names both map to DEFAULT_NAME; the file is looked up again on every call
        // rather than held in a field here.
        return context.getSharedPreferences(name == null || name.isEmpty() ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value, String name) {
        // apply() updates the in-memory values at once, so a get straight after sees the new
        // value, but the disk write finishes later.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value, String name) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value, String name) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, boolean value, String name) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue, String name) {
        // Returns defaultValue when the key is absent; a key stored earlier with a different type
        // makes the typed getter throw ClassCastException.
        return prefs(context, name).getString(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue, String name) {
        return prefs(context, name).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue, String name) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue, String name) {
        return prefs(context, name).getBoolean(key, defaultValue);
    }

    public static void saveWithKey(Context context, String key, String value) {
        prefs(context, DEFAULT_NAME).edit().putString(key, value).apply();
    }
}
