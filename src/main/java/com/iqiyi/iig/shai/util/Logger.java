package com.iqiyi.iig.shai.util;

import android.util.Log;

/**
 * Log output of the detection SDK. The level uses android.util.Log's priorities (2 VERBOSE .. 6
 * ERROR); messages below it are dropped.
 */
public class Logger {
    private static volatile int level = Log.INFO;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    // for ARSession
    public static void info(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }
}
