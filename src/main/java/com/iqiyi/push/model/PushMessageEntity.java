/*
 * Turns a push payload, given as JSON text or as a parsed object, into a message id, feature code,
 * timestamp and group. Both constructors go through parseJson. Parse errors are logged and
 * swallowed, so a bad payload leaves the defaults in place and never throws.
 */
package com.iqiyi.push.model;

import android.text.TextUtils;

import com.iqiyi.push.log.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageEntity {

    /**
     * These defaults are what callers get for empty, malformed or partial payloads: empty strings,
     * timestamp 0 and group -1.
     */
    private String messageId = "";
    private String featureCode  = "";
    private long timestamp = 0;
    private int group = -1;
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        // Uses the same short keys as the JSON payload, to make log lines easy to match against
        // raw messages.
        return " id = " + messageId
                + " fc = " + featureCode
                + " g = " + group
                + " t = " + timestamp;
    }

    public PushMessageEntity(String pushMessage) {
        parseString(pushMessage);
    }

    public PushMessageEntity(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseString(String pushMessage) {
        // Null or empty text skips parsing and keeps every default.
        if (TextUtils.isEmpty(pushMessage))
            return;
        try {
            JSONObject jsonObject = new JSONObject(pushMessage);
            parseJson(jsonObject);
        } catch (JSONException ex) {
            PushLog.debugTagged("PushMessageEntity", "parsePushMessage e = " + ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            PushLog.debugTagged("PushMessageEntity", "parsePushMessage e = " + ex);
            ex.printStackTrace();
        }
    }

    private void parseJson(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // Each key is read on its own with a fallback. For example, {"id":"a","g":3} gives
                // messageId "a", featureCode "", timestamp 0 and group 3.
                messageId = jsonObject.optString("id", "");
                featureCode = jsonObject.optString("fc", "");
                timestamp = jsonObject.optLong("t", 0L);
                group = jsonObject.optInt("g", -1);
                PushLog.debugTagged("PushMessageEntity", "parsePushMessage result = " + this.toString());
            }
        } catch (Exception ex) {
            PushLog.debugTagged("PushMessageEntity", "parsePushMessage e = " + ex);
            ex.printStackTrace();
        }
    }
}
