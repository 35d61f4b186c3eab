/*
 * Fills the shared stats holders from a batch of WebRTC StatsReport objects and writes one record
 * per batch. Send and receive ssrc reports go to video or audio by comparing their googTrackId
 * with the track ids given through the four setters. The report with id "bweforvideo" supplies
 * bandwidth figures. Track ids must be set before updateStats for matching to work. Stored values
 * persist between batches until a later report overwrites them.
 */
package com.renvaza.datalog;

import android.text.TextUtils;

import com.renvaza.common.log4j.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsReport;

public class PeerDataLogger extends DataLogger
{
    /**
     * Compared with TextUtils.equals, so while an id is still null it matches a report that
     * carries no googTrackId.
     */
    private String localVideoTrackId;
    private String localAudioTrackId;

    private String remoteVideoTrackId;
    private String remoteAudioTrackId;

    public PeerDataLogger(LogHeader header, String dirName) {
        super(header, dirName);
        // Secondary stats are left out, so records use the shorter column layout.
        hasExtendedStats = false;
    }

    // 将每个StatsReport的key-value放在一个hashmap里
    private Map<String, String> parseReport(StatsReport report) {
        // If a name repeats within one report, the later value wins.
        Map<String, String> reportMap = new HashMap<>();
        for (StatsReport.Value value : report.values)
        {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    // 发送视频质量统计数据
    private void fillVideoSendStats(Map<String, String> sendReportMap) {
        // Map.get stores null for any key the report lacks, replacing the earlier value.
        videoSendStats.packetsLost      = sendReportMap.get("packetsLost");
        videoSendStats.packetsSent      = sendReportMap.get("packetsSent");
        videoSendStats.naksReceived     = sendReportMap.get("googNacksReceived");
        videoSendStats.plisReceived     = sendReportMap.get("googPlisReceived");
        videoSendStats.rtt              = sendReportMap.get("googRtt");
        videoSendStats.frameRateSent    = sendReportMap.get("googFrameRateSent");
        videoSendStats.frameWidthSent   = sendReportMap.get("googFrameWidthSent");
        videoSendStats.frameHeightSent  = sendReportMap.get("googFrameHeightSent");
    }

    // 发送音频质量统计数据
    private void fillAudioSendStats(Map<String, String> sendReportMap) {
        // A missing key stores null, which AudioSendStats.toLine writes as the text "null".
        audioSendStats.packetsLost = sendReportMap.get("packetsLost");
        audioSendStats.packetsSent = sendReportMap.get("packetsSent");
    }

    // 接收音频质量统计数据
    private void fillAudioRecvStats(Map<String, String> recvReportMap) {
        audioRecvStats.packetsLost      = recvReportMap.get("packetsLost");
        audioRecvStats.packetsReceived  = recvReportMap.get("packetsReceived");
    }

    // 接收视频质量统计数据
    private void fillVideoRecvStats(Map<String, String> recvReportMap) {
        videoRecvStats.packetsLost          = recvReportMap.get("packetsLost");
        videoRecvStats.packetsReceived      = recvReportMap.get("packetsReceived");
        videoRecvStats.naksSent             = recvReportMap.get("googNacksSent");
        videoRecvStats.plisSent             = recvReportMap.get("googPlisSent");
        videoRecvStats.currentDelayMs       = recvReportMap.get("googCurrentDelayMs");
        videoRecvStats.jitterBufferMs       = recvReportMap.get("googJitterBufferMs");
        videoRecvStats.frameWidthReceived   = recvReportMap.get("googFrameWidthReceived");
        videoRecvStats.frameHeightReceived  = recvReportMap.get("googFrameHeightReceived");
        videoRecvStats.frameRateReceived    = recvReportMap.get("googFrameRateReceived");
        videoRecvStats.frameRateOutput      = recvReportMap.get("googFrameRateOutput");
    }

    // 码率统计数据
    private void fillBandwidthStats(Map<String, String> recvReportMap) {
        bandwidthStats.availableSendBandwidth       = recvReportMap.get("googAvailableSendBandwidth");
        bandwidthStats.availableReceiveBandwidth    = recvReportMap.get("googAvailableReceiveBandwidth");
        bandwidthStats.targetEncodeBitrate          = recvReportMap.get("googTargetEncBitrate");
        bandwidthStats.actualEncodeBitrate          = recvReportMap.get("googActualEncBitrate");
        bandwidthStats.transmitBitrate              = recvReportMap.get("googTransmitBitrate");
        bandwidthStats.reTransmitBitrate            = recvReportMap.get("googRetransmitBitrate");
    }

    public void updateStats(StatsReport[] reports)
    {
        for (StatsReport report : reports)
        {
            // 发送端质量统计
            if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send"))
            {
                Map<String, String> sendReportMap = parseReport(report);
                String googTrackId = sendReportMap.get("googTrackId");
                // Video is tested before audio, so if both local ids are equal the report always
                // goes to video.
                if (TextUtils.equals(googTrackId, localVideoTrackId))
                {
                    fillVideoSendStats(sendReportMap);
                }
                else if (TextUtils.equals(googTrackId, localAudioTrackId))
                {
                    fillAudioSendStats(sendReportMap);
                }
            }
            else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv"))
            {
                Map<String, String> recvReportMap = parseReport(report);
                String googTrackId = recvReportMap.get("googTrackId");
                if (TextUtils.equals(googTrackId, remoteVideoTrackId))
                {
                    fillVideoRecvStats(recvReportMap);
                }
                else if (TextUtils.equals(googTrackId, remoteAudioTrackId))
                {
                    fillAudioRecvStats(recvReportMap);
                }
            }
            else if (report.id.equals("bweforvideo"))
            {
                Map<String, String> statsReportMap = parseReport(report);
                fillBandwidthStats(statsReportMap);
            }

        }

        // Written once per batch even when no report matched; the record then repeats the previous
        // values.
        writeRecord();
    }


    /**
     * A new id only affects later batches; values already stored for the old track stay until
     * overwritten.
     */
    public void setRemoteVideoTrackId(String trackId)
    {
        remoteVideoTrackId = trackId;
        LogUtil.i("VideoConf", "PeerDataLogger", "setCurrentRemoteVideoTrackId: " + trackId);
    }

    public void setRemoteAudioTrackId(String trackId)
    {
        remoteAudioTrackId = trackId;
        LogUtil.i("VideoConf", "PeerDataLogger", "setCurrentRemoteAudioTrackId: " + trackId);
    }

    public void setLocalVideoTrackId(String trackId)
    {
        localVideoTrackId = trackId;
        LogUtil.i("VideoConf", "PeerDataLogger", "setCurrentLocalVideoTrackId: " + trackId);
    }

    public void setLocalAudioTrackId(String trackId)
    {
        localAudioTrackId = trackId;
        LogUtil.i("VideoConf", "PeerDataLogger", "setCurrentLocalAudioTrackId: " + trackId);
    }

}
