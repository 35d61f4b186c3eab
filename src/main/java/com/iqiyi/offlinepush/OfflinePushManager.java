/*
 * Singleton that drives offline push set-up. startOfflineMsgPush stores the config, host and
 * device id, asks the server on a background thread which channel to use, and on success calls
 * startPush. startPush initialises KPush for that channel and either uploads a token already
 * cached by KOfflinePushReceiver or starts the channel's SDK work so that a token arriving later
 * is uploaded by the receiver. Channels pass between client and server as bit masks built by
 * channelMask and read back by toChannel. The started flag lets one negotiation run at a time and
 * is cleared on failure so a later call can try again.
 */
package com.iqiyi.offlinepush;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.push.KPush;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.pushservice.PushConfig;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflinePushManager {
    /**
     * config and channel are also read by KOfflinePushReceiver; channel stays null until a
     * negotiation succeeds, and the receiver uploads nothing before then.
     */
    PushConfig config;
    PushType channel;

    String host;
    String deviceId;
    /**
     * Set under the method lock in startOfflineMsgPush but cleared from the negotiation thread
     * when negotiation fails.
     */
    private boolean started = false;

    /**
     * Held weakly so the manager does not keep the caller's context alive; startPush and its
     * worker thread read it later.
     */
    private WeakReference<Context> contextRef;

    private OfflinePushManager() {

    }

    public static OfflinePushManager getInstance() {
        return InstanceHolder.instance;
    }

    public PushConfig getConfig() {
        return config;
    }

    public PushType getChannel() {
        return channel;
    }

    /**
     * Inverse of channelMask for a single bit only: a combined mask such as 0x06, or the -1 that
     * OfflineRequest returns on failure, falls to ERROR_PUSH_TYPE.
     */
    private PushType toChannel(int type) {
        switch (type) {
            case 1:
                return PushType.TIGASE_PUSH;
            case 0x02:
                return PushType.MI_PUSH;
            case 0x04:
                return PushType.HW_PUSH;
            case 0x200:
                return PushType.OP_PUSH;
            case 0x800:
                return PushType.VIVO_PUSH;
            default:
                return PushType.ERROR_PUSH_TYPE;
        }
    }

    /**
     * ORs one fixed bit per known channel; types outside the five add nothing, duplicates set the
     * same bit again, and an empty list gives 0. For example, [MI_PUSH, HW_PUSH] gives 0x02 | 0x04
     * = 0x06.
     */
    public int channelMask(List<PushType> typeList) {
        int mask = 0;
        for (PushType pushType : typeList) {
            if (pushType.getValue() == PushType.TIGASE_PUSH.getValue()) {
                mask |= 0x01;
            } else if (pushType.getValue() == PushType.MI_PUSH.getValue()) {
                mask |= 0x02;
            } else if (pushType.getValue() == PushType.HW_PUSH.getValue()) {
                mask |= 0x04;
            } else if (pushType.getValue() == PushType.OP_PUSH.getValue()) {
                mask |= 0x200;
            } else if (pushType.getValue() == PushType.VIVO_PUSH.getValue()) {
                mask |= 0x800;
            }
        }
        return mask;
    }

    /**
     * Negotiates the offline channel with the Kepler server among pushTypes, on a thread of its
     * own; the first of pushTypes that matches the negotiated channel becomes the channel and
     * startPush follows. A later call while started does nothing.
     */
    public synchronized void startOfflineMsgPush(Context context, PushConfig config, String host, String deviceId,
                                                 final List<PushType> pushTypes) {
        if (started) {
            return;
        }
        started = true;
        this.contextRef = new WeakReference<>(context);
        this.config = config;
        this.host = host;
        this.deviceId = deviceId;
        // The mask sent to the server lists every channel the caller supports, and the answer is
        // read back through toChannel as a single one of these bits.
        final int pushTypeCodes = channelMask(pushTypes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int type = OfflineRequest.negotiateChannel(host, OfflinePushManager.this.deviceId, pushTypeCodes,
                        OfflinePushManager.this.config.getType(), OfflinePushManager.this.config.getKey(),
                        OfflinePushManager.this.config.getValue(), OfflinePushManager.this.config.getSecret());
                // Covers both a failed request, which returns -1, and an answer that is not one of
                // the five known bits.
                if (toChannel(type).getValue() == PushType.ERROR_PUSH_TYPE.getValue()) {
                    PushLog.debugTagged("KOfflineMsgPush", "[startOfflineMsgPush] Negotiate offline push channel failed.");
                    started = false;
                } else {
                    boolean matched = false;
                    PushType negotiatedType = toChannel(type);
                    // The channel kept is the caller's own PushType instance, the first in list
                    // order whose value equals the negotiated one; if none matches, started is
                    // cleared and nothing is initialised.
                    Iterator<PushType> iterator = pushTypes.iterator();
                    while (iterator.hasNext()) {
                        PushType pushType = iterator.next();
                        if (pushType.getValue() == negotiatedType.getValue()) {
                            channel = pushType;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        PushLog.debugTagged("KOfflineMsgPush", "[startOfflineMsgPush] Negotiate channel is not supported.");
                        started = false;
                    } else {
                        // Runs on the negotiation thread, so the direct upload inside startPush
                        // also stays off the caller's thread.
                        startPush();
                    }
                }
            }
        }, "KOfflinePush-Negotiate").start();
    }

    /**
     * 启动离线消息推送
     * 有 token 时才执行 uploadToken
     * 否则通过 PushTypeUtils.startWork() 获取 token
     */
    final void startPush() {
        // Relies on channel having been set by a successful negotiation, since KPush, the mask and
        // the token lookup all use it.
        KPush.INSTANCE.init(contextRef.get(), config);
        KPush.INSTANCE.initChannel(channel);

        final int channelMask = channelMask(Arrays.asList(channel));
        String token = KOfflinePushReceiver.getTokenForChannel(channel);
        final boolean notificationAllowed = OfflinePushManager.getInstance().isNotificationAllowed(contextRef.get());
        // With a cached token the upload happens directly on the current thread; without one the
        // channel SDK is started, and a token that later arrives for this channel is uploaded by
        // KOfflinePushReceiver.
        if (!TextUtils.isEmpty(token)) {
            OfflineRequest.uploadToken(
                    host,
                    deviceId,
                    channelMask,
                    token,
                    config.getType(),
                    config.getKey(),
                    config.getValue(),
                    notificationAllowed,
                    config.getSecret());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list passed to startWork holds only the negotiated channel, so no other
                    // channel SDK is started here.
                    CopyOnWriteArrayList<PushType> typeList =
                            new CopyOnWriteArrayList<>(Arrays.asList(channel));
                    PushTypeUtils.INSTANCE.startWork(contextRef.get(), typeList);
                }
            }, "KOfflinePush-StartWork").start();
        }
    }

    /**
     * 应用内消息推送开关是否打开
     */
    public boolean isNotificationAllowed(Context context) {
        // On API 19 and above the notification op is checked through AppOpsManager by reflection;
        // a null context gives false, and any exception in the lookup falls through to the final
        // return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (context == null) {
                return false;
            }
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field field = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument given to get is ignored; its int value is
                // the op code passed to checkOpNoThrow.
                int value = (int) field.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * The instance is created when getInstance first touches this holder, and class initialisation
     * makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final OfflinePushManager instance = new OfflinePushManager();
    }
}
