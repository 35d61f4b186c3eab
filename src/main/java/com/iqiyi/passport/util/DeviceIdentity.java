package com.iqiyi.passport.util;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.cache.PreferenceUtils;

/**
 * The device ids the passport requests carry: the host's device id and the device fingerprint
 * (dfp) last stored in the passport prefs file ("" until one is stored).
 */
public class DeviceIdentity {
    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    public static String getDeviceId() {
        return PassportClient.getSdkConfig().getDeviceId();
    }

    public static String getDfp() {
        return PreferenceUtils.getString("DFP", "", SP_NAME);
    }
}
