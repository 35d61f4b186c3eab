/*
 * Null-tolerant wrappers around the org.json opt getters. A null object or an empty name returns
 * the fallback, or null for objects and arrays, without touching the JSONObject.
 */
package org.velreren.android.network.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static int optInt(JSONObject obj, String name, int fallback) {
        if (obj != null && !TextUtils.isEmpty(name)) {
            // org.json also falls back when the key is absent or cannot be coerced, so "5" yields
            // 5 but "x" yields the fallback.
            return obj.optInt(name, fallback);
        }
        return fallback;
    }

    public static long optLong(JSONObject obj, String name, long fallback) {
        if (obj != null && !TextUtils.isEmpty(name)) {
            return obj.optLong(name, fallback);
        }
        return fallback;
    }

    public static double optDouble(JSONObject obj, String name, double fallback) {
        if (obj != null && !TextUtils.isEmpty(name)) {
            return obj.optDouble(name, fallback);
        }
        return fallback;
    }

    public static JSONObject optJsonObject(JSONObject obj, String name) {
        if (obj != null && !TextUtils.isEmpty(name)) {
            // A value that exists but is not an object also gives null here.
            return obj.optJSONObject(name);
        }
        return null;
    }

    public static JSONArray optJsonArray(JSONObject obj, String name) {
        if (obj != null && !TextUtils.isEmpty(name)) {
            return obj.optJSONArray(name);
        }
        return null;
    }
}
