package com.iqiyi.hcim.utils;

import android.content.Context;

/**
 * Reads values the host app keeps in its default preferences (for example "authcookie").
 */
public class PrefUtils {
    public static String getString(Context context, String key, String defValue) {
        if (context == null) return defValue;
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
