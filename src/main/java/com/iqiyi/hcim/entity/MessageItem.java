/*
 * Parses one message record from sync JSON. Depending on the protocol, its content is either
 * decoded into a BaseMessage through MessageDecoder, with the sender passed along, or kept as the
 * raw string. The remaining keys fill the numeric ids, counters and type. parseList applies parse
 * to each array entry and keeps their order.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.iqiyi.hcim.connector.MessageDecoder;

public class MessageItem {
    private String  content;
    private long uid;
    private long date;
    private long storeId;
    private String  type;
    private long status;
    private String messageId;
    private long total;
    private long sendTotal;
    private long readTotal;
    private BaseMessage message;   // may be null


    public static MessageItem parse(JSONObject json, String protocol, String sender) {
        MessageItem item = new MessageItem();

        if (!json.isNull("content")) {
            String content = json.optString("content");
            // For the one protocol value compared here, content goes only to message and the text
            // field stays null. For any other protocol only the raw content is kept and message
            // stays null. Whatever MessageDecoder returns is stored unchecked, unlike
            // BusinessCommand, which keeps only BaseCommand results.
            if ("".equals(protocol)) {
                item.setMessage(MessageDecoder.decode(content, sender));
            } else {
                item.setContent(content);
            }
        }

        if (!json.isNull("uid")) {
            item.setUid(json.optLong("uid"));
        }
        if (!json.isNull("type")) {
            item.setType(json.optString("type"));
        }
        // date is read with optLong, so a non-numeric value stores 0. The isNull guards skip only
        // absent keys and JSON null.
        if (!json.isNull("date")) {
            item.setDate(json.optLong("date"));
        }

        if (!json.isNull("storeId")) {
            item.setStoreId(json.optLong("storeId"));
        }

        if (!json.isNull("status")) {
            item.setStatus(json.optLong("status"));
        }
        // messageId is kept as a string, so a numeric id arrives in text form: 123 becomes "123".
        if (!json.isNull("messageId")) {
            item.setMessageId(json.optString("messageId"));
        }

        if (!json.isNull("total")) {
            item.setTotal(json.optLong("total"));
        }
        if (!json.isNull("sendTotal")) {
            item.setSendTotal(json.optLong("sendTotal"));
        }


        if (!json.isNull("readTotal")) {
            item.setReadTotal(json.optLong("readTotal"));
        }

        return item;
    }




    /**
     * A null array gives null and an empty array gives an empty list. Each entry is passed to
     * parse, so every entry must be a JSON object.
     */
    public static List<MessageItem> parseList(JSONArray arrJson, String protocol, String sender) {
        if (arrJson == null) {
            return null;
        }

        List<MessageItem> list = new ArrayList<>();
        for (int i = 0; i < arrJson.length(); ++i) {
            list.add(parse(arrJson.optJSONObject(i), protocol, sender));
        }

        return list;
    }


    public MessageItem setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public MessageItem setStatus(long status) {
        this.status = status;
        return this;
    }

    public MessageItem setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    public MessageItem setContent(String content) {
        this.content = content;
        return this;
    }

    public MessageItem setUid(long uid) {
        this.uid = uid;
        return this;
    }


    public MessageItem setType(String type) {
        this.type = type;
        return this;
    }

    public MessageItem setDate(long date) {
        this.date = date;
        return this;
    }

    public MessageItem setSendTotal(long sendTotal) {
        this.sendTotal = sendTotal;
        return this;
    }

    public MessageItem setReadTotal(long readTotal) {
        this.readTotal = readTotal;
        return this;
    }

    public MessageItem setTotal(long total) {
        this.total = total;
        return this;
    }

    public BaseMessage getMessage() {
        return message;
    }

    public void setMessage(BaseMessage message) {
        this.message = message;
    }
}
