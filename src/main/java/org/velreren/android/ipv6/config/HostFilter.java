/*
 * Decides per host name whether a host is allowed. AddressSorter checks it before putting IPv6
 * first.
 */
package org.velreren.android.ipv6.config;

public interface HostFilter {
    boolean isHostAllowed(String host);
}
