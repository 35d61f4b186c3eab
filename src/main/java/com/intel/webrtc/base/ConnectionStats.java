/*
 * Parses a snapshot of engine StatsReports once, in the constructor, into public fields. The raw
 * array and timestamp are kept as given. Each "ssrc" report becomes one typed track entry, chosen
 * by direction and media type. A "VideoBwe" report fills the bandwidth record. Two private helpers
 * flatten a report's name/value pairs into a map and read a named value as a whole number. Nothing
 * is recomputed later, so the object is a fixed snapshot even though its fields are mutable.
 */
package com.intel.webrtc.base;

import org.webrtc.StatsReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics of one peer connection at one moment, read from the engine's reports: one entry per
 * sent or received audio/video track ("ssrc" reports, "_send"/"_recv" ids) and the video
 * bandwidth estimate ("VideoBwe"). Values a report lacks stay 0.
 */
public class ConnectionStats {
    /**
     * Base of the four track kinds; callers tell them apart with instanceof.
     */
    public static class MediaTrackStats {
        public String trackId = "";
    }

    public static class AudioSenderMediaTrackStats extends MediaTrackStats {
        public long packetsSent;
        public long packetsLost;
    }

    public static class AudioReceiverMediaTrackStats extends MediaTrackStats {
        public long packetsReceived;
        public long packetsLost;
    }

    public static class VideoSenderMediaTrackStats extends MediaTrackStats {
        public long packetsSent;
        public long packetsLost;
        public long naksReceived;
        public long plisReceived;
        public long rtt;
        public long frameRateSent;
        public long frameWidthSent;
        public long frameHeightSent;
    }

    public static class VideoReceiverMediaTrackStats extends MediaTrackStats {
        public long packetsReceived;
        public long packetsLost;
        public long naksSent;
        public long plisSent;
        public long currentDelayMs;
        public long jitterBufferMs;
        public long frameWidthReceived;
        public long frameHeightReceived;
        public long frameRateReceived;
        public long frameRateOutput;
    }

    public static class VideoBandwidthStats {
        public long availableSendBandwidth;
        public long availableReceiveBandwidth;
        public long targetEncodeBitrate;
        public long actualEncodeBitrate;
        public long transmitBitrate;
        public long reTransmitBitrate;
    }

    public final long timestamp;
    public final StatsReport[] reports;
    public final List<MediaTrackStats> mediaTracksStatsList = new ArrayList<>();
    /**
     * Stays all zeros when no "VideoBwe" report arrives; if several arrive, the last one wins.
     */
    public final VideoBandwidthStats videoBandwidthStats = new VideoBandwidthStats();

    public ConnectionStats(long timestamp, StatsReport[] reports) {
        this.timestamp = timestamp;
        this.reports = reports;
        // A null array gives an empty track list and zero bandwidth, not an exception.
        if (reports == null) {
            return;
        }
        for (StatsReport r : reports) {
            Map<String, String> v = values(r);
            // Reports of any other type are skipped.
            if ("VideoBwe".equals(r.type)) {
                videoBandwidthStats.availableSendBandwidth = num(v, "googAvailableSendBandwidth");
                videoBandwidthStats.availableReceiveBandwidth = num(v, "googAvailableReceiveBandwidth");
                videoBandwidthStats.targetEncodeBitrate = num(v, "googTargetEncBitrate");
                videoBandwidthStats.actualEncodeBitrate = num(v, "googActualEncBitrate");
                videoBandwidthStats.transmitBitrate = num(v, "googTransmitBitrate");
                videoBandwidthStats.reTransmitBitrate = num(v, "googRetransmitBitrate");
            } else if ("ssrc".equals(r.type)) {
                // Direction comes only from the id suffix: any id not ending in "_send" counts as
                // received.
                boolean send = r.id.endsWith("_send");
                // A mediaType other than exactly "video", including a missing one, is treated as
                // audio.
                boolean video = "video".equals(v.get("mediaType"));
                MediaTrackStats track;
                // A report with id "x_recv" and mediaType "audio" fails both send tests and the
                // video test, so it becomes an AudioReceiverMediaTrackStats.
                if (send && video) {
                    VideoSenderMediaTrackStats s = new VideoSenderMediaTrackStats();
                    s.packetsSent = num(v, "packetsSent");
                    s.packetsLost = num(v, "packetsLost");
                    s.naksReceived = num(v, "googNacksReceived");
                    s.plisReceived = num(v, "googPlisReceived");
                    s.rtt = num(v, "googRtt");
                    s.frameRateSent = num(v, "googFrameRateSent");
                    s.frameWidthSent = num(v, "googFrameWidthSent");
                    s.frameHeightSent = num(v, "googFrameHeightSent");
                    track = s;
                } else if (send) {
                    AudioSenderMediaTrackStats s = new AudioSenderMediaTrackStats();
                    s.packetsSent = num(v, "packetsSent");
                    s.packetsLost = num(v, "packetsLost");
                    track = s;
                } else if (video) {
                    VideoReceiverMediaTrackStats s = new VideoReceiverMediaTrackStats();
                    s.packetsReceived = num(v, "packetsReceived");
                    s.packetsLost = num(v, "packetsLost");
                    s.naksSent = num(v, "googNacksSent");
                    s.plisSent = num(v, "googPlisSent");
                    s.currentDelayMs = num(v, "googCurrentDelayMs");
                    s.jitterBufferMs = num(v, "googJitterBufferMs");
                    s.frameWidthReceived = num(v, "googFrameWidthReceived");
                    s.frameHeightReceived = num(v, "googFrameHeightReceived");
                    s.frameRateReceived = num(v, "googFrameRateReceived");
                    s.frameRateOutput = num(v, "googFrameRateOutput");
                    track = s;
                } else {
                    AudioReceiverMediaTrackStats s = new AudioReceiverMediaTrackStats();
                    s.packetsReceived = num(v, "packetsReceived");
                    s.packetsLost = num(v, "packetsLost");
                    track = s;
                }
                // A missing googTrackId leaves the empty string rather than null.
                track.trackId = v.containsKey("googTrackId") ? v.get("googTrackId") : "";
                // Entries keep the order of the reports array.
                mediaTracksStatsList.add(track);
            }
        }
    }

    private static Map<String, String> values(StatsReport r) {
        // If a name repeats, the later value overwrites the earlier one.
        Map<String, String> m = new HashMap<>();
        if (r.values != null) {
            for (StatsReport.Value value : r.values) {
                m.put(value.name, value.value);
            }
        }
        return m;
    }

    /**
     * Parses as double and truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3, and
     * "NaN" casts to 0. A missing name or unparsable text also gives 0.
     */
    private static long num(Map<String, String> v, String name) {
        try {
            return v.containsKey(name) ? (long) Double.parseDouble(v.get(name)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
