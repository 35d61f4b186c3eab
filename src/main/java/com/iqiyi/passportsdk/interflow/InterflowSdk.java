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

    // Used by InterflowActivity/InterflowHelper: the other app is not installed, so each call
    // reports failure at once.
    public static void silentLogin(android.app.Activity activity,
                                   com.iqiyi.passportsdk.http.callback.ResultCallback callback) {
        if (callback != null) {
            callback.onFailure("interflow unavailable");
        }
    }

    public static void getIqiyiUserInfo(com.iqiyi.passportsdk.interflow.callback.InterflowInfoListener listener) {
        if (listener != null) {
            listener.onFail();
        }
    }

    public static void startIqiyiLogin(android.app.Activity activity, long key) {
        throw new android.content.ActivityNotFoundException(IqiyiApp.PROCESS_NAME + " is not installed");
    }

    public static void bindAndRegisterCallback(com.iqiyi.passportsdk.interflow.callback.InterflowCallback callback) {
        if (callback != null) {
            callback.onFail();
        }
    }
}
