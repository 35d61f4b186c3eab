/*
 * Reads the active network from ConnectivityManager and classifies it; a network that exists but
 * is not connected counts as none. GetNetType and getNetDetailType share that lookup, getNetDetail
 * turns the detail code into text, and getWifiExtraName builds a wifi identity string.
 */
package com.renvaza.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network state as the SDK reports it: GetNetType 0 none, 1 wifi, 2 mobile; the detailed type
 * tells 2G/3G/4G apart.
 */
public class NetTypeUtils {
    /**
     * Codes from getNetDetailType: NONE and WIFI equal GetNetType's 0 and 1, but here 2 means 2G,
     * not mobile.
     */
    public static final int NET_SUB_TYPE_NONE = 0;
    public static final int NET_SUB_TYPE_WIFI = 1;
    public static final int NET_SUB_TYPE_2G = 2;
    public static final int NET_SUB_TYPE_3G = 3;
    public static final int NET_SUB_TYPE_4G = 4;
    public static final int NET_SUB_TYPE_MOBILE = 5;

    /**
     * Returns null when the service is missing, no network is active or it is not connected, so
     * callers treat all three as no network.
     */
    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static int GetNetType(Context context) {
        NetworkInfo info = active(context);
        if (info == null) {
            return 0;
        }
        // Any connected non-wifi type, such as ethernet, returns 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static int getNetDetailType(Context context) {
        NetworkInfo info = active(context);
        if (info == null) {
            return NET_SUB_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_SUB_TYPE_WIFI;
        }
        // Unknown or newer subtypes, such as 5G, fall to default and give NET_SUB_TYPE_MOBILE (5).
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_SUB_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_SUB_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_SUB_TYPE_4G;
            default:
                return NET_SUB_TYPE_MOBILE;
        }
    }

    /** "none", "wifi", "2g", "3g", "4g" or "mobile". */
    public static String getNetDetail(Context context) {
        switch (getNetDetailType(context)) {
            case NET_SUB_TYPE_WIFI: return "wifi";
            case NET_SUB_TYPE_2G: return "2g";
            case NET_SUB_TYPE_3G: return "3g";
            case NET_SUB_TYPE_4G: return "4g";
            case NET_SUB_TYPE_MOBILE: return "mobile";
            default: return "none";
        }
    }

    /** The wifi's SSID and BSSID, so a change of wifi can be told apart; "" off wifi. */
    public static String getWifiExtraName(Context context) {
        if (getNetDetailType(context) != NET_SUB_TYPE_WIFI) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Joining with "|" gives one string that changes when either the network name or the
        // access point changes.
        return info == null ? "" : info.getSSID() + "|" + info.getBSSID();
    }

    /** Keeps the user's answer to "go on over mobile data?" (true: accept and don't ask again). */
    public static void savePermanentMobileDataInfo(Context context, boolean accept) {
        // Saved as int 1 or 0, not as a boolean, so it must be read back with getInt; getBoolean
        // on this key throws ClassCastException.
        PPPrefHelper.putInt(context, "permanentMobileDataAccepted", accept ? 1 : 0);
    }
}
