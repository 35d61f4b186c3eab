package org.bradarex.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;
import java.util.Map;

/**
 * Carries a peer call's signalling (offer, answer, candidates) between the two ends, and tells its
 * SignalingEvents what arrives.
 */
public interface SignalingClient {

    /** Who the call is with, and who we are. */
    class SignalingConfig {
        public final String partnerId;
        public final String myId;

        public SignalingConfig(String partnerId, String myId) {
            this.partnerId = partnerId;
            this.myId = myId;
        }
    }

    /** What a connection needs to start: the ICE servers, whether we make the offer, and a received offer. */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final SessionDescription offerSdp;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
                                   SessionDescription offerSdp) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.offerSdp = offerSdp;
        }
    }

    interface SignalingEvents {
        void onConnectedToRoom(SignalingParameters params);

        void onRemoteDescription(SessionDescription sdp, Map<String, Object> sdpExtras);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onLocalMessageReady(String partnerId, String message);

        void onChannelError(String description);

        void onSipHangUp();
    }

    void connectToRoom(SignalingConfig connectionConfig, boolean isInitiator);

    void sendOffer(SessionDescription sdp, Map<String, Object> extras);

    void sendAnswer(SessionDescription sdp, Map<String, Object> extras);

    void sendLocalCandidate(IceCandidate candidate);

    void receiveOffer(String message);

    void receiveAnswer(String message);

    void receiveCandidate(String message);

    void resetSession(boolean initiator);

    void resetRemoteState();

    void flushPendingRemote();

    void disconnect();
}
