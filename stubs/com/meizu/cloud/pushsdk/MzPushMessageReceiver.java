// Stand-in for the Meizu (Flyme) push SDK (not served by any registry): the receiver base. The app's Flyme
// receiver overrides none of its callbacks, so this base only accepts the broadcast.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
