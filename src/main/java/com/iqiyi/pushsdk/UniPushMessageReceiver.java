/*
 * Receives the SDK's push broadcasts and routes each one by its intent action to a hook method
 * that subclasses can override. Before routing, it converts the "type" extra into a server push
 * code and passes that code to the hooks. Notification clicks are dispatched to a target page when
 * one can be parsed. Token broadcasts are reported to the server, and IM pushes may send a
 * pingback before their hook runs. The default hooks only log.
 */
package com.iqiyi.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.pushsdk.core.PushTokenReporter;
import com.iqiyi.pushsdk.log.PushLogger;
import com.iqiyi.pushsdk.message.PushMessage;
import com.iqiyi.pushsdk.message.PushMessageDispatcher;

public class UniPushMessageReceiver extends BroadcastReceiver {


    /**
     * Broadcasts with no action are ignored, and actions matching none of the branches below are
     * dropped silently.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String msg = intent.getStringExtra("msg");
        String type = intent.getStringExtra("type");
        // A missing or unrecognised type extra becomes "2", so such messages are reported as
        // Xiaomi.
        String sdkType = PushTaskManager.toServerPushType(type);
        PushLogger.log("UniPushMessageReceiver", " onReceive msg = " + msg);
        PushLogger.log("UniPushMessageReceiver", " onReceive sdkType = " + sdkType);
        if ("com.iqiyi.pushsdk.PUSH_MSG".equals(intent.getAction())) {
            Log.d("UniPushMessageReceiver", "on message = " + msg);
            onMessage(context, msg, sdkType);
        } else if ("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived".equals(intent.getAction())) {
            Log.d("UniPushMessageReceiver", "onNotificationArrived msg = " + msg);
            onNotificationArrived(context, msg, sdkType);
        } else if ("com.iqiyi.pushsdk.PUSH_MSG.notification_click".equals(intent.getAction())) {
            Log.d("UniPushMessageReceiver", "onNotificationClicked msg = " + msg);
            // A click is dispatched only when a non-empty target page can be parsed, but
            // onNotificationClicked runs in both cases.
            String targetPage = PushMessageDispatcher.parseMessage(msg);
            if (!TextUtils.isEmpty(targetPage)) {
                PushMessage pushMessage = new PushMessage(targetPage, sdkType, msg);
                PushMessageDispatcher.getInstance().dispatch(context, pushMessage);
            }
            onNotificationClicked(context, msg, sdkType);
        } else if ("com.iqiyi.pushsdk.TOKEN_MSG".equals(intent.getAction())) {
            Log.d("UniPushMessageReceiver", "get token success, sdkType is: " + sdkType);
            // The token is URL-encoded and stored under the channel's user-id key, and the server
            // code is converted back to the local code for the report.
            PushTokenReporter.reportToken(context, PushTaskManager.getUserIdKey(sdkType), Uri.encode(msg), false, PushTaskManager.toLocalPushType(sdkType));
        } else if ("com.iqiyi.pushsdk.IM_PUSH_MSG".equals(intent.getAction())) {
            Log.d("UniPushMessageReceiver", "on IMPush, message is: " + msg);
            // If the extras are missing, the app id and message id both default to 0.
            int appId = intent.getIntExtra("im_push_appid", 0);
            long imPushMessageId = intent.getLongExtra("im_push_msgid", 0);
            // A pingback is sent by default and is skipped only when the check below matches.
            boolean needPingback = true;
            String targetPage = PushMessageDispatcher.parseMessage(msg);
            if (!TextUtils.isEmpty(targetPage)) {
                char[] pushMsg = targetPage.toCharArray();
                // Character index 6 of the target page decides the case. For example, a page
                // string whose seventh character is '2' or '3' skips the pingback; a non-digit
                // there throws, the exception is caught, and the pingback stays on.
                if (pushMsg.length > 7) {
                    try {
                        // 第7位为2或3时不发送pingback
                        int adShow = Integer.parseInt(String.valueOf(pushMsg[6]));
                        if (adShow == 2 || adShow == 3) {
                            needPingback = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The message is labelled with type "1" whatever its channel, and it is built even
            // when the target page is empty.
            PushMessage pushMessage = new PushMessage(targetPage, "1", msg);
            if (needPingback) {
                Log.d("UniPushMessageReceiver", "need push message pingback");
                PushMessageDispatcher.getInstance().sendPingback(context, pushMessage);
            } else {
                Log.d("UniPushMessageReceiver", "no need push message pingback");
            }
            onImPush(context, appId, msg, imPushMessageId);
        } else if ("com.iqiyi.pushsdk.PEC_MSG".equals(intent.getAction())) {
            String pecType = intent.getStringExtra("pec_custom_type");
            Log.d("UniPushMessageReceiver", "on PEC message: " + msg + " ,pecType is: " + pecType);
            onPecMessage(context, msg, pecType);
        }
    }

    /**
     * onMessage
     *
     * @param context context
     * @param msg     透传消息内容
     * @param type    推送渠道
     * @category 客户端收到透传消息时回调
     */
    public void onMessage(Context context, String msg, String type) {
        // The default implementation only logs the message; subclasses override it to handle
        // pass-through messages.
        PushLogger.log("UniPushMessageReceiver", "onMessage = " + msg);
    }

    /**
     * onNotificationArrived
     *
     * @param context context
     * @param msg     透传消息内容
     * @param type    推送渠道
     * @category 通知(notification)到达客户端时回调。
     */
    public void onNotificationArrived(Context context, String msg, String type) {
        PushLogger.log("UniPushMessageReceiver", "onNotificationArrived = " + msg);
    }

    /**
     * onNotificationClicked
     *
     * @param context context
     * @param msg     透传消息内容
     * @param type    推送渠道 华为：3 ；小米：2
     * @category 通知(notification)被点击时回调。
     */
    public void onNotificationClicked(Context context, String msg, String type) {
        PushLogger.log("UniPushMessageReceiver", "onNotificationClicked = " + msg);
    }


    /**
     * onPECMsgReceived
     *
     * @param context context
     * @param msg     透传消息内容
     * @param type    pec类型
     * @category 收到pec消息的时候回调。
     */
    public void onPecMessage(Context context, String msg, String type) {
        PushLogger.log("UniPushMessageReceiver", "onPECMsgReceived = " + msg);
    }

    /**
     * on IM Push message
     *
     * @param context          context
     * @param appid            应用的唯一标识
     * @param msg              的内容
     * @param imPushMessageId message id
     */
    public void onImPush(Context context, int appid, String msg, long imPushMessageId) {
        PushLogger.log("UniPushMessageReceiver", "onIMPush, message is: " + msg);
    }


}
