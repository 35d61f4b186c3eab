// Stand-in for the in-house crash reporter's logger (com.qualafen.crashreporter.util.Logger; the SDK is not served).
package com.qualafen.crashreporter.util;

import android.util.Log;

public class Logger {
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
