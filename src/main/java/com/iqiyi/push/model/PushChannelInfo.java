/*
 * Holds a push type together with its channel id, priority and two message handlers. Everything is
 * set once in the constructor, and only the two handlers can be read back through getters.
 */
package com.iqiyi.push.model;

import com.iqiyi.push.factory.MessageFactory;
import com.iqiyi.pushservice.PushType;

public class PushChannelInfo {
    private PushType pushType;
    private MessageFactory pushHandler;
    /**
     * Separate from pushHandler so a channel can parse messages differently. Huawei is the one
     * entry in the channel table that uses a different object here.
     */
    private MessageFactory messageHandler;
    private int channelId;
    private int priority;

    public PushChannelInfo(PushType pushType, int channelId, int priority,
                           MessageFactory pushHandler, MessageFactory messageHandler) {
        this.pushType = pushType;
        this.channelId = channelId;
        this.priority = priority;
        this.pushHandler = pushHandler;
        this.messageHandler = messageHandler;
    }

    public MessageFactory getPushHandler() {
        return pushHandler;
    }

    public MessageFactory getMessageHandler() {
        return messageHandler;
    }
}
