/*
 * Writes push log lines to Android's Log under the single tag "IM_PS" and folds any caller tag
 * into the message as a bracketed prefix. A package-private switch, on by default, mutes the other
 * methods, but debugAlways always logs and placeholder never does. debugFormat builds its message
 * even when logging is off.
 */
package com.iqiyi.push.log;

import android.util.Log;

public class PushLog {
    private static boolean logEnabled = true;

    static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void debug(String message) {
        if (logEnabled) {
            Log.d("IM_PS", message);
        }
    }
    public static void debug(Class<?> clazz, String message) {
        // Prefixes the message with the class's simple name and a space.
        debug(clazz.getSimpleName() + " " + message);
    }
    public static void info(String message) {
        if (logEnabled) {
            Log.i("IM_PS", message);
        }
    }
    public static void error(String message) {
        if (logEnabled) {
            Log.e("IM_PS", message);
        }
    }

    public static void debugTagged(String tag, String message) {
        if (logEnabled) {
            Log.d("IM_PS", "[" + tag + "] " + message);
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        String message = "[" + tag + "] " + String.format(format, args);
        if (logEnabled) {
            Log.d("IM_PS", message);
        }
    }

    public static void debugAlways(String tag, String message) {
        Log.d("IM_PS", "[" + tag + "] " + message);
    }

    public static void placeholder(String tag, String message) {
        // No operation
    }
}
