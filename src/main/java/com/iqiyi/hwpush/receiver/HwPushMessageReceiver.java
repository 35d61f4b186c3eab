/*
 * Receives Huawei push agent callbacks and re-broadcasts them inside this app. A token is
 * broadcast as TOKEN_MSG when HW_PUSH is among KPush's push types, and as OFFLINE_TOKEN_MSG when
 * it is the offline push channel. Pass-through messages are decoded, checked by message id against
 * MessageFilterManager and broadcast unless filtered. Notification opens and button clicks cancel
 * the notification and broadcast the raw message. Every broadcast is limited to the app's own
 * package and carries the HW_PUSH value as a string type.
 */
package com.iqiyi.hwpush.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.iqiyi.offlinepush.OfflinePushManager;
import com.iqiyi.push.KPush;
import com.iqiyi.push.constants.PushConstants;
import com.iqiyi.push.filter.MessageFilterManager;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.model.PushMessageEntity;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;

import java.util.List;

public class HwPushMessageReceiver extends PushEventReceiver {

    /**
     * Used by onPushMsg and onEvent; in onToken both the loop variable and a local shadow it.
     */
    private static final PushType channel = PushType.HW_PUSH;

    @Deprecated
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        PushLog.debugTagged("HwPushMessageReceiver", "onToken belongId = " + extras.getString("belongId"));
        // A null or empty token sends neither broadcast.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        List<PushType> pushTypes = KPush.INSTANCE.getPushTypes();
        if (pushTypes != null) {
            // One broadcast per matching entry, so a list holding HW_PUSH twice sends the token
            // twice.
            for (PushType channel : pushTypes) {
                if (channel.getValue() == PushType.HW_PUSH.getValue()) {
                    broadcastToken(context, token);
                }
            }
        }

        // This local shadows the static field; a null offline channel skips the offline broadcast.
        PushType channel = OfflinePushManager.getInstance().getChannel();
        if (null != channel && channel.getValue() == PushType.HW_PUSH.getValue()) {
            broadcastOfflineToken(context, token);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            PushLog.debugTagged("HwPushMessageReceiver", "onPushMsg");
            String content = new String(msg, "UTF-8");
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            PushLog.debugTagged("HwPushMessageReceiver", "onPushMsg " + content);
            // KPush is initialised with a null second argument before each message is parsed.
            KPush.INSTANCE.init(context, null);

            // The entity is built only to get the message id for filtering; the broadcast carries
            // the raw content string.
            PushMessageEntity pushMessage = PushTypeUtils.INSTANCE.createMessage(content, channel, PushConstants.MessageType.MESSAGE_TYPE_PASS_THROUGH);

            if (!MessageFilterManager.getInstance().filterMessage(context, pushMessage.getMessageId())) {
                broadcastPushMessage(context, content);
            }

            // True is returned even when the filter drops the message; false only for empty
            // content or a thrown exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
                || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id defaults to 0, which is treated as nothing to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);

            if (0 != notifyId) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notifyId);
            }

            String message = extras.getString("pushMsg");
            PushLog.debugTagged("HwPushMessageReceiver", "onEvent message " + message + " event = " + event);
            if (TextUtils.isEmpty(message)) {
                return;
            }

            KPush.INSTANCE.init(context, null);
            // The created entity is discarded here; the click broadcast sends the raw message
            // text.
            PushTypeUtils.INSTANCE.createMessage(message, channel, PushConstants.MessageType.MESSAGE_TYPE_NOTIFICATION);
            broadcastNotificationClick(context, message);
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // Missing keys fall back to -1 and false before reaching the hook.
            int value = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            PushLog.debugTagged("HwPushMessageReceiver", "onEvent receivePluginRsp reportType = " + value + " isSuccess = " + isSuccess);
            onPluginReport(context, value, isSuccess);
        }
        // Runs for every event after the local handling, except when an empty message returns
        // early above.
        super.onEvent(context, event, extras);
    }

    /**
     * Empty hook for subclasses, given the plugin report type and whether the report succeeded.
     */
    public void onPluginReport(Context context, int reportType, boolean isSuccess){}

    public static void broadcastPushMessage(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.getValue()));
        // setPackage keeps the broadcast inside this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastNotificationClick(Context context, String msg) {
        PushLog.debugTagged("HwPushMessageReceiver", "sendNotificationMsgClick = " + msg);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", msg);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Token broadcasts reuse the msg and type extras of the message broadcasts; only the action
     * tells them apart.
     */
    public void broadcastToken(Context context, String token) {
        PushLog.debugTagged("HwPushMessageReceiver", "HW sendToken to feige");
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void broadcastOfflineToken(Context context, String token) {
        PushLog.debugTagged("HwPushMessageReceiver", "HW sendToken to kepler offline");
        Intent intent = new Intent();
        // Same payload as broadcastToken under a separate action, sent only when HW_PUSH is the
        // offline push channel.
        intent.setAction("com.iqiyi.pushsdk.OFFLINE_TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.HW_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
