package com.iqiyi.passport.util;

/**
 * The passport SDK's log calls. Every level writes through the in-house com.velreren.logger
 * Logger, which prints only while logging is enabled.
 */
public class Logger {

    public static void log(String tag, Object... msg) {
        com.velreren.logger.Logger.log(tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        if (!com.velreren.logger.Logger.isEnabled()) {
            return;
        }
        String text;
        try {
            text = String.format(format, args);
        } catch (Exception e) {
            text = format;
        }
        com.velreren.logger.Logger.log(tag, text);
    }

    public static void debug(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void d(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void error(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void logError(String tag, Object... msg) {
        log(tag, msg);
    }
}
