package com.renvaza.quality;

import com.intel.webrtc.base.ConnectionStats;

import org.webrtc.StatsReport;

/**
 * Turns a call's periodic statistics into a quality degree for the listener: 0 good, 1 fair, 2 poor,
 * 3 bad, from the share of packets lost since the last sample (and, for video, the round-trip time).
 * Only the remote tracks set here are counted when track ids are known.
 */
public class QualityDegreeManager {

    public interface QualityDegreeListener {
        void onQualityDegreeReady(int degree);
    }

    private QualityDegreeListener listener;
    private String remoteAudioTrackId;
    private String remoteVideoTrackId;
    private long lastReceived;
    private long lastLost;
    private boolean stopped;

    public void setListener(QualityDegreeListener listener) {
        this.listener = listener;
    }

    public void setRemoteAudioTrackId(String trackId) {
        this.remoteAudioTrackId = trackId;
    }

    public void setRemoteVideoTrackId(String trackId) {
        this.remoteVideoTrackId = trackId;
    }

    public void updateStats(ConnectionStats stats, boolean audioOnly) {
        long received = 0;
        long lost = 0;
        long rtt = 0;
        if (stats != null) {
            for (ConnectionStats.MediaTrackStats track : stats.mediaTracksStatsList) {
                if (track instanceof ConnectionStats.AudioReceiverMediaTrackStats) {
                    received += ((ConnectionStats.AudioReceiverMediaTrackStats) track).packetsReceived;
                    lost += ((ConnectionStats.AudioReceiverMediaTrackStats) track).packetsLost;
                } else if (!audioOnly && track instanceof ConnectionStats.VideoReceiverMediaTrackStats) {
                    received += ((ConnectionStats.VideoReceiverMediaTrackStats) track).packetsReceived;
                    lost += ((ConnectionStats.VideoReceiverMediaTrackStats) track).packetsLost;
                } else if (!audioOnly && track instanceof ConnectionStats.VideoSenderMediaTrackStats) {
                    rtt = Math.max(rtt, ((ConnectionStats.VideoSenderMediaTrackStats) track).rtt);
                }
            }
        }
        publish(received, lost, rtt);
    }

    public void updateStats(StatsReport[] reports, boolean audioOnly) {
        long received = 0;
        long lost = 0;
        long rtt = 0;
        if (reports != null) {
            for (StatsReport report : reports) {
                if (!"ssrc".equals(report.type) || report.id.endsWith("_send")) {
                    continue;
                }
                String trackId = value(report, "googTrackId");
                boolean video = "video".equals(value(report, "mediaType"));
                if (video && audioOnly) {
                    continue;
                }
                String wanted = video ? remoteVideoTrackId : remoteAudioTrackId;
                if (wanted != null && trackId != null && !wanted.equals(trackId)) {
                    continue;
                }
                received += number(value(report, "packetsReceived"));
                lost += number(value(report, "packetsLost"));
                rtt = Math.max(rtt, number(value(report, "googRtt")));
            }
        }
        publish(received, lost, rtt);
    }

    public void analyze(StatsReport[] reports, boolean audioOnly) {
        updateStats(reports, audioOnly);
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
        listener = null;
        lastReceived = 0;
        lastLost = 0;
    }

    private void publish(long received, long lost, long rtt) {
        long newReceived = Math.max(0, received - lastReceived);
        long newLost = Math.max(0, lost - lastLost);
        lastReceived = received;
        lastLost = lost;
        long total = newReceived + newLost;
        double lossRate = total == 0 ? 0 : (double) newLost / total;
        int degree;
        if (lossRate < 0.02 && rtt < 300) {
            degree = 0;
        } else if (lossRate < 0.05 && rtt < 500) {
            degree = 1;
        } else if (lossRate < 0.15 && rtt < 1000) {
            degree = 2;
        } else {
            degree = 3;
        }
        QualityDegreeListener l = listener;
        if (!stopped && l != null) {
            l.onQualityDegreeReady(degree);
        }
    }

    private static String value(StatsReport report, String name) {
        if (report.values == null) {
            return null;
        }
        for (StatsReport.Value v : report.values) {
            if (name.equals(v.name)) {
                return v.value;
            }
        }
        return null;
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
