package com.iqiyi.passportsdk.iface;

import android.app.Activity;
import android.os.Bundle;

import com.iqiyi.passportsdk.config.AppKeys;
import com.iqiyi.passportsdk.config.ColorTheme;

/**
 * The host app's settings and page hooks (PassportClient.getSdkSettings()). The app supplies it:
 * com.iqiyi.cola.passport.base.PassportPageNavigator.
 */
public interface PassportNetworkHandler {

    /** Host-side account state the SDK updates on login and logout. */
    interface AccountSettings {
        void setLoginStatus(int status, String message);

        void clearLoginInfo();

        void clearUserCache();

        void clearSession();

        void clearSsoState();
    }

    /** Host configuration: its theme and the carriers' app keys. */
    interface ClientConfig {
        AppKeys getAppKeys();

        ColorTheme getColorTheme();

        // for PhoneSettingPwdUI: whether a new account may skip setting its password; a host that
        // does not say keeps the step.
        default boolean isSkipSetPwdEnabled() {
            return false;
        }
    }

    /** Feature switches. */
    interface SwitchConfig {
        boolean isFingerLoginEnable();
    }

    /** Registration of objects (activities) that receive the SDK's dialog events. */
    interface EventBus {
        void register(Object subscriber);

        void unregister(Object subscriber);
    }

    /** Registration of the SDK's open activities. */
    interface ActivityRegistry {
        void register(Activity activity);

        void unregister(Activity activity);
    }

    AccountSettings getAccountSettings();

    ClientConfig getClientConfig();

    SwitchConfig getSwitchConfig();

    EventBus getEventBus();

    ActivityRegistry getActivityRegistry();

    boolean isLiteMode();

    boolean isPtidLocked();

    boolean isInternational();

    boolean isTaiwan();

    boolean isPendantEnabled();

    boolean useAlternatePlatform();

    String getMainBackgroundColor();

    String getDarkBackgroundColor();

    void sendPingback(String url);

    void openPage(Bundle bundle);

    /**
     * Shows the "logged out" dialog with the server's message; type 1 is a logout pushed by the
     * server.
     */
    void showLogoutDialog(Activity activity, String message, int type);

    // for PhoneSettingPwdUI: a register opened from the host's festival campaign (registerid 1)
    // finished; a host without such a campaign has nothing to do.
    default void onFestivalRegister(Activity activity) {
    }
}
