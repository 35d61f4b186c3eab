/*
 * Fills the shared stats holders from two ConnectionStats snapshots, one for sending and one for
 * receiving, and writes a record after each pair. Each media track is routed by its runtime class
 * to video or audio, send or receive, and its numeric counters are stored as decimal strings.
 * Bandwidth comes only from the send snapshot. Records use the extended layout with the secondary
 * send and receive columns.
 */
package com.renvaza.datalog;

import com.renvaza.common.log4j.LogUtil;
import com.intel.webrtc.base.ConnectionStats;

public class VideoDataLogger extends DataLogger
{
    public VideoDataLogger(LogHeader header, String dirName) {
        super(header, dirName);
        // Enables the secondary columns in writeRecord; this class does not write to the secondary
        // holders, so they keep what the base constructor created.
        hasExtendedStats = true;
    }


    private void updateAudioRecvStats(ConnectionStats.AudioReceiverMediaTrackStats recvStats) {
        // Long.toString gives the plain decimal form, for example 1500 becomes "1500".
        audioRecvStats.packetsLost = Long.toString(recvStats.packetsLost);
        audioRecvStats.packetsReceived = Long.toString(recvStats.packetsReceived);
    }

    private void updateAudioSendStats(ConnectionStats.AudioSenderMediaTrackStats sendStats) {
        audioSendStats.packetsLost = Long.toString(sendStats.packetsLost);
        audioSendStats.packetsSent = Long.toString(sendStats.packetsSent);
    }

    private void updateBandwidthStats(ConnectionStats.VideoBandwidthStats bandwidthStatsLocal) {
        // A null bandwidth block keeps the previous bandwidth values rather than clearing them.
        if (bandwidthStatsLocal == null) {
            LogUtil.d("VideoConf", "GroupDataLogger", "VideoBandwidthStats is null");
            return;
        }
        bandwidthStats.availableSendBandwidth = Long.toString(bandwidthStatsLocal.availableSendBandwidth);
        bandwidthStats.availableReceiveBandwidth = Long.toString(bandwidthStatsLocal.availableReceiveBandwidth);
        bandwidthStats.targetEncodeBitrate = Long.toString(bandwidthStatsLocal.targetEncodeBitrate);
        bandwidthStats.actualEncodeBitrate = Long.toString(bandwidthStatsLocal.actualEncodeBitrate);
        bandwidthStats.transmitBitrate = Long.toString(bandwidthStatsLocal.transmitBitrate);
        bandwidthStats.reTransmitBitrate = Long.toString(bandwidthStatsLocal.reTransmitBitrate);
    }

    private void updateVideoRecvStats(ConnectionStats.VideoReceiverMediaTrackStats recvStats) {
        videoRecvStats.packetsLost = Long.toString(recvStats.packetsLost);
        videoRecvStats.packetsReceived = Long.toString(recvStats.packetsReceived);
        videoRecvStats.naksSent = Long.toString(recvStats.naksSent);
        videoRecvStats.plisSent = Long.toString(recvStats.plisSent);
        videoRecvStats.currentDelayMs = Long.toString(recvStats.currentDelayMs);
        videoRecvStats.jitterBufferMs = Long.toString(recvStats.jitterBufferMs);
        videoRecvStats.frameWidthReceived = Long.toString(recvStats.frameWidthReceived);
        videoRecvStats.frameHeightReceived = Long.toString(recvStats.frameHeightReceived);
        videoRecvStats.frameRateReceived = Long.toString(recvStats.frameRateReceived);
        videoRecvStats.frameRateOutput = Long.toString(recvStats.frameRateOutput);
    }

    private void updateVideoSendStats(ConnectionStats.VideoSenderMediaTrackStats sendStats) {
        videoSendStats.packetsLost = Long.toString(sendStats.packetsLost);
        videoSendStats.packetsSent = Long.toString(sendStats.packetsSent);
        videoSendStats.naksReceived = Long.toString(sendStats.naksReceived);
        videoSendStats.plisReceived = Long.toString(sendStats.plisReceived);
        videoSendStats.rtt = Long.toString(sendStats.rtt);
        videoSendStats.frameRateSent = Long.toString(sendStats.frameRateSent);
        videoSendStats.frameWidthSent = Long.toString(sendStats.frameWidthSent);
        videoSendStats.frameHeightSent = Long.toString(sendStats.frameHeightSent);
    }

    /**
     * Either argument may be null; that side is then skipped and its columns keep earlier values,
     * but a record is still written.
     */
    public void updateStats(ConnectionStats sendReport, ConnectionStats recvReport) {
        if (sendReport != null) {
            // When several tracks of one kind are present, each overwrites the same holder, so the
            // last in list order wins.
            for (ConnectionStats.MediaTrackStats track : sendReport.mediaTracksStatsList) {
                if (track instanceof ConnectionStats.VideoSenderMediaTrackStats) {
                    ConnectionStats.VideoSenderMediaTrackStats sendStats = (ConnectionStats.VideoSenderMediaTrackStats) track;
                    updateVideoSendStats(sendStats);
                } else if (track instanceof ConnectionStats.AudioSenderMediaTrackStats) {
                    ConnectionStats.AudioSenderMediaTrackStats sendStats = (ConnectionStats.AudioSenderMediaTrackStats)track;
                    updateAudioSendStats(sendStats);
                }
            }
            // Bandwidth is read only here, so the receive snapshot's bandwidth block is never
            // used.
            ConnectionStats.VideoBandwidthStats bandwidthStatsLocal = sendReport.videoBandwidthStats;
            updateBandwidthStats(bandwidthStatsLocal);
        }
        if (recvReport != null) {
            for (ConnectionStats.MediaTrackStats track : recvReport.mediaTracksStatsList) {
                if (track instanceof ConnectionStats.VideoReceiverMediaTrackStats) {
                    ConnectionStats.VideoReceiverMediaTrackStats recvStats = (ConnectionStats.VideoReceiverMediaTrackStats)track;
                    updateVideoRecvStats(recvStats);
                } else if (track instanceof ConnectionStats.AudioReceiverMediaTrackStats) {
                    ConnectionStats.AudioReceiverMediaTrackStats recvStats = (ConnectionStats.AudioReceiverMediaTrackStats)track;
                    updateAudioRecvStats(recvStats);
                }
            }
        }
        // Written unconditionally, even when both snapshots are null.
        writeRecord();
    }

}
