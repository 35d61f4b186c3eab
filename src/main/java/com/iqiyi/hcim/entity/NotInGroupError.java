/*
 * Models an error reporting a message id and a group id, read from the "messageid" and "gid" keys
 * of a JSON string; toString shows those two fields rather than the inherited message.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotInGroupError extends BaseError {

    private String messageId;
    private String gid;

    /**
     * Malformed JSON is logged and still yields an error with null fields; a well-formed object
     * that lacks a key gives "" for that field.
     */
    public static NotInGroupError fromJson(String json) {
        NotInGroupError error = new NotInGroupError();
        try {
            JSONObject errorJo = new JSONObject(json);
            error.setMessageId(errorJo.optString("messageid"));
            error.setGid(errorJo.optString("gid"));
        } catch (JSONException e) {
            Logger.error("NotInGroupError parse", e);
        }
        return error;
    }

    public NotInGroupError setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public NotInGroupError setGid(String gid) {
        this.gid = gid;
        return this;
    }

    @Override
    public String toString() {
        return "NotInGroupError{" +
                "messageId='" + messageId + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }
}
