/*
 * Only log and info check the flag, so warn and error write to logcat even when debugging is off.
 * Messages are joined from their varargs into one string.
 */
package org.velreren.android.debug.log;

import android.util.Log;

/**
 * Debug logging: messages are joined from their parts; log and info are written only in debug mode.
 */
public class Debugger {
    private static volatile boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    /**
     * A null varargs array gives an empty message here, whereas the base library's Debugger writes
     * "null" in that case.
     */
    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (Object o : msg) {
                sb.append(o);
            }
        }
        return sb.toString();
    }

    public static void log(String tag, Object... msg) {
        if (debug) Log.d(tag, join(msg));
    }

    public static void info(String tag, Object... msg) {
        if (debug) Log.i(tag, join(msg));
    }

    /**
     * Not gated by the debug flag, unlike log and info.
     */
    public static void warn(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    /**
     * Also ungated; the text goes to logcat at error level whether or not debugging is on.
     */
    public static void error(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }
}
