/*
 * Collects WebRTC StatsReport data for a one-to-one call and turns it into SIP, ICE and data
 * pingbacks. processStatsReports sends send and receive ssrc reports to the audio or video
 * MediaTrackStats by comparing googTrackId with the ids given to the setters. It also records
 * candidate types from the active candidate pair. setCallState must run before reportAll, because
 * each pingback decides whether to send from the invite, answer and connection flags it stores.
 */
package com.renvaza.pingback;

import android.content.Context;
import android.text.TextUtils;

import com.renvaza.api.RTCConfig;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.utils.PingBackUtils;
import com.renvaza.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsReport;

/**
 * 描述：点对点统计报告器
 **/
public class PeerStatsReporter {
    private String logTag = "VideoConf";
    private String pingBackTag = "PeerPingBack";
    /**
     * Chooses which SIP phase is reported: invite for the caller, answer for the callee.
     */
    private boolean isCaller;
    private boolean hasVideo;
    private Context context;

    // SIP invite/answer部分
    private boolean invited;
    private boolean answered;
    private boolean iceConnected;
    private boolean inviteSucceeded;
    private boolean answerSucceeded;

    // Ice部分
    private boolean callConnected;
    /**
     * Holds "mobile" or "wifi" after setCallState, and null before it.
     */
    private String networkType;
    private long iceConnectTime;
    private long callStartTime;

    private String clientType;
    private long callDuration;
    /**
     * Milliseconds; each pingback sends it divided by 1000.
     */
    private long timestamp;
    private String userId;
    private String networkDetail;
    private String sessionId;
    
    /**
     * audioStats always exists; videoStats is null when hasVideo is false, so video updates check
     * for null first.
     */
    private MediaTrackStats audioStats;
    private MediaTrackStats videoStats;

    /**
     * These start null, and TextUtils.equals treats two nulls as equal, so a report lacking
     * googTrackId matches an id that was never set, audio first.
     */
    private String localAudioTrackId;
    private String localVideoTrackId;
    private String remoteAudioTrackId;
    private String remoteVideoTrackId;

    /**
     * => 启动两类流的统计信息初始化
     * => 设置报告器参数
     */
    public PeerStatsReporter(Context context, boolean isCaller, boolean hasVideo) {
        this.context = context;
        this.isCaller = isCaller;
        this.hasVideo = hasVideo;

        // Track types "1" and "0" select opus and H264 as the default codec names in
        // MediaTrackStats.
        audioStats = new MediaTrackStats("1");
        videoStats = hasVideo ? new MediaTrackStats("0"): null;

        clientType = RTCConfig.getInstance().getClientType();
    }

    /**
     * => 转报告为Map方式
     */
    private Map<String, String> toStatsMap(final StatsReport report) {
        // Try to find any useful stats from the StatsReport.
        Map<String, String> map = new HashMap<String, String>();
        // A repeated stat name keeps its last value; absent names later read as null.
        for (StatsReport.Value value : report.values) {
            map.put(value.name, value.value);
        }
        return map;
    }

    /**
     * => 更新视频流的发送信息
     */
    private void updateVideoSendStats(final Map<String, String> statsMap) {
        if (videoStats == null) {
            return;
        }

        // The keys are the goog-prefixed WebRTC stat names; a missing key passes null, which
        // MediaTrackStats stores, or for rtt skips.
        videoStats.addSendSample(statsMap.get("bytesSent"),
                statsMap.get("packetsSent"),
                statsMap.get("packetsLost"),
                statsMap.get("googNacksReceived"),
                statsMap.get("googPlisReceived"),
                statsMap.get("googRtt"),
                statsMap.get("googCodecName"));
    }

    /**
     * => 上报sip状态
     */
    private void sendSipPingBack() {
        String resolution;
        String action;
        // sip部分只包含invite/answer过程相关的信息，如果没有invite/answer，则不上报
        if (isCaller) {
            if (!invited) {
                LogUtil.d(logTag, pingBackTag, "caller not do invite, needn't sip pingback.");
                return;
            }
            action = "invite";
            // Once invited is true, the resolution is -1 when the invite failed and 0 when it
            // succeeded.
            resolution = invited && !inviteSucceeded ? "-1" : "0";
        } else {
            if (!answered) {
                LogUtil.d(logTag, pingBackTag, "callee not do answer, needn't sip pingback.");
                return;
            }
            action = "answer";
            // Same rule for the callee: -1 for a failed answer, 0 for a successful one.
            resolution = answered && !answerSucceeded ? "-1" : "0";
        }
        // The millisecond timestamp is sent in whole seconds, for example 12345678 becomes
        // "12345", and SipPingBack stores it as the call time.
        SipPingBack sipPingBack = new SipPingBack(SdkUtils.getSdkOptions(context), networkType,
                resolution, action, clientType, userId,
                String.valueOf(timestamp / 1000), networkDetail);
        // Sending goes through the shared PingBackUtils instance.
        PingBackUtils.getInstance().doPingBack(sipPingBack);
    }

