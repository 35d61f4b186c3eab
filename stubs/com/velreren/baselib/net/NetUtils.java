// Stand-in for the vendor network utils (com.velreren.baselib.net.NetUtils), not served by any registry.
package com.velreren.baselib.net;

import android.content.Context;

import org.velreren.android.network.util.NetworkUtils;

public class NetUtils {

    /** The current network type's name (WIFI, MOBILE_4G, OFF...). */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType2(context).name();
    }
}
