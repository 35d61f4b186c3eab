/*
 * Logging helpers that join their parts into one message. d writes only when setDebug(true) has
 * been called; e always writes and passes a Throwable found among the parts as the stack trace.
 */
package org.velreren.video.module.utils;

import android.util.Log;

/**
 * Logging for the module framework: the message parts are joined; d is written in debug mode only.
 */
public class LogUtils {
    private static volatile boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object o : parts) {
                // Throwables are left out of the text because e hands them to Log.e separately; a
                // null part is written as "null".
                if (!(o instanceof Throwable)) sb.append(o);
            }
        }
        return sb.toString();
    }

    public static void d(String tag, Object... parts) {
        // When debug is off, the message is never built.
        if (debug) Log.d(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Throwable t = null;
        if (parts != null) {
            for (Object o : parts) {
                // When several Throwables are given, the last one is logged.
                if (o instanceof Throwable) t = (Throwable) o;
            }
        }
        Log.e(tag, join(parts), t);
    }
}