    /**
     * => 更新音频流的发送信息
     */
    private void updateAudioSendStats(final Map<String, String> statsMap) {
        // Audio sends have no NACK, PLI or rtt values here, so defaultValue "0" is passed; that
        // rtt still parses, so the audio rtt mean stays 0 while audioSampleCount grows.
        audioStats.addSendSample(statsMap.get("bytesSent"),
                statsMap.get("packetsSent"),
                statsMap.get("packetsLost"),
                MediaTrackStats.defaultValue,
                MediaTrackStats.defaultValue,
                MediaTrackStats.defaultValue,
                statsMap.get("googCodecName"));
    }

    /**
     * => 发送ice连接相关的数据
     */
    private void sendIcePingBack() {
        // 仅当sip接通时才发送ice相关数据，不管是invite成功接通，还是answer成功接通
        boolean sipConnected = isCaller ? (invited && inviteSucceeded) : (answered && answerSucceeded);
        if (!sipConnected) {
            LogUtil.d(logTag, pingBackTag, "sip call not connected, needn't ice pingback.");
            return;
        }

        // A call that connected over SIP but never connected overall is reported with -1 and
        // sessionTime "0".
        String resolution = callConnected ? "0" : "-1";
        // iceConnectTime is sent unchanged, in whatever unit setCallState received.
        String useTime = "" + iceConnectTime;
        String sessionTime = "0";
        if (callConnected) {
            // Elapsed whole seconds since callStartTime; a start 65500 ms ago gives 65.
            long callDuration = (System.currentTimeMillis() - callStartTime) / 1000;
            sessionTime = "" + callDuration;
        }

        IcePingBack icePingBack = new IcePingBack(SdkUtils.getSdkOptions(context),
                "peer", networkType,
                resolution, useTime,
                clientType, userId,
                "", String.valueOf(timestamp/1000),
                sessionTime, networkDetail, sessionId);
        PingBackUtils.getInstance().doPingBack(icePingBack);

        if ("-1".equals(resolution))
            return;
    }

    /**
     * => 更新视频流的接收信息
     */
    private void updateVideoRecvStats(final Map<String, String> statsMap) {
        if (videoStats == null) {
            return;
        }
        videoStats.addReceiveSample(statsMap.get("bytesReceived"),
                statsMap.get("packetsReceived"),
                statsMap.get("packetsLost"),
                statsMap.get("googNacksSent"),
                statsMap.get("googPlisSent"),
                statsMap.get("googFrameRateOutput"),
                statsMap.get("googCurrentDelayMs"),
                statsMap.get("googRenderDelayMs"),
                statsMap.get("googJitterBufferMs"),
                statsMap.get("googCodecName"));
    }

    /**
     * => 发送数据
     */
    private void sendDataPingBack() {
        // 点对点信息只在呼叫接通后才上报
        if (!callConnected) {
            LogUtil.d(logTag, pingBackTag, "call not connected, needn't data pingback.");
            return;
        }

        // Stored in the field and used by both data pingbacks, so audio and video report the same
        // duration.
        callDuration = (System.currentTimeMillis() - callStartTime) / 1000;

        // 无论音频还是视频都会被上报
        DataPingBack dataPingBack = new DataPingBack(SdkUtils.getSdkOptions(context),
                audioStats, "peer", networkType,
                callDuration, clientType, userId,
                String.valueOf(timestamp/1000), networkDetail);
        PingBackUtils.getInstance().doPingBack(dataPingBack);

        // 视频流信息
        if (hasVideo) {
            // hasVideo ensures videoStats is non-null here, since the constructor sets both
            // together.
            DataPingBack videoDataPingBack = new DataPingBack(SdkUtils.getSdkOptions(context),
                    videoStats, "peer", networkType,
                    callDuration, clientType, userId,
                    String.valueOf(timestamp/1000), networkDetail);
            PingBackUtils.getInstance().doPingBack(videoDataPingBack);
        }
    }

    /**
     * => 更新音频流的接收信息
     */
    private void updateAudioRecvStats(final Map<String, String> statsMap) {
        // Only the byte, packet, loss and codec fields are real for audio. The defaults parse as
        // 0, so the audio frame rate and delay means stay 0 while videoSampleCount still goes up.
        audioStats.addReceiveSample(statsMap.get("bytesReceived"),
                statsMap.get("packetsReceived"),
                statsMap.get("packetsLost"),
                MediaTrackStats.defaultValue, /** 其余不处理 */
                MediaTrackStats.defaultValue,
                MediaTrackStats.defaultValue,
                MediaTrackStats.defaultValue,
                MediaTrackStats.defaultValue,
                MediaTrackStats.defaultValue,
                statsMap.get("googCodecName"));
    }

