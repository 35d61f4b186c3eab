/*
 * Parses one sync response. The protocol and receiver strings are read first, then the four
 * MessageBatch arrays and the flat messages array are each parsed with that protocol and with the
 * receiver as the sender argument. Group and private messages and commands end up in separate
 * lists. Each list is null when its key is absent, and the batch lists are also null when their
 * array is empty.
 */
package com.iqiyi.hcim.entity;

import java.util.List;

import org.json.JSONObject;

public class SyncPayload {

    private String protocol;
    private String dateTag;
    private String receiver;
    private List<MessageBatch> groupMessages;
    private List<MessageBatch> privateMessages;
    private List<MessageBatch> groupCommands;
    private List<MessageBatch> privateCommands;

    private List<MessageItem> messages;


    /**
     * Order matters: protocol and receiver must be read before the lists, because every list parse
     * calls getProtocol and getReceiver on this half-built item. Read later, both would be null,
     * and a null protocol never matches the value MessageItem compares against, so all content
     * would stay raw.
     */
    public static SyncPayload parse(JSONObject json) {
        SyncPayload item = new SyncPayload();

        if (!json.isNull("protocol")) {
            item.setProtocol(json.optString("protocol"));
        }

        if (!json.isNull("dateTag")) {
            item.setDateTag(json.optString("dateTag"));
        }

        if (!json.isNull("receiver")) {
            item.setReceiver(json.optString("receiver"));
        }

        if (!json.isNull("groupMessages")) {
            item.setGroupMessages(
                    MessageBatch.parseList(json.optJSONArray("groupMessages"),  item.getProtocol(), item.getReceiver()));


        }
        if (!json.isNull("privateMessages")) {
            item.setPrivateMessages(
                    MessageBatch.parseList(json.optJSONArray("privateMessages"),  item.getProtocol(), item.getReceiver()));
        }

        // Command batches also go through MessageBatch. Inside each batch, the protocol passed
        // here applies to its message array, while its command array uses MessageBatch's fixed
        // protocol argument.
        if (!json.isNull("groupCommands")) {
            item.setGroupCommands(MessageBatch.parseList(json.optJSONArray("groupCommands"),  item.getProtocol(), item.getReceiver()));
        }
        if (!json.isNull("privateCommands")) {
            item.setPrivateCommands(MessageBatch.parseList(json.optJSONArray("privateCommands"), item.getProtocol(), item.getReceiver()));
        }
        // The flat messages array uses MessageItem.parseList directly, so an empty array gives an
        // empty list here, not the null the batch lists return.
        if (!json.isNull("messages")) {
            item.setMessages(MessageItem.parseList(json.optJSONArray("messages"), item.getProtocol(), item.getReceiver()));
        }
        return item;
    }




    public String getProtocol() {
        return protocol;
    }

    public SyncPayload setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public String getDateTag() {
        return dateTag;
    }

    public SyncPayload setDateTag(String dateTag) {
        this.dateTag = dateTag;
        return this;
    }

    public String getReceiver() {
        return receiver;
    }

    public SyncPayload setReceiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    public SyncPayload setGroupMessages(List<MessageBatch> groupMessages) {
        this.groupMessages = groupMessages;
        return this;
    }


    public SyncPayload setPrivateMessages(List<MessageBatch> privateMessages) {
        this.privateMessages = privateMessages;
        return this;
    }


    public List<MessageItem> getMessages() {
        return messages;
    }
    public SyncPayload setMessages(List<MessageItem> messages) {
        this.messages = messages;
        return this;
    }

    public SyncPayload setGroupCommands(List<MessageBatch> groupCommands) {
        this.groupCommands = groupCommands;
        return this;
    }



    public SyncPayload setPrivateCommands(List<MessageBatch> privateCommands) {
        this.privateCommands = privateCommands;
        return this;
    }
}
