/*
 * Static helpers that check addresses for IPv6 and log DNS results. The logging helper writes only
 * while Logger.enabled is set.
 */
package org.velreren.android.network.util;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.velreren.android.ipv6.config.Logger;

public class Ipv6Utils {

    public static boolean isIpv6Address(InetSocketAddress addr) {
        // A null socket address, or one with no resolved InetAddress, counts as not IPv6.
        return null != addr && null != addr.getAddress() && addr.getAddress() instanceof Inet6Address;
    }

    public static boolean containsIpv6(List<InetAddress> addrs) {
        // Stops at the first Inet6Address found. A null or empty list gives false.
        if (addrs != null && !addrs.isEmpty()) {
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet6Address) {
                    return true;
                }
            }
        }

        return false;
    }


    public static void logAddresses(List<InetAddress> dnsResult, String hostname, String logTag) {
        if (Logger.enabled && dnsResult != null && !dnsResult.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            sb.append("hostname = ").append(hostname).append(", ");

            for (InetAddress addr : dnsResult) {
                // Produces text such as "hostname = h, address = a1,address = a2,", with a comma
                // after every address.
                sb.append("address = ").append(addr).append(",");
            }

            Logger.log(logTag, sb.toString());
        }
    }
}
