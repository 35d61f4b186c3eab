package com.iqiyi.push.constants;

public class PushConstants {
    /**
     * How a vendor delivered a message: as a pass-through (data) message or as a notification.
     */
    public enum MessageType {
        MESSAGE_TYPE_PASS_THROUGH,
        MESSAGE_TYPE_NOTIFICATION
    }
}
