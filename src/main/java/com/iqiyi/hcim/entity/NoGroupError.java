/*
 * Models an error naming a message id and a group id, parsed from a JSON string with the keys
 * "messageid" and "gid".
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NoGroupError extends BaseError {

    private String messageId;
    private String gid;

    /**
     * Returns the error even when the JSON is malformed: the failure is logged and both fields
     * stay null, while a missing key yields an empty string through optString.
     */
    public static BaseError fromJson(String json) {
        NoGroupError error = new NoGroupError();
        try {
            JSONObject errorJo = new JSONObject(json);
            error.setMessageId(errorJo.optString("messageid"));
            error.setGid(errorJo.optString("gid"));
        } catch (JSONException e) {
            Logger.error("NoGroupError parse", e);
        }
        return error;
    }

    public NoGroupError setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public NoGroupError setGid(String gid) {
        this.gid = gid;
        return this;
    }

    @Override
    public String toString() {
        return "NoGroupError{" +
                "messageId='" + messageId + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }
}
