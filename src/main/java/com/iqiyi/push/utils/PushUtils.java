package com.iqiyi.push.utils;

import android.content.Context;

import com.iqiyi.push.prefs.PushPrefUtils;

public class PushUtils {
    /**
     * Work starts only with a context and when the app has at least one push type stored.
     */
    public static boolean canStartWork(Context context) {
        if (context == null) {
            return false;
        }
        java.util.List<com.iqiyi.pushservice.PushType> types = PushPrefUtils.getPushType(context);
        return types != null && !types.isEmpty();
    }
}
