/*
 * Reads and writes push settings in the shared preference file through SharedPrefs. Each call
 * checks first for a null context and invalid values. A rejected call returns without writing,
 * usually after a debug log, and getters fall back to an empty string, false or null. The message
 * id record used for duplicate filtering passes through MessageHasher.encode when it is saved but
 * is read back as stored. Most methods are synchronized on the class, so their reads and writes do
 * not interleave within one process; setPushType and getPushType are not synchronized.
 */
package com.iqiyi.push.prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.pushservice.PushType;
import com.iqiyi.push.sign.MessageHasher;
import com.iqiyi.push.log.PushLog;

public class PushPrefUtils {
    private static final String KEY_SAVED_MESSAGEID = "save_message_id";


    public static synchronized void setAppId(Context context, int appId) {
        // Zero is accepted as an app id; only negative values are rejected.
        if ((context == null) || (appId < 0)) {
            PushLog.debugTagged("QiyiPrefUtils", "setAppId error context = null appId = " + appId);
            return;
        }
        SharedPrefs.putInt(context, "appId", appId);
    }

    public static synchronized void setAppVer(Context context, String appVer) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "setAppVer error context = null");
            return;
        }
        if (TextUtils.isEmpty(appVer)) {
            PushLog.debugTagged("QiyiPrefUtils", "setAppVer error appVer = null");
            return;
        }

        SharedPrefs.putString(context, "appVer", appVer);
    }

    public static synchronized String getSaveMessageId(Context context) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "getSaveMessageId error context = null");
            return "";
        }

        // Returns the stored text as it is, so the value read back is what MessageHasher.encode
        // produced for the last save, not necessarily the text passed to setSaveMessageId.
        return SharedPrefs.getString(context, KEY_SAVED_MESSAGEID, "");
    }

    public static synchronized void setSaveMessageId(Context context, String messageId) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "setSaveMessageId error context = null");
            return;
        }

        SharedPrefs.putString(context, KEY_SAVED_MESSAGEID, MessageHasher.encode(messageId));
    }

    public static synchronized void setAllowPushService(Context context, boolean allow) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "setAllowQiyiPushService error context = null");
            return;
        }
        SharedPrefs.putBoolean(context, "allow_qiyi_push", allow);
    }

    public static synchronized void setPlatform(Context context, int platform) {
        // Unlike setAppId, this rejects zero, so the platform must be positive.
        if (context == null || platform <= 0) {
            PushLog.debugTagged("QiyiPrefUtils", "setPlatform error context = null platform = " + platform);
            return;
        }
        SharedPrefs.putInt(context, "platform", platform);
    }

    public static void setPushType(Context context, List<PushType> allSupportPushType) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "setPushType error context = null");
            return;
        }
        // A null or empty list leaves any previously stored types in place instead of clearing
        // them.
        if ((allSupportPushType == null) || (allSupportPushType.size() == 0)) {
            return;
        }

        JSONArray pushTypeArray = new JSONArray();
        for (PushType type : allSupportPushType) {
            // Each type is stored as its toString text, so the saved array holds strings.
            pushTypeArray.put(type.toString());
        }
        SharedPrefs.putString(context, "push_type", pushTypeArray.toString());
    }

    public static List<PushType> getPushType(Context context) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "getPushType error context = null");
            return null;
        }
        String pushTypes = SharedPrefs.getString(context, "push_type", "");
        if (TextUtils.isEmpty(pushTypes)) {
            // Returns null, not an empty list, when nothing has been stored.
            return null;
        }
        List<PushType> result = new ArrayList<>();

        try {
            JSONArray pushTypeArray = new JSONArray(pushTypes);
            for (int i = 0; i < pushTypeArray.length(); i++) {
                // Each string element must itself be JSON object text, because it is parsed into a
                // JSONObject before PushType.fromJson receives it.
                JSONObject pushTypeObject = new JSONObject(pushTypeArray.getString(i));
                result.add(PushType.fromJson(pushTypeObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static synchronized boolean getCustomDefinePermission(Context context) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "getCustomDefinePermission error context = null");
            return false;
        }
        // Defaults to false when the key was never written.
        return SharedPrefs.getBoolean(context, "kepler_custom_permission", false);
    }

    public static synchronized void setCustomDefinePermission(Context context, boolean hasPermission) {
        if (context == null) {
            PushLog.debugTagged("QiyiPrefUtils", "setCustomDefinePermission error context = null");
            return;
        }
        SharedPrefs.putBoolean(context, "kepler_custom_permission", hasPermission);
    }
}
