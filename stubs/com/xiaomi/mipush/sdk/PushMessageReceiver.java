// Stand-in for the Xiaomi MiPush SDK (not served by any registry): the receiver base class. MiPush delivers
// to the app's subclass a broadcast "com.xiaomi.mipush.RECEIVE_MESSAGE" and this base turns it into the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final int KIND_COMMAND = 1, KIND_PASS_THROUGH = 2, KIND_ARRIVED = 3, KIND_CLICKED = 4;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        int kind = intent.getIntExtra(EXTRA_KIND, 0);
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (kind) {
            case KIND_COMMAND:
                MiPushCommandMessage command = (MiPushCommandMessage) payload;
                if ("register".equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
                break;
            case KIND_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
                break;
            case KIND_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case KIND_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {}
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {}
    public void onCommandResult(Context context, MiPushCommandMessage message) {}
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}
    /**
     * Nothing in this stub ever calls this callback. The MiPush SDK calls it when the app lacks
     * permissions that push needs.
     */
    public void onRequirePermissions(Context context, String[] permissions) {}
}
