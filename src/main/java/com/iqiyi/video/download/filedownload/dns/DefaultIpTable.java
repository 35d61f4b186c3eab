/*
 * Static fallback table that maps a carrier key to HttpDns server IPs, filled once by the static
 * initializer; HttpDnsManager uses it when no provider supplies a non-empty map.
 */
package com.iqiyi.video.download.filedownload.dns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * desc ：默认的运营商到HttpDns服务器IP的对应表
 * 
 */

public class DefaultIpTable  {

    public static HashMap<String, ArrayList<String>> prefIps = new HashMap<String, ArrayList<String>>();

    static {
        addPrefIp("", "");
        addPrefIp("", "");
        addPrefIp("", ""); 

        addPrefIp("", "");
        addPrefIp("", "");
        addPrefIp("", "");
    }

    /**
     * Appends to the key's list and creates the list on first use, so repeated keys accumulate and
     * duplicate IPs are kept.
     */
    public static void addPrefIp(String isp, String ip) {
        if (prefIps.containsKey(isp)) {
            prefIps.get(isp).add(ip);
        } else {
            ArrayList<String> ips = new ArrayList<String>();
            ips.add(ip);
            prefIps.put(isp, ips);
        }
    }

}
