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

    // for PhoneAccountActivity: makes sure a dfp is stored, asking the fingerprint module (memory,
    // settings, file, then its server) when none is
    public static void init() {
        if (!PBUtils.isNullOrEmpty(getDfp())) {
            return;
        }
        android.content.Context context = PassportClient.getContext();
        if (context == null) {
            return;
        }
        com.velreren.fingerprint.FingerPrintManager.getInstance().getFingerPrint(context,
                new com.velreren.device.fingerprint.core.FingerPrintCallback<String>() {
                    @Override
                    public void onSuccess(String dfp) {
                        if (!PBUtils.isNullOrEmpty(dfp)) {
                            PreferenceUtils.saveString("DFP", dfp, SP_NAME);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
    }
}
