// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: builds the raw fingerprint
// from the device's build fields and ANDROID_ID, and records the matching device-info string.
package com.velreren.device.fingerprint.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.velreren.device.fingerprint.storage.FingerPrintStorage;
import com.velreren.device.fingerprint.util.FingerPrintCache;
import com.velreren.device.fingerprint.util.FingerPrintHasher;

public class FingerPrintGenerator {
    private final Context context;
    private boolean enabled;

    public FingerPrintGenerator(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The raw dfp: a hash of the device fields; off the main thread the device info is stored as well. */
    public String generate(boolean onMainThread) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
        }
        String dim = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + androidId;
        FingerPrintCache.setDim(dim);
        if (!onMainThread) {
            new FingerPrintStorage(context).saveDeviceInfo(dim);
        }
        return FingerPrintHasher.hash(dim + "|" + context.getPackageName());
    }
}
