/*
 * Reorders a resolved address list for a host so that IPv4 or IPv6 addresses come first. The
 * choice depends on the IPv6 config, on whether the host is in the config's IPv6 domain set, on
 * whether the network is 4G, and on a host filter. The IPv6-first comparator and the network
 * monitor are created only when the config reports IPv6 enabled at construction, so a sorter built
 * while IPv6 is disabled keeps putting IPv4 first.
 */
package org.velreren.android.ipv6.config;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.velreren.android.network.util.Ipv6Utils;

public class AddressSorter {

    private AddressComparator   ipv6FirstSorter = null;
    private AddressComparator   ipv4FirstSorter = null;
    private Ipv6ConfigManager         config = null;
    private NetworkMonitor      monitor = null;
    private HostFilter          hostFilter = null;

    public AddressSorter(Context context, Ipv6ConfigManager config, HostFilter filter) {
        this.config = config;
        hostFilter = filter;
        ipv4FirstSorter = new AddressComparator(false);
        if (this.config.isIpv6Enabled()) {
            ipv6FirstSorter = new AddressComparator(true);
            monitor = NetworkMonitor.getInstance(context);
        }
    }

    public void sortAddresses(List<InetAddress> addresses, String host) {
        // The list is sorted in place. Collections.sort is stable, so addresses of one family keep
        // their resolved order: [v6a, v4a, v6b] sorted IPv4-first becomes [v4a, v6a, v6b].
        if (Ipv6Utils.containsIpv6(addresses)) {
            if (!config.isIpv6Enabled() || monitor == null || ipv6FirstSorter == null|| hostFilter == null) {
                Collections.sort(addresses, ipv4FirstSorter);
            } else {
                Set<String> domains = config.getIpv6Domains();
                if (domains == null || domains.isEmpty() || !domains.contains(host)) {
                    Collections.sort(addresses, ipv4FirstSorter);
                } else if (monitor.is4G() && hostFilter.isHostAllowed(host)) {
                    Collections.sort(addresses, ipv6FirstSorter);
                }
            }
        }

        Ipv6Utils.logAddresses(addresses, host, "IPv6AddressList");

    }

    static class AddressComparator implements Comparator {

        private boolean preferIpv6 = false;

        public AddressComparator(boolean preferIpv6) {
            this.preferIpv6 = preferIpv6;
        }


        @Override
        public int compare(Object o1, Object o2) {
            return compareAddresses((InetAddress)o1, (InetAddress)o2);
        }


        /**
         * Two addresses of the same family compare equal, so only the family boundary moves.
         */
        public int compareAddresses(InetAddress addr1, InetAddress addr2) {
            if (addr1 instanceof Inet4Address && (addr2 instanceof Inet6Address)) {
                return preferIpv6 ? 1 : -1;
            } else if (addr1 instanceof Inet6Address && (addr2 instanceof Inet4Address)) {
                return preferIpv6 ? -1: 1;
            }
            return 0;
        }
    }
}
