// Stand-in for the Xiaomi MiPush SDK (not served by any registry). registerPush answers as the MiPush service
// would: a "register" command result carrying a regId for this app and device, broadcast to the app's MiPush
// receiver. notify() shows a notification message as MiPush does; deliver() is how the stand-in vendor sends a message (pass-through, arrived or clicked) to the app.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

    /**
     * A notification message, as MiPush shows one: posted in the app's notification shade (title and
     * description), reported to the receiver as arrived; tapping it reports the click.
     */
    public static void notify(Context context, String messageId, String title, String description, String content) {
        MiPushMessage message = new MiPushMessage(messageId, content);
        Intent click = new Intent(PushMessageReceiver.ACTION);
        click.setPackage(context.getPackageName());
        click.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_CLICKED);
        click.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message);
        PendingIntent tap = PendingIntent.getBroadcast(context, messageId.hashCode(), click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("mipush", "mipush", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "mipush")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        nm.notify(messageId.hashCode(), notification);
        send(context, PushMessageReceiver.KIND_ARRIVED, message);
    }

    private static void send(Context context, int kind, java.io.Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
