/*
 * Writes router log lines at info or warning level. Nothing is written while the enabled flag is
 * false, which is how it starts. When enabled, each line goes to the app's LogPrinter if one is
 * set, or else to logcat through Log.println at the same level.
 */
package org.velreren.video.router.utils;

import android.util.Log;

/**
 * Router log: off until enabled; a LogPrinter set by the app takes the lines instead of logcat.
 */
public class RouterLog {
    public interface LogPrinter {
        void print(int level, String tag, String msg);
    }

    /**
     * Volatile, so a switch made on one thread is seen by logging calls on any other thread.
     */
    private static volatile boolean logEnabled = false;
    private static volatile LogPrinter logPrinter;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogPrinter(LogPrinter printer) {
        logPrinter = printer;
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (!logEnabled) {
            return;
        }
        // Copied to a local, so a printer cleared concurrently between the null check and the call
        // cannot cause a NullPointerException.
        LogPrinter printer = logPrinter;
        if (printer != null) {
            printer.print(level, tag, msg);
        } else {
            Log.println(level, tag, msg);
        }
    }
}
