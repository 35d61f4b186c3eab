/*
 * Builds one stream-statistics pingback from a MediaTrackStats and the call's context. The
 * constructor picks the entity type from the track type, fills a fresh map of short keys, and
 * hands it to PingBackBase through setParams.
 */
package com.renvaza.pingback;

import com.renvaza.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：音视频流的数据: the send and receive figures of one audio ("hydata_audio") or video ("hydata_video")
 * track over a call.
 **/
public class DataPingBack extends PingBackBase {

    public DataPingBack(SdkUtils.SdkOptions options, MediaTrackStats stats, String callType, String network,
                        long callDuration, String clientType, String userId, String callTime,
                        String networkDetail) {
        // Only a trackType of exactly "1" picks audio; any other value, null included, picks
        // video, so "2" gives hydata_video.
        super("1".equals(stats.trackType) ? "hydata_audio" : "hydata_video");
        Map<String, String> params = new HashMap<>();
        params.put("p1", options.platform);
        params.put("u", userId);
        params.put("v", options.clientVersion);
        params.put("dev", options.devModel);
        params.put("sv", options.sdkVersion);
        params.put("dev_id", options.deviceId);
        params.put("ctype", clientType);
        params.put("type", callType);
        params.put("net", network);
        // The duration goes in as the caller gives it; GroupCallPingBack passes whole seconds.
        params.put("dur", String.valueOf(callDuration));
        params.put("ctime", callTime);
        params.put("net_d", networkDetail);
        // The byte and packet counts are already text in stats and are copied as they are.
        params.put("bs", stats.bytesSent);
        params.put("ps", stats.packetsSent);
        params.put("pls", stats.packetsLostSent);
        params.put("br", stats.bytesReceived);
        params.put("pr", stats.packetsReceived);
        params.put("plr", stats.packetsLostReceived);
        // rtt and frame rate are numeric in stats and are turned into text here.
        params.put("rtt", String.valueOf(stats.rtt));
        // The receive-side codec name is used only when no send codec is set, so a receive-only
        // track still reports a codec.
        params.put("codec", stats.sendCodecName != null ? stats.sendCodecName : stats.recvCodecName);
        params.put("fr", String.valueOf(stats.frameRate));
        setParams(params);
    }
}
