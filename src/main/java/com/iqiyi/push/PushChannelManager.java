/*
 * Gives PushTypeUtils a channel table and starts the vendor SDK for a given type. The table is
 * filled once in a static block, keyed by each PushType's numeric value, and shared by all
 * instances. getChannelMap returns that same map object, so changes made through it are seen
 * everywhere.
 */
package com.iqiyi.push;

import android.content.Context;

import com.iqiyi.hwpush.manager.HwPushServiceManager;
import com.iqiyi.hwpush.parser.HwPushMessageParser;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.oppush.manager.OppoPushManager;
import com.iqiyi.push.factory.MessageFactory;
import com.iqiyi.push.log.PushLog;
import com.iqiyi.push.model.PushChannelInfo;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.iqiyi.vivopush.manager.VivoPushManager;

import java.util.HashMap;

public class PushChannelManager implements PushTypeUtils.PushTypeCallback {
    private static HashMap<Integer, PushChannelInfo> channels = new HashMap<>();

    static {
        // One MessageFactory serves as both handlers for every channel except Huawei, whose
        // message handler is an HwPushMessageParser. The constructor takes a MessageFactory there,
        // so that parser must be one.
        MessageFactory messageFactory = new MessageFactory();
        HwPushMessageParser hwPushParser = new HwPushMessageParser();
        // The two numbers are the channel id and then the priority. For example, Mi has id 4 and
        // priority 1, and Huawei has id 5 and priority 2.
        channels.put(PushType.MI_PUSH.getValue(), new PushChannelInfo(
                PushType.MI_PUSH, 4, 1, messageFactory, messageFactory));
        channels.put(PushType.HW_PUSH.getValue(), new PushChannelInfo(
                PushType.HW_PUSH, 5, 2, messageFactory, hwPushParser));
        channels.put(PushType.FLYME_PUSH.getValue(), new PushChannelInfo(
                PushType.FLYME_PUSH, 7, 7, messageFactory, messageFactory));
        channels.put(PushType.OP_PUSH.getValue(), new PushChannelInfo(
                PushType.OP_PUSH, 8, 9, messageFactory, messageFactory));
        channels.put(PushType.VIVO_PUSH.getValue(), new PushChannelInfo(
                PushType.VIVO_PUSH, 9, 11, messageFactory, messageFactory));
    }

    @Override
    public void startChannel(Context context, PushType pushType) {
        switch (pushType) {
            case MI_PUSH:
                MiPushServiceManager.startWork(context);
                break;
            case HW_PUSH:
                HwPushServiceManager.start(context);
                break;
            // Flyme starts nothing here, and KPush.initChannel does no Flyme setup either.
            case FLYME_PUSH:
                break;
            case OP_PUSH:
                OppoPushManager.startWork(context);
                break;
            case VIVO_PUSH:
                VivoPushManager.startWork(context);
                break;
            // Reached for any PushType constant without a case above. It only logs.
            default:
                PushLog.debugTagged("ChannelPushManager", "gStartWork error type = " + pushType);
                break;
        }
    }

    @Override
    public HashMap<Integer, PushChannelInfo> getChannelMap() {
        return channels;
    }
}
