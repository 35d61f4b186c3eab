package com.iqiyi.cable;

/**
 * Cable's debug switch; debug log lines are written only while it is on.
 */
public class DefaultSendCallback {
    private static volatile boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }
}
