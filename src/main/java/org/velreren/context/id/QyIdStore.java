package org.velreren.context.id;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreren.utils.common.StringUtils;

import java.util.UUID;

/**
 * The qiyi id (qyid) of this install: made once in the main process and kept in preferences;
 * other processes learn it through updateQiyiId.
 */
public class QyIdStore {
    private static volatile String qiyiId;

    public static synchronized String getQiyiId(Context context) {
        if (!StringUtils.isEmpty(qiyiId)) {
            return qiyiId;
        }
        SharedPreferences sp = context.getSharedPreferences("qy_ids", Context.MODE_PRIVATE);
        String id = sp.getString("qyid", "");
        if (StringUtils.isEmpty(id)) {
            id = StringUtils.md5(UUID.randomUUID().toString());
            sp.edit().putString("qyid", id).apply();
        }
        qiyiId = id;
        return id;
    }

    public static void updateQiyiId(String id) {
        qiyiId = id;
    }
}
