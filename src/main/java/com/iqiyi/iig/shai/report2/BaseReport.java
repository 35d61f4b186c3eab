/*
 * Common fields of every report and their serialization to a flat JSONObject with short string
 * keys. Subclasses call super.toJson and then add their own keys. putSafe turns null or empty
 * values into empty strings and swallows JSON errors, so these puts never throw out of toJson.
 */
package com.iqiyi.iig.shai.report2;

import android.text.TextUtils;

import com.iqiyi.iig.shai.util.SdkInfo;

import java.util.Iterator;

import org.json.JSONObject;

public class BaseReport {

    public String deviceFingerprint;//dfp 设备指纹
    public String timestamp;//时间戳
    public String device;
    public String os;//操作系统
    public String resolution;//分辨率
    public String model;//设备型号
    public String userId;//用户id
    public String type;//类型
    public String version;//客户端版本
    public String runNo;//运行编号
    public String startTime;

    public String protocolVersion = "8_81_810";

    /**
     * Copied from SdkInfo.VERSION when each report is constructed.
     */
    public String sdkVersion = SdkInfo.VERSION;

    public JSONObject extras;//额外值

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        putSafe(obj, "p1", protocolVersion);
        putSafe(obj, "de", device);
        putSafe(obj, "os", os);
        putSafe(obj, "pu", sdkVersion);
        putSafe(obj, "stime", startTime);
        putSafe(obj, "dfp", deviceFingerprint);
        putSafe(obj, "re", resolution);
        putSafe(obj, "t", type);
        putSafe(obj, "u", userId);
        putSafe(obj, "v", version);
        putSafe(obj, "tm", timestamp);
        putSafe(obj, "model", model);
        putSafe(obj, "rn", runNo);
        // Extra entries are written after the fixed keys, so an extra named like a fixed key, such
        // as os, replaces its value; every extra is read back as a string through optString.
        if (extras != null) {
            Iterator<String> iterator = extras.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                putSafe(obj, key, extras.optString(key, ""));
            }
        }
        return obj;
    }

    /**
     * Skips a null object or an empty key, stores a missing value as an empty string rather than
     * omitting the key, and returns the same object.
     */
    public JSONObject putSafe(JSONObject joposn, String key, String value) {
        try {
            if (null != joposn && !TextUtils.isEmpty(key)) {
                boolean isValueEmpty = TextUtils.isEmpty(value);
                if (isValueEmpty == true) {
                    value = "";
                }
                joposn.put(key, value);
            }
        } catch (Exception e) {

        }
        return joposn;
    }
}
