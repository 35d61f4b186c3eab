package com.iqiyi.passportsdk.interflow;

import android.content.Context;

/**
 * Login through another installed app of the family ("interflow"). That app is a sign-in service
 * this build does not carry, so interflow is never available and a silent login does nothing.
 */
public class InterflowSdk {

    public static boolean isInterflowAvailable(Context context) {
        return false;
    }

    public static boolean isIqiyiApp(Context context) {
        return false;
    }

    /** Logs in with the other app's account when interflow is available; here it never is. */
    public static void silentLogin() {
    }
}
