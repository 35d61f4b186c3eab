// Stand-in for the Xiaomi MiPush SDK (not served by any registry). registerPush answers as the MiPush service
// would: a "register" command result carrying a regId for this app and device, broadcast to the app's MiPush
// receiver. deliver() is how the stand-in vendor sends a message (pass-through, arrived or clicked) to the app.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + ":" + appKey + ":" + context.getPackageName() + ":" + device)
                .getBytes()).toString();
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null));
    }

    /** kind: "pass_through", "arrived" or "clicked". */
    public static void deliver(Context context, String messageId, String content, String kind) {
        int k = "clicked".equals(kind) ? PushMessageReceiver.KIND_CLICKED
                : "arrived".equals(kind) ? PushMessageReceiver.KIND_ARRIVED : PushMessageReceiver.KIND_PASS_THROUGH;
        send(context, k, new MiPushMessage(messageId, content));
    }

    private static void send(Context context, int kind, java.io.Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
