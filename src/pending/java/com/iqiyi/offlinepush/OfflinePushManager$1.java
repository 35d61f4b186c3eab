package com.iqiyi.offlinepush;

import com.iqiyi.push.log.PushLog;
import com.iqiyi.pushservice.PushType;

import java.util.Iterator;
import java.util.List;

class OfflinePushManager$1 implements Runnable {
    int val$pushTypeCodes;
    List val$pushTypes;
    com.iqiyi.offlinepush.OfflinePushManager this$0;

    @Override
    public void run() {
        int type = OfflineRequest.negotiateChannel(this.this$0.host, this.this$0.deviceId, this.val$pushTypeCodes, this.this$0.config.getType(), this.this$0.config.getKey(), this.this$0.config.getValue(), this.this$0.config.getSecret());
        if (OfflinePushManager.access$8400(this.this$0, type).getValue() == PushType.ERROR_PUSH_TYPE.getValue()) {
            PushLog.debugTagged("KOfflineMsgPush", "[startOfflineMsgPush] Negotiate offline push channel failed.");
        } else {
            boolean matched = false;
            PushType negotiatedType = OfflinePushManager.access$8400(this.this$0, type);
            Iterator iterator = this.val$pushTypes.iterator();
            while (iterator.hasNext()) {
                PushType pushType = (PushType) iterator.next();
                if (pushType.getValue() == negotiatedType.getValue()) {
                    this.this$0.channel = pushType;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                PushLog.debugTagged("KOfflineMsgPush", "[startOfflineMsgPush] Negotiate channel is not supported.");
            }
            this.this$0.startPush();
        }
    }
}
