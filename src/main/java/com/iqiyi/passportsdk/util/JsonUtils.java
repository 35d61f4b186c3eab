package com.iqiyi.passportsdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers for the passport SDK: a null object or array, a missing key or an index
 * out of range gives the default ("" for strings, 0 for numbers, null for objects and arrays).
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static int getInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int readInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return json == null || key == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        return getJSONObject(array, index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    /**
     * Puts the value under key; a null object or key is ignored.
     */
    public static void putJson(JSONObject json, String key, Object value) throws JSONException {
        if (json != null && key != null) {
            json.put(key, value);
        }
    }
}
