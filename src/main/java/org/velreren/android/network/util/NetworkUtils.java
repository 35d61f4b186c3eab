/*
 * Finds a connected network and classifies it. getActiveNetworkInfo asks ConnectivityManager for
 * the active network; if that is missing or not connected, it scans all networks through
 * getConnectedNetworkInfo. getNetworkType2 turns the result into a NetworkType, using the
 * telephony network type for anything that is not Wi-Fi. Exceptions are printed and treated as no
 * network.
 */
package org.velreren.android.network.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.velreren.android.ipv6.config.NetworkType;

public class NetworkUtils {

    public static NetworkType getNetworkType2(Context ctx) {
        NetworkInfo ni = getActiveNetworkInfo(ctx);
        // No connected network was found at all, either active or from the scan.
        if (ni == null) {
            return NetworkType.OFF;
        }
        if (ConnectivityManager.TYPE_WIFI == ni.getType()) {
            return NetworkType.WIFI;
        }

        // Every non-Wi-Fi connection is classified by the telephony type. GPRS, EDGE and CDMA map
        // to 2G and LTE maps to 4G. Any other value, unknown included, falls through to 3G, so
        // OTHER is never returned here.
        TelephonyManager telephonyManager =
                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
        }
        return NetworkType.MOBILE_3G;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return null;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // The active network is used only while it is connected. Otherwise the scan picks the
            // first connected network.
            return  info != null && info.isConnected() ? info : getConnectedNetworkInfo(connectivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static NetworkInfo getConnectedNetworkInfo(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return null;
        }
        try {
            NetworkInfo netInfo = null;
            // Before Android M, the first connected entry in getAllNetworkInfo order wins.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo[] netInfos = connectivityManager.getAllNetworkInfo();
                if (netInfos != null && netInfos.length > 0) {
                    int i = netInfos.length;
                    for (int index = 0; index < i; ++index) {
                        NetworkInfo info = netInfos[index];
                        if (info != null && info.isConnected()) {
                            netInfo = info;
                            break;
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M on, VPN networks are skipped. The first remaining network that is
                // connected and has the internet capability wins.
                Network[] netWorks = connectivityManager.getAllNetworks();
                if (netWorks != null && netWorks.length > 0) {
                    int i = netWorks.length;
                    for (int count = 0; count < i; ++count) {
                        Network nt = netWorks[count];
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(nt);
                        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            NetworkInfo info = connectivityManager.getNetworkInfo(nt);
                            if (info != null && info.isConnected() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                netInfo = info;
                                break;
                            }
                        }
                    }
                }
            }
            // Null when no network qualifies.
            return netInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


}
