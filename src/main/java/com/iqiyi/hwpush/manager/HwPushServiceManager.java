/*
 * Static facade over one eagerly created instance: start logs and asks the Huawei PushManager for
 * a token when the context is non-null, and stop calls an empty hook. start ignores requestToken's
 * boolean result.
 */
package com.iqiyi.hwpush.manager;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;
import com.iqiyi.push.log.PushLog;

public class HwPushServiceManager {
    private static HwPushServiceManager instance = new HwPushServiceManager();

    private HwPushServiceManager() {
    }

    private boolean requestToken(Context context) {
        if (context != null) {
            PushLog.debugTagged("HwPushServiceManager", "requestToken");
            PushManager.requestToken(context);
            return true;
        }
        return false;
    }

    public static void start(Context context) {
        PushLog.debugTagged("HwPushServiceManager", "startWork");
        instance.requestToken(context);
    }

    public static void stop() {
        instance.onStop();
    }

    private void onStop() {
    }
}
