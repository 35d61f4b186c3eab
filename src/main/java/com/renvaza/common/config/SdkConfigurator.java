package com.renvaza.common.config;

import com.renvaza.common.callback.Callback2;
import com.renvaza.common.disaster.DisasterRecoveryTask;
import com.renvaza.common.disaster.DisasterStatusManager;

/**
 * The SDK's app id and its remote switches: load() asks the switch server whether the disaster
 * (fallback) switch is on for this app, and tells DisasterStatusManager's listeners when it is.
 */
public class SdkConfigurator {
    private static final SdkConfigurator instance = new SdkConfigurator();
    private volatile String appId;

    private SdkConfigurator() {
    }

    public static SdkConfigurator getInstance() {
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void load() {
        new DisasterRecoveryTask(new Callback2<Boolean>() {
            @Override
            public void onSuccess(Boolean occurred) {
                if (Boolean.TRUE.equals(occurred)) {
                    DisasterStatusManager.getInstance().notifyDisasterOccurred();
                }
            }

            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }
}
