/*
 * Singleton that reports which business the SDK is running for, read again from the business name
 * in the SDK config on each call. The HOTCHAT and PAOPAO checks and the retry-backoff flag all go
 * through getMode, so they follow any change to the config.
 */
package com.iqiyi.hcim.connection;

import com.iqiyi.hcim.app.AppType;
import com.iqiyi.hcim.client.ImSdk;

/**
 * 当前所处模式
 *
 */
public final class AppMode {

    private AppMode() {

    }

    public static AppMode getInstance() {
        return AppModeHolder.instance;
    }

    public AppType getMode() {
        return AppType.fromName(ImSdk.INSTANCE.getConfig().getBusiness());
    }

    public boolean isHotChat() {
        AppType appType = getMode();
        if (AppType.HOTCHAT.equals(appType)) {
            return true;
        }
        return false;
    }

    public boolean isPaoPao() {
        AppType appType = getMode();
        if (AppType.PAOPAO.equals(appType)) {
            return true;
        }
        return false;
    }

    /**
     * Relogin waits grow exponentially (LoginManager.calcReloginDelay) for every business but
     * PAOPAO, which retries at a fixed delay.
     */
    public boolean isRetryBackoffEnabled() {
        return !isPaoPao();
    }

    /**
     * Holder idiom: the instance is built when this class is first loaded, on the first
     * getInstance call, and class initialisation makes sure that happens once.
     */
    private static class AppModeHolder {
        private static AppMode instance = new AppMode();
    }
}
