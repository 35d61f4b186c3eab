// Stand-in for the vendor DeviceId SDK's org.velreren.video.v2.ParamsProvider (SDK not served by any registry).
package org.velreren.video.v2;

import android.content.Context;

import java.util.Map;

/** Supplies the channel, the raw device id and the extra params the id service is sent. */
public interface ParamsProvider {
    String getChannel();

    String getDeviceId(Context context);

    Map<String, String> getParams(Context context);
}
