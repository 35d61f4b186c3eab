/*
 * Static logging entry point; isEnabled and log both forward to one AndroidLogger instance held in
 * a static field.
 */
package com.velreren.logger;

public class Logger {
    private static boolean enabled = false;
    private static LogWriter delegate = new AndroidLogger();

    public static boolean isEnabled() {
        return delegate.isEnabled();
    }

    public static void log(String tag, Object... msg) {
        delegate.log(tag, msg);
    }

}
