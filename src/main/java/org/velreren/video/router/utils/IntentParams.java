package org.velreren.video.router.utils;

import android.content.Intent;

/**
 * Reads intent extras without letting a bad parcel crash the caller.
 */
public class IntentParams {
    public static String getString(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getStringExtra(key);
        } catch (Exception e) {
            RouterLog.w("IntentParams", "getString failed, key=" + key + ", " + e);
            return null;
        }
    }
}
