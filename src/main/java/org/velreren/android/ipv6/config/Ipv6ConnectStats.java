/*
 * Keeps per-host counts of successful and failed IPv6 connections and answers whether a host's
 * failure rate is within a threshold. recordResult ignores non-IPv6 addresses and creates a host's
 * counters on first use. isAllowed lets through a host that has no record or fewer than three
 * attempts.
 */
package org.velreren.android.ipv6.config;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.velreren.android.network.util.Ipv6Utils;

public class Ipv6ConnectStats {

    private ConcurrentHashMap<String, HostStats> hostStats = new ConcurrentHashMap<>();
    private double      failRateThreshold = 0;

    public Ipv6ConnectStats(double failRateThreshold) {
        // A threshold outside 0..1 leaves it at 0, so any failure among three or more attempts
        // makes the host disallowed.
        if (failRateThreshold >= 0 && failRateThreshold <= 1) {
            this.failRateThreshold  = failRateThreshold;
        }
    }

    public boolean isAllowed(String host) {
        HostStats stats = hostStats.get(host);
        if (stats == null) return true;
        return stats.failRate() <= failRateThreshold;
    }

    public void recordResult(InetSocketAddress socketAddress, boolean success) {
        if (!Ipv6Utils.isIpv6Address(socketAddress)) return;

        // Stats are keyed by the host name of the socket address, so they apply only when
        // isAllowed is asked with that same string.
        String host = socketAddress.getHostName();
        HostStats stats = hostStats.get(host);
        if (stats == null) {
            stats = new HostStats(host);
            // putIfAbsent settles a race between two first records for one host: the loser drops
            // its new object and counts on the winner's.
            HostStats previous = hostStats.putIfAbsent(host, stats);
            if (previous != null) {
                stats = previous;
            }
        }
        if (success) {
            stats.recordSuccess();
        } else {
            stats.recordFailure();
        }
    }

    static class HostStats {
        AtomicLong successCount = new AtomicLong(0);
        AtomicLong failCount = new AtomicLong(0);

        String host = null;

        public HostStats(String host) {
            this.host = host;
        }

        public void recordSuccess() {
            successCount.incrementAndGet();
        }

        public void recordFailure() {
            failCount.incrementAndGet();
        }

        // 请求数少于 3 次时不计算失败率
        public float failRate() {
            float rate = 0;
            long sum = requestSum();
            if (sum == 0) {
                rate = 0.0F;
            } else if (sum < 3) {
                rate = 0.0F;
            } else {
                // For example, 2 successes and 1 failure give 1/3 = 0.333, which is above a
                // threshold of 0.3, so isAllowed returns false.
                rate = failCount.get() * 1.0F / sum;
                Logger.log("IPv6ConnectionStatistics", "Host: " + host + ", fail rate = " + rate
                    + ", fail time = " + failCount.get());
            }
            return rate;
        }

        public long requestSum() {
            long sum = successCount.get() + failCount.get();
            Logger.log("IPv6ConnectionStatistics", "Host: " + host + ", request sum = " + sum);
            return sum;
        }
    }
}
