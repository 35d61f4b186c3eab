/*
 * Writes debug messages to Log.d only while the static enabled flag, which is false by default, is
 * set.
 */
package org.velreren.android.ipv6.config;

import android.util.Log;

/**
 * 统一日志打印类
 */
public class Logger {
    public static boolean enabled = false;

    public static void log(String TAG, String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
