/*
 * Connection categories that NetworkUtils.getNetworkType2 assigns to the current network.
 */
package org.velreren.android.ipv6.config;

public enum NetworkType {
    OFF, MOBILE_3G, MOBILE_2G, WIFI, OTHER, MOBILE_4G
}
