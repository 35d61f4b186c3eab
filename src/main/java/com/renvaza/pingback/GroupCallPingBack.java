/*
 * Sends the pingbacks of one group call and keeps the state they share. Every step method ends in
 * send(), which records the network, call start, user and network detail of that step and emits an
 * "hyice" entry timed from a start moment to an end moment. updateStats keeps only the newest
 * uplink and downlink snapshots. The no-argument report() turns those snapshots into one
 * DataPingBack labelled with the values from the last send(), so a step should be sent first or
 * those labels stay at their initial values.
 */
package com.renvaza.pingback;

import android.content.Context;

import com.intel.webrtc.base.ConnectionStats;
import com.renvaza.api.RTCConfig;
import com.renvaza.utils.PingBackUtils;
import com.renvaza.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：多人通话的数据: the pingbacks of a group (MCU) call. Each step of the call (publish, subscribe, an
 * error with its code) goes out at once as an "hyice" pingback; the stream statistics gathered during the
 * call go out as "hydata_audio" when the call is left (flush / report()).
 **/
public class GroupCallPingBack {

    private final Context context;
    private final boolean audioOnly;
    private String roomId = "";
    /**
     * Set only by onJoinRoom; while it is 0, report() gives a duration of 0.
     */
    private long joinTimeMs;
    /**
     * Stays 0 until markSubscribeStart. After that, subscribe timing runs from here instead of
     * from callConnectingMs. Later marks overwrite it, and nothing sets it back to 0.
     */
    private long subscribeStartMs;
    /**
     * Each updateStats call replaces these snapshots and adds nothing to them; report() sets them
     * back to null.
     */
    private ConnectionStats lastUplink;
    private ConnectionStats lastDownlink;
    /**
     * Copied by every send() so report() can label the statistics without taking them as
     * arguments. Until the first send() they hold 0 and empty text.
     */
    private int lastNetwork;
    private long lastCallStartedMs;
    private String lastUserId = "";
    private String lastNetDetail = "";

