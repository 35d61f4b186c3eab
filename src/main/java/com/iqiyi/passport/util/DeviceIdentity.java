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

    /**
     * The device description the passport API takes as "envinfo": a JSON object of device id,
     * dfp, model, brand and Android version.
     */
    public static String getEnvInfo() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("device_id", getDeviceId());
            json.put("dfp", getDfp());
            json.put("model", android.os.Build.MODEL);
            json.put("brand", android.os.Build.BRAND);
            json.put("os_version", android.os.Build.VERSION.RELEASE);
        } catch (org.json.JSONException e) {
            return "";
        }
        return json.toString();
    }
}
