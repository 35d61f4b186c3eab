package com.iqiyi.pushmessage.dispatch;

import android.content.Context;
import android.content.Intent;

import com.iqiyi.pushservice.PushType;

/**
 * Turns the extra of a clicked OPPO notification into the SDK's notification-click broadcast.
 */
public class PushForwarder {
    public static void forward(Context context, String pushExtra) {
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", pushExtra);
        intent.putExtra("type", String.valueOf(PushType.OP_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
