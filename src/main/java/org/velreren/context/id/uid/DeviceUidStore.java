/*
 * getDeviceUid returns "" until init has run with a non-null context; after that it returns the
 * stored or newly made uid.
 */
package org.velreren.context.id.uid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device uid: read from preferences by init, made there on first use.
 */
public class DeviceUidStore {
    private static volatile String deviceUid;

    public static boolean isInitialized() {
        return deviceUid != null;
    }

    public static synchronized void init(Context context) {
        // A repeated init does nothing. A null context leaves the uid unset, so a later init can
        // still fill it.
        if (deviceUid != null || context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("qy_ids", Context.MODE_PRIVATE);
        String uid = sp.getString("device_uid", "");
        if (uid.isEmpty()) {
            // A plain random UUID string, stored unhashed under "device_uid".
            uid = UUID.randomUUID().toString();
            sp.edit().putString("device_uid", uid).apply();
        }
        deviceUid = uid;
    }

    public static String getDeviceUid() {
        return deviceUid == null ? "" : deviceUid;
    }
}
