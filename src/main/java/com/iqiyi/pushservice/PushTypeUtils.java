/*
 * A single-instance enum that routes push work to a callback supplied by the host. setCallback
 * stores the callback and caches its channel map. createMessage looks a channel up by the type's
 * value and hands the text to its pass-through or notification handler. startWork turns the
 * allow-push-service preference off and then asks the callback to start each requested channel.
 * setCallback must run before getChannel or createMessage, because channelMap is null until then.
 */
package com.iqiyi.pushservice;

import android.content.Context;

import com.iqiyi.push.model.PushChannelInfo;
import com.iqiyi.push.model.PushMessageEntity;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.constants.PushConstants.MessageType;
import com.iqiyi.push.prefs.PushPrefUtils;

import java.util.HashMap;
import java.util.List;

public enum PushTypeUtils {
    INSTANCE;

    private PushTypeCallback callback;

    /**
     * Static, so it is shared process-wide and replaced on every setCallback.
     */
    private static HashMap<Integer, PushChannelInfo> channelMap;

    public void setCallback(PushTypeCallback callback) {
        this.callback = callback;
        channelMap = callback.getChannelMap();
    }

    public PushMessageEntity createMessage(String message, PushType type, MessageType messageType) {
        PushChannelInfo info = getChannel(type);
        if (info != null) {
            if (messageType == MessageType.MESSAGE_TYPE_PASS_THROUGH) {
                return info.getPushHandler().createMessage(message);
            } else if (messageType == MessageType.MESSAGE_TYPE_NOTIFICATION) {
                return info.getMessageHandler().createMessage(message);
            }
        }
        // Fallback when no channel is registered for the type or the message type matches neither
        // branch.
        return new PushMessageEntity("");
    }

    /**
     * types : 多个渠道
     */
    public void startWork(Context context, List<PushType> types) {
        if (types == null || types.size() == 0 || this.callback == null) {
            PushLog.debugTagged("PushTypeUtils", "gStartWork error type empty");
            return;
        }
        PushPrefUtils.setAllowPushService(context, false);
        for (PushType type : types) {
            this.callback.startChannel(context, type);
        }
    }

    public interface PushTypeCallback {
        public HashMap<Integer, PushChannelInfo> getChannelMap();
        public void startChannel(Context context, PushType type);
    }

    public static PushChannelInfo getChannel(PushType type) {
        if (channelMap.containsKey(type.getValue())) {
            return channelMap.get(type.getValue());
        }
        return null;
    }
}
