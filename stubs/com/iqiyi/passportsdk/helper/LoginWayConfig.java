// Stand-in for the host's login-way switches (PassportCore.getInstance().getConfig()). The
// third-party sign-in SDKs it asks about (share plugin, Baidu, Xiaomi, QQ, Weibo, Facebook,
// interflow, carrier one-key) are not part of this build, so each answers not available; the
// passport's own QR login and primary-device check stay on.
package com.iqiyi.passportsdk.helper;

import android.content.Context;

public class LoginWayConfig {

    public boolean isPluginEnabled(Context context) {
        return false;
    }

    public boolean isInterflowEnabled() {
        return false;
    }

    public boolean isBaiduEnabled() {
        return false;
    }

    public boolean isXiaomiEnabled() {
        return false;
    }

    public boolean isOnekeyEnabled() {
        return false;
    }

    public boolean isQrLoginEnabled() {
        return true;
    }

    public boolean isPrimaryDeviceEnabled(Context context) {
        return true;
    }

    public boolean isWeiboSdkAvailable(Context context) {
        return false;
    }

    public boolean isQqSdkAvailable(Context context) {
        return false;
    }

    /** No Facebook SDK session exists to clear. */
    public void clearFacebookSession() {
    }

    // for SetPasswordUI: the user may skip setting a password after an SMS login.
    public boolean isSkipEnabled() {
        return true;
    }
}
