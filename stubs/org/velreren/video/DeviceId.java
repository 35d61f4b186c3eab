// Stand-in for the vendor DeviceId SDK's org.velreren.video.DeviceId (SDK not served by any registry).
// Ids are derived on the device: the base IQID is the MD5 of the provider's device id (a random
// UUID when that is empty), the IQID the MD5 of the base IQID and the channel, the RID a random
// UUID; all three are kept in SharedPreferences so they stay stable across process starts.
package org.velreren.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

import org.velreren.video.v2.ParamsProvider;

public final class DeviceId {
    private static final String PREFS = "device_id_sdk";
    private static volatile DeviceIdConfig config;

    private DeviceId() {
    }

    public static void init(DeviceIdConfig deviceIdConfig) {
        config = deviceIdConfig;
    }

    public static synchronized String getBaseIQID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("base_iqid", "");
        if (TextUtils.isEmpty(id)) {
            ParamsProvider provider = config != null ? config.paramsProvider : null;
            String raw = provider != null ? provider.getDeviceId(context) : null;
            if (TextUtils.isEmpty(raw)) {
                raw = UUID.randomUUID().toString();
            }
            id = md5(raw);
            sp.edit().putString("base_iqid", id).apply();
        }
        return id;
    }

    public static synchronized String getIQID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("iqid", "");
        if (TextUtils.isEmpty(id)) {
            ParamsProvider provider = config != null ? config.paramsProvider : null;
            String channel = provider != null ? provider.getChannel() : "";
            id = md5(getBaseIQID(context) + "|" + channel);
            sp.edit().putString("iqid", id).apply();
        }
        return id;
    }

    public static synchronized String getRID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("rid", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("rid", id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append("0123456789abcdef".charAt((b >> 4) & 0xf));
                sb.append("0123456789abcdef".charAt(b & 0xf));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
