// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): no media moves.
// A peer connection here runs the offer/answer and ICE state machine the project's signalling drives: createOffer
// writes an SDP with an audio and a video section, setLocal/RemoteDescription move the signalling state, a host
// candidate on 127.0.0.1 is gathered after the local description, and once both descriptions are set ICE goes
// CHECKING -> CONNECTED; a receiving connection then reports the remote stream (onAddStream). Callbacks arrive on
// the connection's own thread, as the native signalling thread would call them.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    private static final AtomicInteger ids = new AtomicInteger();
    /** The share of received packets the network loses (0-100), as a test sets it; no media moves. */
    public static volatile int networkLossPercent;

    /** A STUN or TURN server. */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
    }

    private final int id = ids.incrementAndGet();
    private final Observer observer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    /** Counters of the receiving side: 50 packets arrive per stats query, networkLossPercent of them lost. */
    private long packetsReceived;
    private long packetsLost;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() { return localDescription; }
    public SessionDescription getRemoteDescription() { return remoteDescription; }
    public SignalingState signalingState() { return signalingState; }
    public IceConnectionState iceConnectionState() { return iceConnectionState; }
    public List<IceCandidate> getRemoteCandidates() { return new ArrayList<>(remoteCandidates); }

    public boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    private void post(Runnable r) {
        if (!closed) {
            thread.execute(r);
        }
    }

    private String sdp(SessionDescription.Type type) {
        boolean sending = !localStreams.isEmpty();
        String dir = sending ? (type == SessionDescription.Type.OFFER ? "sendrecv" : "sendonly") : "recvonly";
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n").append("o=- ").append(1000 + id).append(" 2 IN IP4 127.0.0.1\r\n").append("s=-\r\n").append("t=0 0\r\n");
        sb.append("a=group:BUNDLE audio video\r\n");
        sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 0\r\n").append("c=IN IP4 0.0.0.0\r\n").append("a=mid:audio\r\n")
                .append("a=ice-ufrag:sb").append(id).append("\r\n").append("a=ice-pwd:standinstandinstandin").append(id).append("\r\n")
                .append("a=").append(dir).append("\r\n")
                .append("a=rtpmap:111 opus/48000/2\r\n").append("a=fmtp:111 minptime=10;useinbandfec=1\r\n")
                .append("a=rtpmap:0 PCMU/8000\r\n");
        sb.append("m=video 9 UDP/TLS/RTP/SAVPF 100 107\r\n").append("c=IN IP4 0.0.0.0\r\n").append("a=mid:video\r\n")
                .append("a=").append(dir).append("\r\n")
                .append("a=rtpmap:100 VP8/90000\r\n").append("a=rtpmap:107 H264/90000\r\n")
                .append("a=fmtp:107 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n");
        return sb.toString();
    }

    /**
     * The constraints argument is ignored and the offer always comes from the fixed template in
     * sdp(); in the public WebRTC API the constraints (such as OfferToReceiveAudio) shape the
     * offer.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(SessionDescription.Type.OFFER))));
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null) {
                sdpObserver.onCreateFailure("no remote offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(SessionDescription.Type.ANSWER)));
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null) {
                sdpObserver.onSetFailure("null description");
                return;
            }
            localDescription = sdp;
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:" + id + " 1 udp 2122260223 127.0.0.1 " + (50000 + id) + " typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            maybeConnect();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null) {
                sdpObserver.onSetFailure("null description");
                return;
            }
            remoteDescription = sdp;
            changeSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            maybeConnect();
        });
    }

    private void changeSignaling(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /**
     * CONNECTED is reached without any remote candidate having been added; in the public library,
     * connectivity checks need candidates from addIceCandidate or the SDP before ICE can connect.
     */
    private void maybeConnect() {
        if (localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE
                || iceConnectionState == IceConnectionState.CONNECTED) {
            return;
        }
        iceConnectionState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        String remote = remoteDescription.description;
        boolean remoteSends = remote.contains("a=sendonly") || remote.contains("a=sendrecv");
        if (remoteSends && remoteStream == null && localStreams.isEmpty()) {
            remoteStream = new MediaStream("remote-" + id);
            if (remote.contains("m=audio")) {
                remoteStream.addTrack(new AudioTrack("remote-audio-" + id));
            }
            if (remote.contains("m=video")) {
                remoteStream.addTrack(new VideoTrack("remote-video-" + id));
            }
            observer.onAddStream(remoteStream);
        }
        iceConnectionState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    /**
     * The candidate is only stored for getRemoteCandidates and is never parsed or used, so this
     * always returns true; the public library hands it to ICE and can return false for a candidate
     * it rejects.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
        return true;
    }

    /** Reports per connection: the candidate pair and, per local or remote track, its ssrc counters. */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        // The track argument is ignored, so every call reports all tracks; in the public library a
        // non-null track limits the reports to that track.
        post(() -> {
            List<StatsReport> reports = new ArrayList<>();
            double now = System.currentTimeMillis();
            reports.add(new StatsReport("Conn-audio-1-0", "googCandidatePair", now, new StatsReport.Value[]{
                    new StatsReport.Value("googActiveConnection", "true"),
                    new StatsReport.Value("googRtt", "1")}));
            for (MediaStream s : localStreams) {
                for (AudioTrack t : s.audioTracks) {
                    reports.add(new StatsReport("ssrc_" + t.id() + "_send", "ssrc", now, new StatsReport.Value[]{
                            new StatsReport.Value("googTrackId", t.id()), new StatsReport.Value("mediaType", "audio"),
                            new StatsReport.Value("packetsSent", "0"),
                            new StatsReport.Value("packetsLost", "0")}));
                }
            }
            if (remoteStream != null) {
                int lost = networkLossPercent * 50 / 100;
                packetsReceived += 50 - lost;
                packetsLost += lost;
                for (AudioTrack t : remoteStream.audioTracks) {
                    reports.add(new StatsReport("ssrc_" + t.id() + "_recv", "ssrc", now, new StatsReport.Value[]{
                            new StatsReport.Value("googTrackId", t.id()), new StatsReport.Value("mediaType", "audio"),
                            new StatsReport.Value("packetsReceived", String.valueOf(packetsReceived)),
                            new StatsReport.Value("packetsLost", String.valueOf(packetsLost))}));
                }
            }
            statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        });
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        post(() -> {
            iceConnectionState = IceConnectionState.CLOSED;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            signalingState = SignalingState.CLOSED;
            observer.onSignalingChange(SignalingState.CLOSED);
        });
        closed = true;
        thread.shutdown();
    }

    public void dispose() {
        close();
    }
}
