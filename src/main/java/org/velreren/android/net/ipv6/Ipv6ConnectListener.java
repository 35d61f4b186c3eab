/*
 * Listens to OkHttp connection events and feeds each connect success and failure into per-host
 * IPv6 statistics, which it exposes as a HostFilter. Failures to IPv6 addresses, and the two
 * fallback events, go to the optional ErrorReporter with module "ipv6" and an event-specific tag.
 * Each of these events is also logged through Logger.
 */
package org.velreren.android.net.ipv6;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.velreren.android.ipv6.config.ErrorReporter;
import org.velreren.android.ipv6.config.HostFilter;
import org.velreren.android.ipv6.config.Ipv6ConnectStats;
import org.velreren.android.ipv6.config.Logger;
import org.velreren.android.network.util.Ipv6Utils;

public class Ipv6ConnectListener extends EventListener implements HostFilter {

    Ipv6ConnectStats        stats;
    ErrorReporter           errorReporter;

    /**
     * The threshold goes straight to Ipv6ConnectStats, where a value outside 0..1 becomes 0.
     */
    public Ipv6ConnectListener(double failRateThreshold, ErrorReporter errorReporter) {
        stats = new Ipv6ConnectStats(failRateThreshold);
        this.errorReporter = errorReporter;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
        // recordResult drops non-IPv6 addresses, so an IPv4 failure is neither counted nor
        // reported and only reaches the log.
        stats.recordResult(inetSocketAddress, false);
        String msg = "OkHttp failed to connect to " + inetSocketAddress.getAddress();
        if (errorReporter != null && Ipv6Utils.isIpv6Address(inetSocketAddress)) {
            errorReporter.report(msg, e, "ipv6", "IPV6_connectFailed");
        }
        Logger.log("OkHttpIPv6ConnectListener", msg);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {

    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // A finished connect counts as a success for the host, again only for IPv6 addresses.
        stats.recordResult(inetSocketAddress, true);
        Logger.log("OkHttpIPv6ConnectListener", "OkHttp success to connect to " + inetSocketAddress.getAddress());
    }

    // Event of an OkHttp build that reports IPv6-to-IPv4 fallbacks; stock OkHttp never calls it.
    public void connectV6FallbackV4(Call call, Inet6Address inet6Address, Inet4Address inet4Address, Exception e) {
        String msg = "OkHttp connect fallback from " + inet6Address + " to " + inet4Address;
        // Fallbacks are reported whenever a reporter exists, with no IPv6 check like the one on
        // connect failures.
        if (errorReporter != null) {
            errorReporter.report(msg, e, "ipv6", "IPV6_connectV6FallbackV4");
        }
        Logger.log("OkHttpIPv6ConnectListener", msg);
    }

    // Event of an OkHttp build that reports IPv6-to-IPv4 fallbacks; stock OkHttp never calls it.
    public void transferV6FallbackV4(Call call, Inet6Address inet6Address, Inet4Address inet4Address, Exception e) {
        String msg = "OkHttp transfer fallback from " + inet6Address + " to " + inet4Address;
        if (errorReporter != null) {
            errorReporter.report(msg, e, "ipv6", "IPV6_transferV6FallbackV4");
        }
        Logger.log("OkHttpIPv6ConnectListener", msg);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {

    }

    @Override
    public boolean isHostAllowed(String host) {
        // AddressSorter calls this through the HostFilter interface. A host with no IPv6 record
        // yet is allowed.
        return stats.isAllowed(host);
    }
}
