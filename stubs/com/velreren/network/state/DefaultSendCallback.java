// Stand-in for the vendor network-state utils (com.velreren.network.state), not served by any registry.
package com.velreren.network.state;

import android.content.Context;

import org.velreren.android.ipv6.config.NetworkType;
import org.velreren.android.network.util.NetworkUtils;

public class DefaultSendCallback {

    /** The current network: WIFI, MOBILE_2G/3G/4G or OFF. */
    public static NetworkType getNetworkStatus(Context context) {
        return NetworkUtils.getNetworkType2(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkType type = getNetworkStatus(context);
        return type == NetworkType.MOBILE_2G || type == NetworkType.MOBILE_3G || type == NetworkType.MOBILE_4G;
    }
}
