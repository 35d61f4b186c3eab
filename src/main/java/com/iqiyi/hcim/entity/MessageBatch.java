/*
 * Parses one batch of synced messages. Counters and ids become longs, the message array is parsed
 * into MessageItems with the caller's protocol and sender, and the command array is parsed into
 * BusinessCommands. parseList maps an array of such batches in order. Fields whose keys are absent
 * or JSON null keep their defaults: 0 for numbers and null for lists and strings.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBatch {
    private List<MessageItem> messages;
    private long maxStoreId;
    private long num;
    private long cursor;
    private long uid;
    private long viewedId;
    private String businessType;

    private List<BusinessCommand> commands;

    public static MessageBatch parse(JSONObject json, String protocol, String sender) {
        MessageBatch item = new MessageBatch();

        // optLong coerces numeric strings, so "num":"5" gives 5, and a non-numeric value gives 0.
        if (!json.isNull("num")) {
            item.setNum(json.optLong("num"));
        }

        if (!json.isNull("max_store_id")) {
            item.setMaxStoreId(json.optLong("max_store_id"));
        }

        if (!json.isNull("viewedId")) {
            item.setViewedId(json.optLong("viewedId"));
        }

        if (!json.isNull("")) {
            item.setCursor(json.optLong(""));
        }

        if (!json.isNull("uid")) {
            item.setUid(json.optLong("uid"));
        }
        if (!json.isNull("businessType")) {
            item.setBusinessType(json.optString("businessType"));
        }

        if (!json.isNull("message")) {
            item.setMessages(
                    MessageItem.parseList(json.optJSONArray("message"), protocol, sender));
        }
        // Commands get a fixed protocol argument instead of the batch's protocol, so whether their
        // content is decoded does not depend on what the caller passed.
        if (!json.isNull("command")) {
            item.setCommands(
                    BusinessCommand.parseList(json.optJSONArray("command"), "", sender));
        }
        return item;
    }




    /**
     * Unlike the MessageItem and BusinessCommand lists, an empty array here yields null rather
     * than an empty list. Callers therefore see null for both missing and empty batches.
     */
    public static List<MessageBatch> parseList(JSONArray arrJson, String protocol, String sender) {
        if (arrJson == null || arrJson.length() == 0) {
            return null;
        }

        List<MessageBatch> list = new ArrayList<>();
        for (int i = 0; i < arrJson.length(); ++i) {
            list.add(parse(arrJson.optJSONObject(i), protocol, sender));
        }

        return list;
    }

    public MessageBatch setCursor(long cursor) {
        this.cursor = cursor;
        return this;
    }

    public MessageBatch setMessages(List<MessageItem> messages) {
        this.messages = messages;
        return this;
    }

    public MessageBatch setMaxStoreId(long maxStoreId) {
        this.maxStoreId = maxStoreId;
        return this;
    }

    public MessageBatch setNum(long num) {
        this.num = num;
        return this;
    }

    public MessageBatch setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public MessageBatch setViewedId(long viewedId) {
        this.viewedId = viewedId;
        return this;
    }

    public MessageBatch setBusinessType(String businessType) {
        this.businessType = businessType;
        return this;
    }

    public MessageBatch setCommands(List<BusinessCommand> commands) {
        this.commands = commands;
        return this;
    }
}
