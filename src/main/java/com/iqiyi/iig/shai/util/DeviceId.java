/*
 * Builds a device identifier from a hashed MAC address and the current time. generateId asks
 * getMacAddress for the address and falls back to a fixed placeholder when it is empty. It then
 * lowercases and MD5-hashes the address with Md5Util and joins the hash with a 13-digit
 * millisecond timestamp, giving arsdk_ plus hash, an underscore and the timestamp. Any exception
 * yields arsdk_ followed by the raw milliseconds instead.
 */
package com.iqiyi.iig.shai.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceId {

    public static String generateId(Context context) {
        try {
            String MAC_getMacAddress = getMacAddress(context);
            long time = System.currentTimeMillis();
            String timestampMS = String.valueOf(time);
            // The timestamp is forced to exactly 13 digits: longer strings are cut and shorter
            // ones are padded on the right with zeros, e.g. a 12-digit value gets one trailing 0.
            if (timestampMS == null) {
                timestampMS = "0000000000000";
            } else if (timestampMS.length() > 13) {
                timestampMS = timestampMS.substring(0, 13);
            } else if (timestampMS.length() < 13) {
                StringBuffer buffer = new StringBuffer(timestampMS);
                while (true) {
                    if (buffer.length() >= 13) {
                        break;
                    }
                    buffer.append("0");
                }
                timestampMS = buffer.toString();
            }
            if (TextUtils.isEmpty(MAC_getMacAddress)) {
                MAC_getMacAddress = "UU-00-00-00-00-00";
            }
            // Lowercasing makes the same address hash identically whichever case the source
            // returned.
            MAC_getMacAddress = MAC_getMacAddress.toLowerCase();
            return "arsdk_" + Md5Util.md5(MAC_getMacAddress) + "_" + timestampMS;
        } catch (Exception e) {
            return "arsdk_" + System.currentTimeMillis();
        }
    }

    /**
     * 获取设备的MAC地址
     * API 23及以上取wlan0网卡的硬件地址，以下从WifiManager获取
     */

    public static String getMacAddress(Context context) {
        String mac = "";
        // On API 23 and above every interface with a hardware address is formatted, but only the
        // one named wlan0 is kept; without wlan0, or after an exception, the result is empty.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    byte[] mac_addressbyte = nif.getHardwareAddress();
                    if (mac_addressbyte == null || mac_addressbyte.length == 0) {
                        continue;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : mac_addressbyte) {
                        // Each byte becomes two uppercase hex digits and a colon; the trailing
                        // colon is removed next.
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    String interfaceName = nif.getName();
                    if ("wlan0".equals(interfaceName)) {
                        mac = res1.toString();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mac;
        } else {
            // Below API 23 the address comes from the current Wi-Fi connection info and stays
            // empty when that info is null.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        }
        return mac;
    }

}
