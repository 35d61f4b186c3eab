package com.iqiyi.pushsdk.log;

import android.util.Log;

/**
 * The push SDK's log: one tag, "PushSdk", with the caller's tag inside the text.
 */
public class PushLogger {
    public static void log(String message) {
        Log.d("PushSdk", message);
    }

    public static void log(String tag, String message) {
        Log.d("PushSdk", "[" + tag + "] " + message);
    }
}
