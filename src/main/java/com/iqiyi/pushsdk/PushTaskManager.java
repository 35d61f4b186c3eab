/*
 * Chooses one vendor push channel for the device and starts it through KPush. The channel is
 * chosen only while the message-off setting is still "-1". The file also holds static maps between
 * local type codes, server type codes and per-channel user-id keys. Configuration comes from
 * PushSdkManager, so PushSdkManager.init must have run before startPush.
 */
package com.iqiyi.pushsdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iqiyi.pushsdk.log.PushLogger;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.push.KPush;

public class PushTaskManager {

    private static volatile PushTaskManager instance;
    private Handler handler = null;
    private static String pushType = null;
    private Runnable task = null;

    private PushTaskManager() {

    }

    /**
     * Double-checked locking; the volatile field ensures that other threads never see a partly
     * constructed instance.
     */
    public static PushTaskManager getInstance() {
        // 双重检查锁
        if (PushTaskManager.instance == null) {
            synchronized (PushTaskManager.class) {
                if (PushTaskManager.instance == null) {
                    PushTaskManager.instance = new PushTaskManager();
                }
            }
        }
        return PushTaskManager.instance;
    }

    public static Context getContext() {
        return PushSdkManager.getAppContext();
    }

    public void startPush() {
        if (PushSdkManager.getAppContext() == null) {
            return;
        }

        // When the key is absent, "-1" is returned, so push starts unless some other value has
        // been stored.
        String msg_off = PushPreferences.getString(
                PushSdkManager.getAppContext(), "KEY_SETTING_PUSH_MSG_OFF",
                "-1");

        PushLogger.log("PushTaskManager", "msg_off " + msg_off);

        if ("-1".equals(msg_off)) {
            pushType = PushSdkUtils.resolvePushType(getContext());
            Log.d("PushTaskManager", "push type = " + pushType + " deviceid = "
                    + PushSdkManager.getConfig().getDeviceId());
            if ("5".equals(pushType)) {
                // 华为推送
                Log.d("PushTaskManager", "start huwei push");
                PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "5");
                // Each startPush call appends another entry, and only PushSdkManager.init clears
                // the list, so calling startPush twice without init lists the channel twice.
                PushSdkManager.getPushServices().add(PushType.HW_PUSH);
            } else if ("6".equals(pushType)) {
                // oppo推送
                Log.d("PushTaskManager", "start oppo push");
                // OPPO credentials are written into the shared PushType constant before it is
                // added, so they apply wherever that constant is used.
                PushType.OP_PUSH.setKey(PushSdkManager.getConfig().getOppoAppKey());
                PushType.OP_PUSH.setSecret(PushSdkManager.getConfig().getOppoAppSecret());
                PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "6");
                PushSdkManager.getPushServices().add(PushType.OP_PUSH);
            } else if ("8".equals(pushType)) {
                // VIVO 推送
                Log.d("PushTaskManager", "start vivo push");
                PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "8");
                PushSdkManager.getPushServices().add(PushType.VIVO_PUSH);
            } else {
                // 小米推送
                Log.d("PushTaskManager", "start xiaomi push");
                // Every unmatched type falls through to Xiaomi, including detection results other
                // than "5", "6" and "8".
                PushType.MI_PUSH.setId(PushSdkManager.getConfig().getMiPushAppId());
                PushType.MI_PUSH.setKey(PushSdkManager.getConfig().getMiPushAppKey());
                PushPreferences.putString(getContext(), "PHONE_PUSH_SWITCH", "4");
                PushSdkManager.getPushServices().add(PushType.MI_PUSH);
            }

            // All listed services are started first, and then the KPush work begins.
            KPush.INSTANCE.startPushes(PushSdkManager.getPushServices());
            KPush.INSTANCE.startWork(getContext());
        }

    }

    /**
     * Maps server codes to local codes: "2" gives "4", "3" gives "5", "4" gives "6" and "5" gives
     * "8". Any other value, including null, gives an empty string.
     */
    public static String toLocalPushType(String serverPushType) {
        if ("3".equals(serverPushType)) {
            return "5";
        } else if ("2".equals(serverPushType)) {
            return "4";
        } else if ("4".equals(serverPushType)) {
            return "6";
        } else if ("5".equals(serverPushType)) {
            return "8";
        } else {
            return "";
        }
    }

    /**
     * Uses the same server codes as toLocalPushType; an unknown code gives an empty key.
     */
    public static String getUserIdKey(String serverPushType) {
        if ("3".equals(serverPushType)) {
            return "huaweiPushUserID";
        } else if ("2".equals(serverPushType)) {
            return "xiaoMiPushUserID";
        } else if ("4".equals(serverPushType)) {
            return "oppoPushUserID";
        } else if ("5".equals(serverPushType)) {
            return "vivoPushUserID";
        } else {
            return "";
        }
    }

    /**
     * This is the reverse map, based on the string form of each PushType value. A null or
     * unmatched input, including the Xiaomi type, returns "2".
     */
    public static String toServerPushType(String localPushType) {

        if (String.valueOf(PushType.HW_PUSH.getValue()).equals(localPushType)) {
            return "3";
        }
        if (String.valueOf(PushType.OP_PUSH.getValue()).equals(localPushType)) {
            return "4";
        }
        if (String.valueOf(PushType.VIVO_PUSH.getValue()).equals(localPushType)) {
            return "5";
        }
        return "2";
    }

    /**
     * Maps 1 to 1000 and 13 to 1023; every other code passes through unchanged.
     */
    public static int mapCode(int code) {
        switch (code) {
            case 1:
                return 1000;
            case 13:
                return 1023;
            default:
                return code;
        }
    }
}
