/*
 * Holds the MI push app id and key in an eagerly created singleton and registers the device with
 * MiPushClient using them. setCredentials must be called before startWork; otherwise registerPush
 * finds empty values, logs and returns without registering.
 */
package com.iqiyi.mipush.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.push.log.PushLog;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushServiceManager {

    /**
     * Created at class load, so the static methods never see a null instance.
     */
    private static MiPushServiceManager instance = new MiPushServiceManager();
    private String appId;
    private String appKey;

    private MiPushServiceManager() {
    }

    private void storeCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    private void registerPush(Context context) {
        if (context == null) {
            PushLog.debugTagged("MiPushServiceManager", "miStartWork context empty error");
            return;
        }
        String appId = instance.appId;
        String appKey = instance.appKey;
        // TextUtils.isEmpty treats null and "" alike, so both fields must be non-empty to
        // register.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            MiPushClient.registerPush(context, appId, appKey);
        } else {
            PushLog.debugTagged("MiPushServiceManager", "miStartWork param error");
        }
    }

    public static void setCredentials(String appId, String appKey) {
        instance.storeCredentials(appId, appKey);
    }

    public static void startWork(Context context) {
        PushLog.debugTagged("MiPushServiceManager", "startWork");
        instance.registerPush(context);
    }
}
