/*
 * Keeps a cloud-supplied iqid string, the time it was last fetched and a fetch interval in one
 * named preferences file, reading and writing each value through a replaceable PrefsStore backend.
 * Every method is static and uses the single shared store field, so calling setStore changes the
 * backend for all later reads and writes.
 */
package org.velreren.video.v2.params;

import android.content.Context;

import org.velreren.video.v2.prefs.PrefsStore;
import org.velreren.video.v2.prefs.SharedPrefsStore;

public class IqidStore {
    private static final String PREFS = "iqid_v2";
    private static final String KEY_IQID = "cloud_iqid";
    private static final String KEY_LAST_FETCH_TIME = "last_fetch_time";
    private static final String KEY_INTERVAL = "fetch_iqid_interval";

    /**
     * Starts as the SharedPreferences-backed implementation, so the accessors work before any
     * setStore call.
     */
    private static PrefsStore store = new SharedPrefsStore();

    /**
     * A null argument is ignored and the current backend is kept.
     */
    public static void setStore(PrefsStore store) {
        if (store != null) {
            IqidStore.store = store;
        }
    }

    public static String getIqid(Context context) {
        // Returns an empty string when no iqid has been saved.
        return store.getString(context, PREFS, KEY_IQID, "");
    }

    public static void setIqid(Context context, String iqid) {
        store.setString(context, PREFS, KEY_IQID, iqid);
    }

    public static long getLastFetchTime(Context context) {
        // Returns -1 when no fetch time has been stored yet.
        return store.getLong(context, PREFS, KEY_LAST_FETCH_TIME, -1L);
    }

    public static void setLastFetchTime(Context context, long timestamp) {
        store.setLong(context, PREFS, KEY_LAST_FETCH_TIME, timestamp);
    }

    public static int getFetchIqidInterval(Context context) {
        return store.getInt(context, PREFS, KEY_INTERVAL, 6);
    }

    public static void setFetchIqidInterval(Context context, int interval) {
        store.setInt(context, PREFS, KEY_INTERVAL, interval);
    }
}
