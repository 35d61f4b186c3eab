// Stand-in for the Huawei push agent SDK (not served by any registry): the receiver base and its event names.
// The push agent delivers the token ("com.huawei.android.push.intent.REGISTRATION"), messages
// ("com.huawei.android.push.intent.RECEIVE") and events ("com.huawei.intent.action.PUSH") as broadcasts.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        switch (intent.getAction()) {
            case ACTION_TOKEN:
                onToken(context, intent.getStringExtra("device_token"), extras);
                break;
            case ACTION_MESSAGE:
                onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
                break;
            case ACTION_EVENT:
                onEvent(context, Event.valueOf(intent.getStringExtra("event_type")), extras);
                break;
            default:
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {}

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {}
}
