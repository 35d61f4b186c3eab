/*
 * Formats messages and passes them to RouterLog under one tag, as info lines or warnings, so
 * RouterLog's switch and printer decide where they go.
 */
package org.velreren.video.router.utils;

/**
 * Format-string logging of the route parsers, under the router's log switch.
 */
public class LogUtils2 {
    private static final String TAG = "QYRouter";

    public static boolean isDebug() {
        return RouterLog.isLogEnabled();
    }

    public static void log(String format, Object... args) {
        RouterLog.i(TAG, format(format, args));
    }

    public static void logError(String format, Object... args) {
        RouterLog.w(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments the pattern is used as it is, so a lone % in it never reaches
        // String.format. If formatting throws, the raw pattern is logged without its arguments.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
