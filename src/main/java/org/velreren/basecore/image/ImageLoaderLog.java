/*
 * Static logcat wrapper that writes every message under one log tag, with the caller's tag and
 * arguments joined into the message text. Each level method checks its level against a static
 * threshold of WARN, so only warn and error produce output. format appends Strings as they are and
 * other objects through toString. It writes nulls as the word null and Throwables as a full stack
 * trace on a new line.
 */
package org.velreren.basecore.image;

import android.util.Log;

public class ImageLoaderLog {
    public static boolean enabled = false;
    private static int level = Log.WARN;

    public static int getLevel() {
        return level;
    }

    private static boolean isLoggable(int level) {
        // Android log levels rise with severity, so a WARN threshold admits WARN and ERROR and
        // drops VERBOSE, DEBUG and INFO.
        return level >= ImageLoaderLog.level;
    }

    private static String format(String tag, Object... args) {
        // 10 is only the initial capacity; the builder grows as needed.
        StringBuilder builder = new StringBuilder(10);
        builder.append("[").append(tag).append("]:");
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    builder.append("\n").append(Log.getStackTraceString((Throwable) arg));
                } else if (arg instanceof String) {
                    builder.append((String) arg);
                } else if (arg != null) {
                    builder.append(arg.toString());
                } else {
                    builder.append("null");
                }
            }
        }

        return builder.toString();
    }

    public static void verbose(String tag, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            Log.println(Log.VERBOSE, "ImageLoader", format(tag, args));
        }
    }

    public static void debug(String tag, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.println(Log.DEBUG, "ImageLoader", format(tag, args));
        }
    }

    public static void info(String tag, Object... args) {
        if (isLoggable(Log.INFO)) {
            Log.println(Log.INFO, "ImageLoader", format(tag, args));
        }
    }

    public static void warn(String tag, Object... args) {
        if (isLoggable(Log.WARN)) {
            Log.println(Log.WARN, "ImageLoader", format(tag, args));
        }
    }

    public static void error(String tag, Object... args) {
        if (isLoggable(Log.ERROR)) {
            Log.println(Log.ERROR, "ImageLoader", format(tag, args));
        }
    }

}
