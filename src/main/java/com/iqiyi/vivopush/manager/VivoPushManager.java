package com.iqiyi.vivopush.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.push.log.PushLog;
import com.iqiyi.pushservice.PushType;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * The vivo channel: turns vivo push on and hands the regId on as the VIVO_PUSH token
 * (com.iqiyi.pushsdk.TOKEN_MSG). vivo reads its app id and key from the manifest.
 */
public class VivoPushManager {
    private static volatile boolean enabled = false;

    /** Marks the channel as chosen; startWork does nothing before. */
    public static void init() {
        enabled = true;
    }

    public static void startWork(final Context context) {
        PushLog.debugTagged("VivoPushManager", "startWork");
        if (context == null || !enabled) {
            PushLog.debugTagged("VivoPushManager", "vivoStartWork param error");
            return;
        }
        final PushClient client = PushClient.getInstance(context);
        client.initialize();
        client.turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                PushLog.debugTagged("VivoPushManager", "turnOnPush state = " + state);
                String regId = client.getRegId();
                if (state == 0 && !TextUtils.isEmpty(regId)) {
                    Intent intent = new Intent();
                    intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
                    intent.putExtra("msg", regId);
                    intent.putExtra("type", String.valueOf(PushType.VIVO_PUSH.getValue()));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        });
    }
}
