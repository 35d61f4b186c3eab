package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the SDK's state broadcasts (com.iqiyi.hotchat.*) inside the app's own package.
 */
public class EventBroadcaster {
    public static void sendBroadcast(Context context, String action) {
        if (context == null) return;
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