    /**
     * => 更新当前活动连接的候选类型
     */
    private void updateCandidatePair(final Map<String, String> statsMap) {
        // The same pair types are written to both streams; a missing key stores null.
        String localCandidateType = statsMap.get("googLocalCandidateType");
        String remoteCandidateType = statsMap.get("googRemoteCandidateType");
        audioStats.setCandidateTypes(localCandidateType, remoteCandidateType);
        if (videoStats == null) {
            return;
        }
        videoStats.setCandidateTypes(localCandidateType, remoteCandidateType);
    }

    // 一次性上报所有的信息，包括SIP invite/answer数据、ice链路数据和点对点数据
    public void reportAll() {
        // SIP pingback
        sendSipPingBack();
        // ICE pingback
        sendIcePingBack();
        // 点对点信息
        sendDataPingBack();
    }

    /**
     *
     * @param remoteAudioTrackId Remote audio track id.
     */
    public void setRemoteAudioTrackId(String remoteAudioTrackId) {
        // Remote ids select receive reports; local ids select send reports.
        this.remoteAudioTrackId = remoteAudioTrackId;
    }

    /**
     * 设置通信状态信息
     */
    public void setCallState(boolean invited,
                             boolean answered,
                             boolean iceConnected,

                             boolean inviteSucceeded,
                             boolean answerSucceeded,
                             boolean connected,

                             int networkType,
                             long iceConnectTime,
                             long timestamp,

                             long callStartTime,
                             String userId,
                             String networkDetail,
                             String sessionId) {
        this.invited = invited;
        this.answered = answered;
        this.iceConnected = iceConnected;

        this.inviteSucceeded = inviteSucceeded;
        this.answerSucceeded = answerSucceeded;
        this.callConnected = connected;

        // Network type 2 maps to mobile; every other value maps to wifi.
        this.networkType = (networkType == 2 ? "mobile" : "wifi");
        this.iceConnectTime = iceConnectTime;
        this.callStartTime = callStartTime;

        this.timestamp = timestamp;
        this.userId = userId;
        this.networkDetail = networkDetail;
        this.sessionId = sessionId;
    }

    /**
     * Each report is matched by at most one branch: send ssrc, receive ssrc, or candidate pair.
     * Other types are skipped.
     */
    public void processStatsReports(StatsReport[] reports) {
        for (StatsReport report : reports) {
            // Audio/video sent data for call session.
            if (report.type.equals("ssrc")
                    && report.id.contains("ssrc")
                    && report.id.contains("send")) {
                Map<String, String> reportMap = toStatsMap(report);
                String trackId = reportMap.get("googTrackId");
                // Audio is checked before video, so if both ids are equal the report goes to
                // audio.
                if (TextUtils.equals(trackId, localAudioTrackId)) {
                    updateAudioSendStats(reportMap);
                } else if (TextUtils.equals(trackId, localVideoTrackId)) {
                    updateVideoSendStats(reportMap);
                }
            }

            // Audio/video recv data for call session.
            else if (report.type.equals("ssrc")
                    && report.id.contains("ssrc")
                    && report.id.contains("recv")) {
                Map<String, String> reportMap = toStatsMap(report);
                String trackId = reportMap.get("googTrackId");
                if (TextUtils.equals(trackId, remoteAudioTrackId)) {
                    updateAudioRecvStats(reportMap);
                } else if (TextUtils.equals(trackId, remoteVideoTrackId)) {
                    updateVideoRecvStats(reportMap);
                }
            }

            else if (report.type.equals("googCandidatePair")) {
                // Connection stats for call session.
                Map<String, String> reportMap = toStatsMap(report);
                String activeConnection = reportMap.get("googActiveConnection");
                // Only the active connection updates the candidate types; the last active pair in
                // the array wins.
                if (activeConnection != null && activeConnection.equals("true")) {
                    updateCandidatePair(reportMap);
                }
            }
        }
    }

    /**
     *
     * @param remoteVideoTrackId Remote video track id.
     */
    public void setRemoteVideoTrackId(String remoteVideoTrackId) {
        // Until this is set, remote video receive reports match only when their googTrackId is
        // also missing.
        this.remoteVideoTrackId = remoteVideoTrackId;
    }

    /**
     *
     * @param localAudioTrackId Local audio track id.
     */
    public void setLocalAudioTrackId(String localAudioTrackId) {
        this.localAudioTrackId = localAudioTrackId;
    }

    /**
     *
     * @param localVideoTrackId Local video track id.
     */
    public void setLocalVideoTrackId(String localVideoTrackId) {
        this.localVideoTrackId = localVideoTrackId;
    }

}
