package com.iqiyi.push.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PushLogConfig {
    /**
     * Push logs are written for debuggable builds only.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        PushLog.setLogEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
