/*
 * Receives push SDK callbacks and turns them into broadcasts limited to the app's own package,
 * each tagged with the MI_PUSH value as a string. Pass-through and arrived-notification messages
 * first initialise KPush and run their message id through MessageFilterManager, which can drop
 * them. Clicks are forwarded without filtering. A successful register result sends the
 * registration id as a token broadcast and, when the offline channel is MI push, as an offline
 * token too. SDK permission requests go to a static handler when custom handling is enabled in
 * prefs, and otherwise to PermissionActivity.
 */
package com.iqiyi.mipush.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.iqiyi.mipush.PermissionActivity;
import com.iqiyi.offlinepush.OfflinePushManager;
import com.iqiyi.push.KPush;
import com.iqiyi.push.constants.PushConstants;
import com.iqiyi.push.filter.MessageFilterManager;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.model.PushMessageEntity;
import com.iqiyi.push.prefs.PushPrefUtils;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Passed to createMessage so entities built here are marked as MI push messages.
     */
    private static final PushType pushType = PushType.MI_PUSH;
    /**
     * Static, so one handler set through setPermissionHandler serves every receiver instance;
     * while it is null, onRequirePermissions falls back to PermissionActivity.
     */
    private static PermissionRequestHandler permissionHandler;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushLog.debugTagged("MiPushMessageReceiver", "onReceivePassThroughMessage : " + message.toString());
        if (null == message) {
            return;
        }
        /**初始化push sdk成员*/
        KPush.INSTANCE.init(context, null);
        /**公共普通消息组装**/
        PushMessageEntity messageEntity = PushTypeUtils.INSTANCE.createMessage(message.getContent(), pushType, PushConstants.MessageType.MESSAGE_TYPE_PASS_THROUGH);
        // A true result means this message id is filtered and no broadcast is sent. The entity is
        // built only to get its id; the broadcast itself carries the raw content string.
        if (MessageFilterManager.getInstance().filterMessage(context, messageEntity.getMessageId())) {//消息过滤
            return;
        }
        broadcastPushMessage(context, message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushLog.debugTagged("MiPushMessageReceiver", "onNotificationMessageClicked : " + message.toString());
        // Clicks skip both KPush init and the filter, so a click is broadcast even when the same
        // id was filtered on arrival.
        broadcastNotificationClick(context, message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushLog.debugTagged("MiPushMessageReceiver", "onNotificationMessageArrived : " + message.toString());
        if (null == message) {
            return;
        }
        /**初始化push sdk成员*/
        KPush.INSTANCE.init(context, null);
        /**公共通知消息组装**/
        PushMessageEntity messageEntity = PushTypeUtils.INSTANCE.createMessage(message.getContent(), pushType, PushConstants.MessageType.MESSAGE_TYPE_NOTIFICATION);
        // Same filter as for pass-through messages; a true result drops the arrived broadcast.
        if (MessageFilterManager.getInstance().filterMessage(context, messageEntity.getMessageId())) {//消息过滤
            return;
        }
        broadcastNotificationArrived(context, message.getContent());
    }

    /**
     * 设置手动申请权限回调
     */
    public static void setPermissionHandler(PermissionRequestHandler permissionRequestHandler) {
        // Replaces any earlier handler; passing null restores the default PermissionActivity path.
        permissionHandler = permissionRequestHandler;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        PushLog.debugTagged("MiPushMessageReceiver", "onCommandResult : " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Arguments may be null or shorter than expected; missing positions become null instead of
        // throwing. For accept-time the two values are logged as a range, e.g. "arg1 ~ arg2".
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        PushLog.debugFormat("TAG", "cmdArg1: ", cmdArg1);
        // Each known command only logs success (result code 0) or the failure reason; no state
        // changes here, and the registration token is handled in onReceiveRegisterResult.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_REGISTER success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_REGISTER failed: ", miPushCommandMessage.getReason());
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SET_ALIAS success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SET_ALIAS failed: ", miPushCommandMessage.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_UNSET_ALIAS success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_UNSET_ALIAS failed: ", miPushCommandMessage.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SET_ACCOUNT success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SET_ACCOUNT failed: ", miPushCommandMessage.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_UNSET_ACCOUNT success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_UNSET_ACCOUNT failed: ", miPushCommandMessage.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SUBSCRIBE_TOPIC failed: ", miPushCommandMessage.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_UNSUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_UNSUBSCRIBE_TOPIC failed: ", miPushCommandMessage.getReason());
            }
        } else if ("accept-time".equals(command)) {

            if (miPushCommandMessage.getResultCode() == 0L) {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SET_ACCEPT_TIME success: ", cmdArg1, "~", cmdArg2);
            } else {

                PushLog.debugFormat("MiPushMessageReceiver", "COMMAND_SET_ACCEPT_TIME failed: ", miPushCommandMessage.getReason());
            }
        } else {

            PushLog.debugFormat("MiPushMessageReceiver", "else: ", miPushCommandMessage.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushLog.debugTagged("MiPushMessageReceiver", "onReceiveRegisterResult : " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument; it is null if no arguments came.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                PushLog.debugTagged("MiPushMessageReceiver", "onReceiveRegisterResult success regId : " + cmdArg1);
                // The token is broadcast once for each MI_PUSH entry in KPush's type list; a null
                // list sends none.
                List<PushType> pushTypes = KPush.INSTANCE.getPushTypes();
                if (pushTypes != null) {
                    for (PushType pushType : pushTypes) {
                        if (pushType.getValue() == PushType.MI_PUSH.getValue()) {
                            broadcastToken(context, cmdArg1);
                        }
                    }
                }
                // This check is independent of the list above, so the same regId can also go out
                // on the offline token action.
                PushType channelPushType = OfflinePushManager.getInstance().getChannel();
                /**若开启了离线推，并且使用小米离线推，需要向离线推sdk传递小米token*/
                if (channelPushType != null &&
                        channelPushType.getValue() == PushType.MI_PUSH.getValue()) {
                    broadcastOfflineToken(context, cmdArg1);
                }
            } else {
                PushLog.debugTagged("MiPushMessageReceiver", "onReceiveRegisterResult failure");
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e("MiPushMessageReceiver", "onRequirePermissions is called. need permission" + formatPermissions(permissions));

        // Custom handling needs both the stored flag and a set handler; if the flag is on but the
        // handler is null, the default path below runs.
        if (PushPrefUtils.getCustomDefinePermission(context)) {
            if (permissionHandler != null) {
                permissionHandler.handlePermissions(permissions);
                return;
            }
        }

        // Both the device API level and the app's targetSdkVersion must be at least 23 (M);
        // otherwise nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            List<String> needPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permissions[i]);
                }
            }
            // Only ungranted permissions are forwarded: [A, B] with A granted sends [B]. When all
            // are granted, no activity starts.
            if (needPermissions.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("permissions", needPermissions.toArray(new String[0]));
            // Explicit component in this app's package, using PermissionActivity's canonical class
            // name.
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // A receiver Context is not an Activity, so NEW_TASK is required to start one;
            // EXCLUDE_FROM_RECENTS keeps this screen out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Each permission is followed by a space after a leading space: [A, B] gives " A B ", and an
     * empty array gives " ".
     */
    public String formatPermissions(String[] permissions) {
        String result = " ";
        for (String permission : permissions) {
            result += permission + " ";
        }
        return result;
    }

    /**
     * All five broadcast methods share one layout: only the action differs, "msg" holds the
     * payload and "type" holds the MI_PUSH value as a decimal string. setPackage limits delivery
     * to receivers in this app.
     */
    public void broadcastPushMessage(Context context, String pushMessage) {
        PushLog.debugTagged("MiPushMessageReceiver", "sendPushMsg = " + pushMessage);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", pushMessage);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Arrival uses its own action, so receivers can tell it apart from pass-through messages that
     * reuse the same "msg" key.
     */
    public void broadcastNotificationArrived(Context context, String pushMessage) {
        PushLog.debugTagged("MiPushMessageReceiver", "sendNotificationMsgArrived = " + pushMessage);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived");
        intent.putExtra("msg", pushMessage);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void broadcastNotificationClick(Context context, String pushMessage) {
        PushLog.debugTagged("MiPushMessageReceiver", "sendNotificationMsgClick = " + pushMessage);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", pushMessage);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The token goes under the same "msg" key as message bodies; receivers distinguish it by the
     * token action.
     */
    public void broadcastToken(Context context, String token) {
        PushLog.debugTagged("MiPushMessageReceiver", "mi sendToken to feige = " + token);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Same token under a separate action, sent only when the offline channel is MI push.
     */
    public void broadcastOfflineToken(Context context, String token) {
        PushLog.debugTagged("MiPushMessageReceiver", "mi sendToken to kepler offline = " + token);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.OFFLINE_TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.getValue()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
