// Stand-in for the Huawei push agent SDK (not served by any registry). requestToken answers as the push agent
// would: a token for this app and device, broadcast to the app's PushEventReceiver.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

public class PushManager {
    public static void requestToken(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", UUID.nameUUIDFromBytes(("hw:" + context.getPackageName() + ":" + device).getBytes()).toString().replace("-", ""));
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }
}
