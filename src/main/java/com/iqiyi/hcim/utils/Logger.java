/*
 * Every method logs under the single tag HCSDK and, through tagged, puts the configured process
 * name in brackets in front of the message. configure sets the debug flag and the process name for
 * all methods. Both are volatile, so a change made on one thread is seen by logging on others.
 * Until configure runs, debug output is off and no prefix is added. The short and alternate names
 * only delegate to debug or error.
 */
package com.iqiyi.hcim.utils;

import android.util.Log;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.util.Locale;

/**
 * Log front of the IM SDK. Debug lines are written only while debug is on (ImSdk.init passes
 * ConnectConfig.isDebuggerEnable()); warnings and errors are always written.
 */
public class Logger {

    private static final String TAG = "HCSDK";

    private static volatile boolean debug = false;
    private static volatile String process = "";

    public static void configure(boolean debugEnabled, String processName) {
        debug = debugEnabled;
        process = processName == null ? "" : processName;
    }

    public static boolean isDebug() {
        return debug;
    }

    private static String tagged(String msg) {
        // Process "push" and message "hi" give "[push] hi"; with no process set, a null message
        // becomes "null" through String.valueOf.
        return process.isEmpty() ? String.valueOf(msg) : "[" + process + "] " + msg;
    }

    public static void debug(String msg) {
        if (debug) Log.d(TAG, tagged(msg));
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, tagged(msg));
    }

    /**
     * Joins the parts into one info line.
     */
    public static void infoParts(String... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                builder.append(part);
            }
        }
        // Nothing is logged when parts is null, empty, or only empty strings; a null part is
        // appended as "null".
        if (builder.length() > 0) info(builder.toString());
    }

    public static void log(String format, Object... args) {
        if (!debug) return;
        // Formatting runs only after the debug check. With no args the text is logged as is, so a
        // '%' in it is not parsed as a format. Locale.US keeps number formatting the same on every
        // device.
        String msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        Log.d(TAG, tagged(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, tagged(msg));
    }

    public static void w(Throwable t) {
        Log.w(TAG, tagged(""), t);
    }

    public static void error(String msg) {
        Log.e(TAG, tagged(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, tagged(msg), t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, tagged(""), t);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void e(String msg, Throwable t) {
        error(msg, t);
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logPacket(ProtoPackets.QYOneMessage message) {
        // The packet's toString is built only while debug is on.
        if (debug) Log.d(TAG, tagged("Send packet: " + message));
    }

    public static void logMessage(ProtoPackets.QYOneMessage message) {
        if (debug) Log.d(TAG, tagged("Recv packet: " + message));
    }
}
