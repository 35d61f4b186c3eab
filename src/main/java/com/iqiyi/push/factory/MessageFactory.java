/*
 * Builds a PushMessageEntity from either a raw string or a parsed JSONObject by passing the input
 * unchanged to the matching constructor.
 */
package com.iqiyi.push.factory;

import org.json.JSONObject;

import com.iqiyi.push.model.PushMessageEntity;

public class MessageFactory {
    public PushMessageEntity createMessage(String data) {
        return new PushMessageEntity(data);
    }

    public PushMessageEntity createMessage(JSONObject data) {
        return new PushMessageEntity(data);
    }
}
