package com.intel.webrtc.base;

import org.webrtc.StatsReport;

/**
 * Statistics of one peer connection at one moment, as the engine's reports give them.
 */
public class ConnectionStats {
    public final long timestamp;
    public final StatsReport[] reports;

    public ConnectionStats(long timestamp, StatsReport[] reports) {
        this.timestamp = timestamp;
        this.reports = reports;
    }
}
