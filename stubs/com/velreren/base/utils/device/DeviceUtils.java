// Stand-in for the vendor device utils (com.velreren.base.utils.device.DeviceUtils), not served by any registry.
package com.velreren.base.utils.device;

import android.content.Context;

import org.velreren.context.QyContext;

public class DeviceUtils {

    /** The system's HTTP user agent. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    /** The device's qyid. */
    public static String getQiyiId(Context context) {
        return QyContext.getQiyiId(context);
    }
}
