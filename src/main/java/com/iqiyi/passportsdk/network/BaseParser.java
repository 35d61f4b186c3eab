/*
 * Subclasses implement parse and read fields through the get helpers. The read…, …OrDefault and
 * getJsonObject methods are aliases that delegate unchanged, so any two spellings behave alike.
 * The string getters guard missing and JSON-null keys explicitly. The number and boolean getters
 * rely on org.json's opt methods, which coerce matching strings and otherwise fall back to the
 * default. addVipList builds on getString to refill a response's VIP list.
 */
package com.iqiyi.passportsdk.network;

import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the passport response parsers. The helpers read one field of a JSON object and never
 * throw: a null object, a missing key or a value of another type gives the default.
 */
public abstract class BaseParser {

    public abstract Object parse(JSONObject json);

    public String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public String getString(JSONObject json, String key, String defaultValue) {
        // optString alone would turn a JSON null into the text "null". These checks make
        // {"name":null} give the default instead.
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        // A number or boolean value comes back as its text, e.g. {"level":3} gives "3".
        return json.optString(key, defaultValue);
    }

    public String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    public int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public int getInt(JSONObject json, String key, int defaultValue) {
        // optInt truncates doubles and parses numeric strings: {"n":"7"} gives 7, {"n":2.9} gives
        // 2, and any other value gives defaultValue.
        return json == null || key == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public long getLong(JSONObject json, String key, long defaultValue) {
        return json == null || key == null ? defaultValue : json.optLong(key, defaultValue);
    }

    public boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        // optBoolean accepts a boolean or the strings "true" and "false" in any case; any other
        // value gives defaultValue.
        return json == null || key == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public JSONObject getJSONObject(JSONObject json, String key) {
        // A key holding a non-object value, e.g. an array, gives null just as a missing key does.
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public JSONArray getJSONArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    public String readString(JSONObject json, String key) {
        return getString(json, key);
    }

    public String readString(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    public int readInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    public int readIntOrDefault(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public boolean readBoolean(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(json, key, defaultValue);
    }

    public JSONObject readObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public JSONArray readArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    /**
     * Fills response.vipList from a vip_list array, one entry per object, with the same keys the
     * single vip info uses. A null array leaves the list as it is.
     */
    public void addVipList(JSONArray array, UserInfo.LoginResponse response) {
        if (array == null || response == null) {
            return;
        }
        // Clearing first means a later call replaces the list rather than appending to it.
        // response.vipList must already exist for clear to work.
        response.vipList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, so [{…}, 5, {…}] yields two beans.
            if (item == null) {
                continue;
            }
            UserInfo.VipListBean bean = new UserInfo.VipListBean();
            // Every missing or null field becomes "" through getString.
            bean.code = getString(item, "code");
            bean.msg = getString(item, "msg");
            bean.level = getString(item, "level");
            bean.status = getString(item, "status");
            bean.payType = getString(item, "pay_type");
            bean.name = getString(item, "name");
            bean.vType = getString(item, "v_type");
            bean.type = getString(item, "type");
            bean.deadline = getString(item, "deadline");
            bean.vipTag = getString(item, "vipTag");
            bean.autoRenew = getString(item, "autoRenew");
            bean.channel = getString(item, "channel");
            response.vipList.add(bean);
        }
    }
}
