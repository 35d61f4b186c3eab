/*
 * Registers the app with the ColorOS push service using stored credentials. When registration
 * succeeds, it broadcasts the regId within the app's own package as a token message tagged with
 * the OP_PUSH type. setCredentials must be called before startWork; otherwise startWork logs a
 * parameter error and returns without registering.
 */
package com.iqiyi.oppush.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.pushservice.PushType;

/**
 * The OPPO channel: registers with the ColorOS push service and hands the regId on as the
 * OP_PUSH token (com.iqiyi.pushsdk.TOKEN_MSG), as the MI and HW receivers do.
 */
public class OppoPushManager {
    /**
     * Plain static fields with no locking: startWork reads whatever setCredentials last wrote.
     */
    private static String appKey;
    private static String appSecret;

    public static void setCredentials(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void startWork(final Context context) {
        PushLog.debugTagged("OppoPushManager", "startWork");
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            PushLog.debugTagged("OppoPushManager", "opStartWork param error");
            return;
        }
        PushManager.getInstance().register(context, appKey, appSecret, new PushAdapter() {
            @Override
            public void onRegister(int code, String regId) {
                PushLog.debugTagged("OppoPushManager", "onRegister code = " + code);
                // A non-zero code or an empty regId sends nothing; only the log line above records
                // it.
                if (code == 0 && !TextUtils.isEmpty(regId)) {
                    Intent intent = new Intent();
                    intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
                    intent.putExtra("msg", regId);
                    // The type travels as the enum value's decimal string, not as an int extra.
                    intent.putExtra("type", String.valueOf(PushType.OP_PUSH.getValue()));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        });
    }
}
