/*
 * Implements PrefsStore on Android SharedPreferences and opens the named file in private mode on
 * every call instead of caching it. A read that finds a value of the wrong type falls back: getInt
 * and getLong retry the key as a string and parse it, while getString returns the default. Writes
 * use apply(), so they are queued asynchronously, and setInt and setLong retry as a string if the
 * typed write throws.
 */
package org.velreren.video.v2.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements PrefsStore {
    @Override
    public String getString(Context context, String name, String key, String defValue) {
        try {
            return getPrefs(context, name).getString(key, defValue);
        } catch (ClassCastException e) {
            // A ClassCastException here means the key holds a non-string value, so the default is
            // returned.
            e.printStackTrace();
            return defValue;
        }
    }

    @Override
    public int getInt(Context context, String name, String key, int defValue) {
        try {
            return getPrefs(context, name).getInt(key, defValue);
        } catch (ClassCastException e) {
            // the value may have been stored as a string
            try {
                // The default is passed as text so that a missing key parses back to defValue; a
                // stored "12" gives 12, while "abc" throws NumberFormatException, which is
                // swallowed, giving defValue.
                String value = getPrefs(context, name).getString(key, String.valueOf(defValue));
                if (value != null)
                    return Integer.parseInt(value);
            } catch (Exception ex) {
            }
            return defValue;
        }
    }
    
    @Override
    public long getLong(Context context, String name, String key, long defValue) {
        try {
            return getPrefs(context, name).getLong(key, defValue);
        } catch (ClassCastException e) {
            // the value may have been stored as a string
            try {
                // Same string fallback as getInt, parsed as a long.
                String value = getPrefs(context, name).getString(key, String.valueOf(defValue));
                if (value != null)
                    return Long.parseLong(value);
            } catch (Exception ex) {
            }
            return defValue;
        }
    }

    @Override
    public void setString(Context context, String name, String key, String value) {
        try {
            // A failure is only printed, and the value is not written.
            getEditor(context, name).putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInt(Context context, String name, String key, int value) {
        try {
            getEditor(context, name).putInt(key, value).apply();
        } catch (Exception e) {
            getEditor(context, name).putString(key, String.valueOf(value)).apply();
        }
    }

    @Override
    public void setLong(Context context, String name, String key, long value) {
        try {
            getEditor(context, name).putLong(key, value).apply();
        } catch (Exception e) {
            getEditor(context, name).putString(key, String.valueOf(value)).apply();
        }
    }

    private SharedPreferences.Editor getEditor(Context context, String name) {
        return getPrefs(context, name).edit();
    }

    private SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