    public GroupCallPingBack(Context context, boolean audioOnly) {
        this.context = context;
        this.audioOnly = audioOnly;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Unlike setRoomId, this also starts the clock that report() uses for the duration.
     */
    public void onJoinRoom(String roomId) {
        this.roomId = roomId;
        this.joinTimeMs = System.currentTimeMillis();
    }

    public void markSubscribeStart() {
        subscribeStartMs = System.currentTimeMillis();
    }

    public void startSubscribe() {
        markSubscribeStart();
    }

    public void updateStats(ConnectionStats uplink, ConnectionStats downlink) {
        lastUplink = uplink;
        lastDownlink = downlink;
    }

    /**
     * Only stores the snapshots; nothing is sent until report() or flush().
     */
    public void reportStats(ConnectionStats uplink, ConnectionStats downlink) {
        updateStats(uplink, downlink);
    }

    public void sendPublishSuccess(int network, long callStartedMs, long callConnectingMs, String userId,
                                   String netDetail) {
        // Timed from callConnectingMs to the moment this runs.
        send("publish", network, callStartedMs, callConnectingMs, System.currentTimeMillis(), userId, netDetail, "0");
    }

    public void sendSubscribeSuccess(int network, long callStartedMs, long callConnectingMs, long nowMs,
                                     String userId, String netDetail) {
        // With a mark at 1000 and nowMs at 1600, ut is 600. Without a mark, timing starts at
        // callConnectingMs.
        long from = subscribeStartMs > 0 ? subscribeStartMs : callConnectingMs;
        send("subscribe", network, callStartedMs, from, nowMs, userId, netDetail, "0");
    }

    public void sendCallError(int network, long callStartedMs, long callConnectingMs, String userId,
                              String netDetail, String errorCode) {
        // The error code goes out in the same slot that carries "0" for a success.
        send("error", network, callStartedMs, callConnectingMs, System.currentTimeMillis(), userId, netDetail, errorCode);
    }

    public void report(int network, long callStartedMs, long callConnectingMs, String userId, String netDetail,
                       String code) {
        send("call", network, callStartedMs, callConnectingMs, System.currentTimeMillis(), userId, netDetail, code);
    }

    public void report(int network, long callStartedMs, long callConnectingMs, String userId, String netDetail) {
        report(network, callStartedMs, callConnectingMs, userId, netDetail, "0");
    }

    /** The success of a subscription, at nowMs. */
    public void report(int network, long callStartedMs, long callConnectingMs, long nowMs, String userId,
                       String netDetail) {
        // Overload that takes nowMs; it reports a subscribe success, not a "call" step.
        sendSubscribeSuccess(network, callStartedMs, callConnectingMs, nowMs, userId, netDetail);
    }

    /** Sends the statistics gathered during the call, then forgets them. */
    public void report() {
        // No snapshot has arrived since the last report, so nothing is sent.
        if (lastUplink == null && lastDownlink == null) {
            return;
        }
        // Only audio sender and receiver tracks are read below, and the entry is built with track
        // type "1".
        MediaTrackStats stats = new MediaTrackStats("1");
        for (ConnectionStats stats2 : new ConnectionStats[]{lastUplink, lastDownlink}) {
            if (stats2 == null) {
                continue;
            }
            // When the lists hold more than one track of the same kind, the last one read wins,
            // including a downlink track over an uplink one.
            for (ConnectionStats.MediaTrackStats track : stats2.mediaTracksStatsList) {
                if (track instanceof ConnectionStats.AudioSenderMediaTrackStats) {
                    stats.packetsSent = String.valueOf(((ConnectionStats.AudioSenderMediaTrackStats) track).packetsSent);
                    stats.packetsLostSent = String.valueOf(((ConnectionStats.AudioSenderMediaTrackStats) track).packetsLost);
                } else if (track instanceof ConnectionStats.AudioReceiverMediaTrackStats) {
                    stats.packetsReceived = String.valueOf(((ConnectionStats.AudioReceiverMediaTrackStats) track).packetsReceived);
                    stats.packetsLostReceived = String.valueOf(((ConnectionStats.AudioReceiverMediaTrackStats) track).packetsLost);
                }
            }
        }
        // Whole seconds since onJoinRoom; a join 65,400 ms ago gives 65.
        long duration = joinTimeMs > 0 ? (System.currentTimeMillis() - joinTimeMs) / 1000 : 0;
        // The call start goes out in seconds, and the network, user and network detail come from
        // the last send().
        PingBackUtils.getInstance().doPingBack(new DataPingBack(SdkUtils.getSdkOptions(context), stats,
                audioOnly ? "group_audio" : "group", String.valueOf(lastNetwork), duration,
                RTCConfig.getInstance().getClientType(), lastUserId, String.valueOf(lastCallStartedMs / 1000),
                lastNetDetail));
        // Cleared so the same snapshots are not sent twice.
        lastUplink = null;
        lastDownlink = null;
    }

    public void flush() {
        report();
    }

    private void send(String action, int network, long callStartedMs, long fromMs, long toMs, String userId,
                      String netDetail, String code) {
        // Recorded before sending so a later report() can reuse them.
        lastNetwork = network;
        lastCallStartedMs = callStartedMs;
        lastUserId = userId;
        lastNetDetail = netDetail;
        // ut is toMs minus fromMs when fromMs is positive, else 0; 2000 to 2750 gives 750. The
        // code fills the resolution slot, the action fills the session-id slot, and the session
        // time is always "0".
        IcePingBack entity = new IcePingBack(SdkUtils.getSdkOptions(context), audioOnly ? "group_audio" : "group",
                String.valueOf(network), code, String.valueOf(fromMs > 0 ? toMs - fromMs : 0),
                RTCConfig.getInstance().getClientType(), userId, roomId, String.valueOf(callStartedMs / 1000),
                "0", netDetail, action);
        // Sent at once, unlike the statistics, which wait for report().
        PingBackUtils.getInstance().doPingBack(entity);
    }
}
