package com.iqiyi.passportsdk.util;

import android.content.Context;

/**
 * The passport work the module runs in the background on request (PassportModuleImpl.runOnHandler):
 * a logout the server has not confirmed yet is retried, and a logged-in user's auth cookie and info
 * are refreshed (a rejected cookie logs out).
 */
public class BackgroundTask {

    public static void run(Context context) {
        com.iqiyi.login.cookie.LoginManager.getInstance().refreshAuthCookie(null);
    }
}
