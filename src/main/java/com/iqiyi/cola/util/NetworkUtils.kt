/*
 * Classifies the active connection through the deprecated NetworkInfo API, first by transport type
 * and then, for mobile, by radio subtype grouped into generations.
 */
package com.iqiyi.cola.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {

    /**
     * The active connection: "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (another mobile kind),
     * "OTHER" (e.g. ethernet), or "NONE" when nothing is connected.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        // A missing or unexpected service gives "NONE" through the safe cast instead of throwing.
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "NONE"
        val info = manager.activeNetworkInfo
        // An active network that is not yet connected, such as one still connecting, also counts
        // as "NONE".
        if (info == null || !info.isConnected) {
            return "NONE"
        }
        // Types other than Wi-Fi and mobile, such as ethernet or Bluetooth, all end in "OTHER".
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            // Example: subtype NETWORK_TYPE_HSPAP gives "3G", while NETWORK_TYPE_UNKNOWN or any
            // subtype not listed falls through to "MOBILE".
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                else -> "MOBILE"
            }
            else -> "OTHER"
        }
    }
}
