/*
 * Returns one token per install, kept in the private "device_token" preferences under "token". On
 * the first call a random UUID with its hyphens removed is written there; e.g. 36 characters
 * become 32 hex characters.
 */
package com.velreren.utils.common.token;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device token: made once per install and kept in the app's preferences.
 */
public class DeviceTokenUtils {
    /**
     * Synchronized so that two threads calling it first cannot each create and store a different
     * token.
     */
    public static synchronized String getDeviceToken(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("device_token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
