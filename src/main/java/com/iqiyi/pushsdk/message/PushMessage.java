package com.iqiyi.pushsdk.message;

/**
 * A clicked or IM push: the target page parsed from it, the channel (server code) and the raw text.
 */
public class PushMessage {
    private final String targetPage;
    private final String channel;
    private final String message;

    public PushMessage(String targetPage, String channel, String message) {
        this.targetPage = targetPage;
        this.channel = channel;
        this.message = message;
    }

    public String getTargetPage() {
        return targetPage;
    }

    public String getChannel() {
        return channel;
    }

    public String getMessage() {
        return message;
    }
}
