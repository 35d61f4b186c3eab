// Stand-in for the host's login-way switches (PassportCore.getInstance().getConfig()). The
// third-party sign-in SDKs it asks about (share plugin, Baidu, Xiaomi, Weibo, Facebook,
// interflow, carrier one-key) are not part of this build, so each answers not available; the QQ
// SDK is there (its stand-in, stubs/com/tencent), and the passport's own QR login and
// primary-device check stay on.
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
        return true;
    }

    /** No Facebook SDK session exists to clear. */
    public void clearFacebookSession() {
    }

    // ---- the host's page settings and the rest of its login-way switches ----

    /** The app has no help page of its own for the login pages. */
    public boolean isHelpEnabled() {
        return false;
    }

    /** Nor a feedback page. */
    public boolean isFeedbackEnabled() {
        return false;
    }

    /** The region the app serves, as the host settings say. */
    public boolean isTaiwan() {
        return com.iqiyi.passport.api.PassportClient.getSdkSettings().isTaiwan();
    }

    /** The logo on the login pages is the app's icon. */
    public android.graphics.drawable.Drawable getLogoDrawable() {
        Context context = com.iqiyi.passport.api.PassportClient.getContext();
        return context == null ? null : context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /** The colour of the protocol links, from the host's theme. */
    public String getProtocolColor() {
        return com.iqiyi.passport.api.PassportClient.getSdkNetwork().getProtocolColor();
    }

    /** The switches of the profile import entries. */
    public LoginWayConfig getSettings() {
        return this;
    }

    public boolean isQqEnabled(Context context) {
        return isQqSdkAvailable(context);
    }

    /** WeChat import is offered; the caller still checks that WeChat is installed. */
    public boolean isWxEnabled() {
        return true;
    }

    public boolean isSmsLoginAllowed() {
        return true;
    }

    public boolean isPhoneLoginAllowed() {
        return true;
    }

    public boolean isSecondaryLoginAllowed() {
        return true;
    }

    public boolean isQqSdkSupported(Context context) {
        return isQqSdkAvailable(context);
    }

    public boolean isWbSdkSupported(Context context) {
        return isWeiboSdkAvailable(context);
    }

    public boolean isIqiyiLoginEnabled() {
        return isInterflowEnabled();
    }

    public boolean isBaiduLoginEnabled() {
        return isBaiduEnabled();
    }

    // ---- the profile pages' switches and the third-party modules' answers ----

    /** Setting a password after an SMS registration may be skipped. */
    public boolean isSkipEnabled() {
        return true;
    }

    public boolean isAvatarEnabled() {
        return true;
    }

    public boolean isNicknameEnabled() {
        return true;
    }

    public boolean isGenderEnabled() {
        return true;
    }

    public boolean isBirthdayEnabled() {
        return true;
    }

    public boolean isSignEnabled() {
        return true;
    }

    public LoginWayConfig getSnsModule() {
        return this;
    }

    public LoginWayConfig getThirdPartyConfig() {
        return this;
    }

    public boolean isQqLoginEnabled() {
        return false;
    }

    public boolean isQqInstalled(Context context) {
        return isQqSdkAvailable(context);
    }

    public boolean isQqAvailable(Context context) {
        return isQqSdkAvailable(context);
    }

    public boolean isWeixinAvailable() {
        return isWxEnabled();
    }
}
