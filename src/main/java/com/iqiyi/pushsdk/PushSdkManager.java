/*
 * Holds the SDK's process-wide state: the application context, the caller's config, the debug flag
 * and the list of push services to start. init stores that state, persists the device and app ids,
 * builds the push-service config from it and initialises KPush. startPush hands off to
 * PushTaskManager, which reads this state back, so init must run first.
 */
package com.iqiyi.pushsdk;

import android.content.Context;

import com.iqiyi.pushsdk.core.PushTokenReporter;
import com.iqiyi.pushservice.PushConfig;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.push.KPush;

import java.util.ArrayList;
import java.util.List;

public class PushSdkManager {
    private static Context appContext;
    private static List<PushType> pushServices = new ArrayList<>();
    private static com.iqiyi.pushsdk.config.PushConfig config;
    private static boolean debugEnabled = false;
    private static int status;

    /**
     * Order matters here: appContext and config are assigned before the builder below, because the
     * builder reads them back through getConfig() and getAppContext().
     */
    public static void init(Context context, com.iqiyi.pushsdk.config.PushConfig sdkConfig, boolean isDebug) {
        appContext = context.getApplicationContext();
        config = sdkConfig;
        PushTokenReporter.setDebug(isDebug);
        setDebugEnabled(isDebug);
        // Clearing the list lets a repeated init start from an empty set of services, since
        // PushTaskManager appends to it.
        pushServices.clear();
        PushPreferences.putString(context, "key_device_id", sdkConfig.getDeviceId());
        PushPreferences.putString(context, "key_app_id", sdkConfig.getAppId());
        PushConfig pushConfig = new PushConfig.PushConfigBuilder(context)
                .setKey(PushTaskManager.toLocalPushType(getConfig().getAppId()))
                .setValue(getConfig().getValue())
                .setId(getAppContext().getPackageName())
                .setType(getConfig().getType())
                .setSecret("")
                .build();

        KPush.INSTANCE.init(context, pushConfig);
        KPush.INSTANCE.setMiPushReceiver(sdkConfig.getMiPushReceiver(), sdkConfig.getMiPushReceiverExtra());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static com.iqiyi.pushsdk.config.PushConfig getConfig() {
        return config;
    }

    public static List<PushType> getPushServices() {
        return pushServices;
    }

    /**
     * Does nothing if init has not set the application context.
     */
    public static void startPush() {
        PushTaskManager.getInstance().startPush();
    }

    public static void setDebugEnabled(boolean isDebug) {
        debugEnabled = isDebug;
    }

    public static int getStatus() {
        return status;
    }
}
