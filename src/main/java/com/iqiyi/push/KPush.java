/*
 * Singleton entry point that configures and starts the vendor push channels. init keeps the
 * config, copies its values into preferences and registers PushChannelManager as the PushTypeUtils
 * callback. startPushes records the chosen types and sets up each vendor's credentials, and
 * startWork later passes the type list to PushTypeUtils on a background thread. The pushTypes
 * field holds the list, with the persisted copy as fallback, so startWork can work without a prior
 * startPushes. The context is held weakly, and startPushes, getPushTypes and setMiPushReceiver
 * dereference contextRef directly, so init or startWork must run first.
 */
package com.iqiyi.push;

import android.content.Context;

import com.iqiyi.hwpush.manager.HwPushServiceManager;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.mipush.receiver.MiPushMessageReceiver;
import com.iqiyi.mipush.receiver.PermissionRequestHandler;
import com.iqiyi.oppush.manager.OppoPushManager;
import com.iqiyi.push.http.HttpIpv6Utils;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.log.PushLogConfig;
import com.iqiyi.push.prefs.PushPrefUtils;
import com.iqiyi.push.utils.PushUtils;
import com.iqiyi.pushservice.PushConfig;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.iqiyi.vivopush.manager.VivoPushManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum KPush {
    INSTANCE;
    private WeakReference<Context> contextRef = null;
    public PushConfig config;
    private boolean enabled = true;
    private boolean stopByUser = false;
    private CopyOnWriteArrayList<PushType> pushTypes;


    public void init(Context context, PushConfig config) {
        PushLog.debugAlways("KPush", "push init versionName: v2.5.29 buildDate: 190904-1506");
        this.config = config;
        this.contextRef = new WeakReference<>(context);
        // If the weak reference is already empty, config is still kept but nothing is persisted or
        // registered.
        if (this.contextRef.get() == null) {
            return;
        }
        if (config != null) {
            PushPrefUtils.setAppId(this.contextRef.get(), config.getValue());
            PushPrefUtils.setAppVer(this.contextRef.get(), config.getKey());
            PushPrefUtils.setPlatform(this.contextRef.get(), config.getType());
        }
        // Every init installs a new PushChannelManager as the callback. Its channel table is
        // static, so it is shared anyway.
        PushTypeUtils.INSTANCE.setCallback(new PushChannelManager());
        PushLogConfig.init(context);
        HttpIpv6Utils.init(this.contextRef.get().getApplicationContext());
    }


    public void startPushes(List<PushType> types) {
        // A null types list throws here, before anything is persisted.
        pushTypes = new CopyOnWriteArrayList<>(types);
        // Persisted so that getPushTypes can recover the list after the field has been cleared or
        // the process restarts.
        PushPrefUtils.setPushType(contextRef.get(), types);
        String typeNames = "";
        for (PushType pushType : types) {
            typeNames += (" " + pushType.name());
            // Sets up credentials for each type in list order.
            initChannel(pushType);
        }
        PushLog.debugTagged("KPush", "Push type list size is " + types.size() + ":" + typeNames);
    }

    public void startWork(Context context) {
        PushLog.debugTagged("KPush", "enableDebugMode startWork");
        this.contextRef = new WeakReference<>(context);
        if (this.contextRef.get() == null) {
            return;
        }
        // When PushUtils.canStartWork refuses, the call does nothing and no thread is started.
        if (PushUtils.canStartWork(this.contextRef.get())) {
            PushLog.debugTagged("KPush", "gStartWork");
            // Clears any earlier stop. The thread reads the flag again right before starting the
            // channels.
            stopByUser = false;
            Thread thread = new Thread("KPush-startwork") {
                @Override
                public void run() {
                    List<PushType> currentTypes = getPushTypes();
                    // Stores a fresh copy of either the in-memory list or the persisted one,
                    // whichever getPushTypes returned.
                    pushTypes = currentTypes == null ? null : new CopyOnWriteArrayList<PushType>(currentTypes);

                    if (pushTypes == null || pushTypes.size() == 0) {
                        PushLog.debugTagged("KPush", "gStartWork error type empty");
                        return;
                    }

                    // A stop recorded after the thread was created takes precedence: the list is
                    // dropped and no channel starts.
                    if (KPush.this.stopByUser) {
                        PushLog.debugTagged("KPush", "isStopByUser return");
                        pushTypes = null;
                        return;
                    }
                    PushTypeUtils.INSTANCE.startWork(contextRef.get(), pushTypes);
                }
            };
            thread.start();
        }
    }

    public List<PushType> getPushTypes() {
        // A non-empty in-memory list takes precedence. Otherwise the persisted list is returned,
        // or null when the context has been collected.
        if (pushTypes != null && pushTypes.size() > 0) {
            return pushTypes;
        }
        if (contextRef.get() == null) {
            return null;
        }
        return PushPrefUtils.getPushType(contextRef.get());

    }

    /**
     * hasCustomPermission is always stored. permissionHandler is installed as the Mi permission
     * handler only if it is a PermissionRequestHandler, and anything else is ignored.
     */
    public void setMiPushReceiver(boolean hasCustomPermission, Object permissionHandler) {
        PushPrefUtils.setCustomDefinePermission(contextRef.get(), hasCustomPermission);
        if (permissionHandler != null && permissionHandler instanceof PermissionRequestHandler) {
            MiPushMessageReceiver.setPermissionHandler((PermissionRequestHandler) permissionHandler);
        }
    }

    public void initChannel(PushType pushType) {
        // Compares numeric values, not enum identity. A type with no matching branch gets no
        // setup.
        if (pushType.getValue() == PushType.MI_PUSH.getValue()) {
            MiPushServiceManager.setCredentials(pushType.getId(), pushType.getKey());
        } else if (pushType.getValue() == PushType.FLYME_PUSH.getValue()) {
            // Flyme needs no setup here
        } else if (pushType.getValue() == PushType.OP_PUSH.getValue()) {
            OppoPushManager.setCredentials(pushType.getKey(), pushType.getSecret());
        } else if (pushType.getValue() == PushType.HW_PUSH.getValue()) {
            // For Huawei, the only step here is a call to stop. Nothing is configured.
            HwPushServiceManager.stop();
        } else if (pushType.getValue() == PushType.VIVO_PUSH.getValue()) {
            VivoPushManager.init();
        }
    }
}
