/*
 * Catches token broadcasts from the push channel SDKs, keeps the latest token per channel value in
 * a static map, and uploads it to the offline push server once OfflinePushManager has negotiated
 * that same channel. Tokens are stored even before negotiation, so OfflinePushManager.startPush
 * can pick up one that arrived early through getTokenForChannel, while a token that arrives after
 * negotiation is uploaded from here. The upload takes its host and device id from the ImSdk config
 * rather than from the manager, and runs on a thread of its own.
 */
package com.iqiyi.offlinepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.pushservice.PushConfig;
import com.iqiyi.pushservice.PushType;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 离线消息推送接收
 */
public class KOfflinePushReceiver extends BroadcastReceiver {
    /**
     * Keyed by the decimal string of a PushType's getValue(), the same form expected in the
     * intent's type extra; a later token for the same key replaces the earlier one. It is static
     * and concurrent because broadcasts write it while the manager's negotiation thread reads it.
     */
    private static ConcurrentHashMap<String, String> pushTokens = new ConcurrentHashMap<>();

    /**
     * Returns null when no token has been received for this channel in the current process.
     */
    public static String getTokenForChannel(PushType type) {
        return pushTokens.get(String.valueOf(type.getValue()));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (null == intent || null == intent.getAction()) {
            return;
        }
        PushLog.debugTagged("KOfflinePushReceiver", " onReceive action = " + intent.getAction());

        final String msg = intent.getStringExtra("msg");
        String type = intent.getStringExtra("type");
        PushLog.debugTagged("KOfflinePushReceiver", " onReceive msg = " + msg);
        PushLog.debugTagged("KOfflinePushReceiver", " onReceive sdkType = " + type);
        // Read on every broadcast, before the action is checked, and later sent with the upload as
        // its sys_switch flag.
        final boolean notificationAllowed = OfflinePushManager.getInstance().isNotificationAllowed(context);

        switch (intent.getAction()) {
            case "com.iqiyi.pushsdk.OFFLINE_TOKEN_MSG":
                PushLog.debugTagged("KOfflinePushReceiver", " token regId received " + msg);
                if (!TextUtils.isEmpty(msg)) {
                    // Cached before any negotiation check, so a token for a channel that is not
                    // yet negotiated is still kept for startPush to find.
                    pushTokens.put(type, msg);

                    final PushConfig config = OfflinePushManager.getInstance().getConfig();
                    final PushType pushType = OfflinePushManager.getInstance().getChannel();
                    if (config == null || pushType == null) {
                        PushLog.debugTagged("KOfflinePushReceiver", "Haven't negotiated channel yet.");
                        return;
                    }
                    // Only the negotiated channel's token is uploaded; for example a token sent
                    // with type "2" is dropped here when the negotiated channel's value is 4.
                    if (Integer.valueOf(type) != pushType.getValue()) {
                        PushLog.debugTagged("KOfflinePushReceiver", "Token is not negotiate channel's token.");
                        return;
                    }
                    // A one-element list, so the mask carries exactly one bit when the channel is
                    // one of the five known types.
                    final int channelMask = OfflinePushManager.getInstance().channelMask(Arrays.asList(pushType));
                    // Each of these three checks logs an error and returns, leaving the token
                    // cached but not uploaded.
                    if (ImSdk.INSTANCE.getConfig() == null) {
                        PushLog.error("It's an error for not initialize HCSDK config");
                        return;
                    }
                    if (ImSdk.INSTANCE.getConfig().getUniqueId() == null) {
                        PushLog.error("It's an error for not setting deviceId");
                        return;
                    }
                    if (ImSdk.INSTANCE.getConfig().getProperties() == null || TextUtils.isEmpty(ImSdk.INSTANCE.getConfig().getProperties().get("offline_push_host"))) {
                        PushLog.error("It's an error for not setting OFFLINE_PUSH_HOST in hostMap()");
                        return;
                    }
                    final String deviceId = ImSdk.INSTANCE.getConfig().getUniqueId();
                    final String host = ImSdk.INSTANCE.getConfig().getProperties().get("offline_push_host");
                    // onReceive normally runs on the main thread, where Android does not allow
                    // network calls, so the blocking HTTP upload goes to its own thread using the
                    // final values captured above.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OfflineRequest.uploadToken(
                                    host,
                                    deviceId,
                                    channelMask,
                                    msg,
                                    config.getType(),
                                    config.getKey(),
                                    config.getValue(),
                                    notificationAllowed,
                                    config.getSecret());
                        }
                    }, "KOffline-Receiver-upload").start();
                }
                break;
            default:
                break;
        }
    }
}
