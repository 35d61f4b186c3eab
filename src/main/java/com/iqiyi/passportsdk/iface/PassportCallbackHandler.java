package com.iqiyi.passportsdk.iface;

import android.support.v4.util.Pair;

import java.util.Map;

/**
 * Device and app identity the SDK puts on every passport request (PassportClient.getSdkConfig()).
 * The app supplies it: com.iqiyi.cola.passport.base.PassportDeviceInfo.
 */
public interface PassportCallbackHandler {
    String getDeviceId();

    String getQyidv2();

    String getSessionId();

    String getAppKey();

    String getAgentType();

    String getPtid();

    String getProductId();

    String getPlatformCode();

    String getSdkId();

    String getClientId();

    String getClientParam();

    String getSecretKey();

    String getAuthCookie();

    String getAppLm();

    String getLang();

    String getLanguage();

    String getDeviceName();

    String getRsaModulus();

    /**
     * Latitude and longitude as text; never null, either part may be "".
     */
    Pair<String, String> getLocation();

    Map<String, String> getExtraParams();

    String computeSign(String preSign);

    /**
     * A sign computed earlier for the same text, or "" when there is none.
     */
    String getCachedSign(String preSign);

    boolean isLogoutEnabled();

    boolean isEmailEnabled();
}
