// Stand-in for the Huawei push agent SDK (not served by any registry): the app-side receiver base.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
