/*
 * Static facade over one PreferenceStoreImpl for string preferences. putString and getString share
 * the default file, while putStringInFile writes to a file named by the caller, which getString
 * never reads.
 */
package com.velreren.preference;

import android.content.Context;

public class PreferenceStore {
    private static PreferenceStoreProvider delegate = new PreferenceStoreImpl();

    public static void putString(Context context, String key, String value) {
        delegate.putString(context, key, value);
    }

    public static void putStringInFile(Context context, String key, String value, String prefName) {
        delegate.putStringInFile(context, key, value, prefName);
    }

    public static String getString(Context context, String key, String defValue) {
      return delegate.getString(context, key, defValue);
    }

}
