// Stand-in for the in-house crash reporter's DeviceUtils (the SDK is not served): the device facts its reports carry.
package com.qualafen.crashreporter.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    /** The Android id, or "" when it cannot be read. */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** The device model. */
    public static String getUserAgent() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
