/*
 * Subclasses the Meizu push message receiver and tags it with the Flyme push type.
 */
package com.iqiyi.fmpush.receiver;

import com.iqiyi.pushservice.PushType;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

public class FmPushMessageReceiver extends MzPushMessageReceiver {
    /**
     * Static, so every receiver instance shares this one tag.
     */
    private static final PushType pushPlatform = PushType.FLYME_PUSH;
    private int pendingCount = 0;
    private int retryLimit = 1;
}
