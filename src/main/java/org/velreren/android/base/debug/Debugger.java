/*
 * A process-wide flag, off by default, gates every one of the five log levels. Each call joins its
 * varargs into one string before it goes to logcat.
 */
package org.velreren.android.base.debug;

import android.util.Log;

/**
 * Debug log switch of the base library. Messages are joined from their parts and go to logcat
 * only while debugging is on.
 */
public class Debugger {
    /**
     * Volatile, so that setDebug on one thread is seen by callers on other threads.
     */
    private static volatile boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, Object... msgs) {
        if (debug) {
            Log.d(tag, join(msgs));
        }
    }

    public static void info(String tag, Object... msgs) {
        if (debug) {
            Log.i(tag, join(msgs));
        }
    }

    public static void trace(String tag, Object... msgs) {
        if (debug) {
            Log.v(tag, join(msgs));
        }
    }

    public static void warn(String tag, Object... msgs) {
        if (debug) {
            Log.w(tag, join(msgs));
        }
    }

    public static void e(String tag, Object... msgs) {
        if (debug) {
            Log.e(tag, join(msgs));
        }
    }

    /**
     * Delegates to e, so it writes under the same tag at the same level.
     */
    public static void error(String tag, Object... msgs) {
        e(tag, msgs);
    }

    /**
     * A null varargs array, as in log(tag, (Object[]) null), gives "null". Each non-null element
     * goes through StringBuilder.append, so a null element also appears as "null", and log("T",
     * "a", 1, null) writes "a1null".
     */
    private static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
