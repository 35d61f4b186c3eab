package com.intel.webrtc.base;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The base of a conference peer-connection channel: one PeerConnection with the registered ICE
 * servers, the offer constraints, candidates queued until the remote description is set, and the
 * engine's callbacks, which subclasses handle. SDP callbacks reach the subclass as
 * onCreateSuccess / onSetSuccess / onCreateFailure() / onSetFailure().
 */
public abstract class MixedStream implements PeerConnection.Observer, DataChannel.Observer,
        NetworkMonitorAutoDetect.Observer {
    private static final String TAG = "WooGeen-PeerConnectionChannel";
    private static final List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    protected static MediaCodec.VideoCodec preferredVideoCodec = MediaCodec.VideoCodec.VP8;
    protected static MediaCodec.AudioCodec preferredAudioCodec = MediaCodec.AudioCodec.OPUS;

    protected PeerConnection peerConnection;
    protected MediaConstraints sdpConstraints = new MediaConstraints();
    protected final LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<>();
    protected final LinkedList<IceCandidate> queuedLocalCandidates = new LinkedList<>();
    protected boolean audioEnabled = true;
    protected boolean videoEnabled = true;
    /** Whether the stream's audio / video starts muted. */
    protected boolean audioMuted = false;
    protected boolean videoMuted = false;
    private MediaStream addedStream;

    protected final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            MixedStream.this.onCreateSuccess(sdp);
        }

        @Override
        public void onSetSuccess() {
            MixedStream.this.onSetSuccess();
        }

        @Override
        public void onCreateFailure(String error) {
            Logger.warning(TAG, "create SDP failed: " + error);
            MixedStream.this.onCreateFailure();
        }

        @Override
        public void onSetFailure(String error) {
            Logger.warning(TAG, "set SDP failed: " + error);
            MixedStream.this.onSetFailure();
        }
    };

    protected MixedStream() {
        peerConnection = ClientContext.getPeerConnectionFactory().createPeerConnection(
                new ArrayList<>(iceServers), new MediaConstraints(), this);
    }

    public static void setPreferredVideoCodec(MediaCodec.VideoCodec codec) {
        if (codec != null) {
            preferredVideoCodec = codec;
        }
    }

    public static void setPreferredAudioCodec(MediaCodec.AudioCodec codec) {
        if (codec != null) {
            preferredAudioCodec = codec;
        }
    }

    /** ICE servers every channel made from now on uses. */
    public static synchronized void registerIceServer(PeerConnection.IceServer server) {
        iceServers.add(server);
    }

    /** Offers to receive audio and video as enabled, then asks the engine for an offer. */
    protected void createOffer() {
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(audioEnabled)));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(videoEnabled)));
        peerConnection.createOffer(sdpObserver, sdpConstraints);
    }

    protected void addStream(LocalCameraStream stream) {
        if (stream != null && stream.getMedia() != null) {
            addedStream = stream.getMedia();
            peerConnection.addStream(addedStream);
        }
    }

    /** Limits for the sending side (kbps); the engine applies them to its encoders. */
    protected void setMaxBitrate(LocalCameraStream stream, int videoMaxKbps, int audioMaxKbps) {
        Logger.debug(TAG, "max bitrate video=" + videoMaxKbps + " audio=" + audioMaxKbps + " for " + stream);
    }

    /** The connection's stats arrive on onConnectionStats and onStatsReport. */
    protected void requestStats() {
        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                ConnectionStats stats = new ConnectionStats(System.currentTimeMillis(), reports);
                onConnectionStats(stats);
                onStatsReport(stats);
            }
        }, null);
    }

    public void dispose() {
        if (peerConnection != null) {
            if (addedStream != null) {
                peerConnection.removeStream(addedStream);
                addedStream = null;
            }
            peerConnection.close();
        }
    }

    /** Closes the channel (the same as dispose). */
    public void close() {
        dispose();
    }

    public void onConnectionStats(ConnectionStats stats) {
    }

    public void onStatsReport(ConnectionStats stats) {
    }

    public abstract void onCreateSuccess(SessionDescription sdp);

    public abstract void onSetSuccess();

    public abstract void onCreateFailure();

    public abstract void onSetFailure();
}
