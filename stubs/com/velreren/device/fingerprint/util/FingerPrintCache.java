// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: the in-memory cache.
package com.velreren.device.fingerprint.util;

import android.content.Context;

import com.velreren.device.fingerprint.storage.FingerPrintStorage;

import org.json.JSONObject;

public class FingerPrintCache {
    private static volatile String dfp;
    private static volatile String dim;
    public static volatile JSONObject deviceInfo;

    public static String getDfp() {
        return dfp;
    }

    public static String getDim() {
        return dim;
    }

    public static void setDim(String value) {
        dim = value;
    }

    /** Keeps a non-empty dfp in memory and in settings. */
    public static void saveDfp(Context context, String value) {
        if (FingerPrintHasher.isEmpty(value)) {
            return;
        }
        dfp = value;
        if (context != null) {
            new FingerPrintStorage(context).saveDfp(value);
        }
    }

    static void clear() {
        dfp = null;
        dim = null;
        deviceInfo = null;
    }
}
