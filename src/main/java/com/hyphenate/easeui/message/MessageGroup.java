/*
 * Groups a list of MessageInfo entries under one title and one MessageType. setMessages stores the
 * list reference it is given, so later changes to that list show through getMessages.
 */
package com.hyphenate.easeui.message;

import java.util.List;

public class MessageGroup {

    private String title;

    private List<MessageInfo> messages;

    private MessageInfo.MessageType type;

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MessageInfo.MessageType getType() {
        return type;
    }

    public void setType(MessageInfo.MessageType type) {
        this.type = type;
    }
}
