/*
 * Keeps two ids per install in the "qy_ids" preferences file. Each is read from memory first, then
 * from preferences, and is made and stored only when both are empty.
 */
package org.velreren.context.id;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.utils.common.StringUtils;

import java.util.UUID;

/**
 * The second-generation qiyi id (qyidv2) and the aqyid, each made once and kept in preferences.
 */
public class QyIdV2Store {
    private static volatile String qiyiIdV2;
    private static volatile String aqyid;

    private static String load(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("qy_ids", Context.MODE_PRIVATE);
        String id = sp.getString(key, "");
        if (StringUtils.isEmpty(id)) {
            // The key is hashed together with a random UUID, so the two ids differ even when made
            // at the same moment. apply writes to disk in the background.
            id = StringUtils.md5(key + UUID.randomUUID()).toUpperCase();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    public static synchronized String getQiyiIdV2(Context context) {
        // Synchronized, so callers racing on first use share one load and one new id.
        if (StringUtils.isEmpty(qiyiIdV2)) {
            qiyiIdV2 = load(context, "qyidv2");
        }
        return qiyiIdV2;
    }

    public static synchronized String getAqyid(Context context) {
        if (StringUtils.isEmpty(aqyid)) {
            aqyid = load(context, "aqyid");
        }
        return aqyid;
    }

    /**
     * Changes only the in-memory value, not preferences; null or empty makes the next getQiyiIdV2
     * load again.
     */
    public static void updateQiyiIdV2(String id) {
        qiyiIdV2 = id;
    }
}
