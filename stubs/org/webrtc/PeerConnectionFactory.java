// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): makes the
// stand-in peer connections, streams and tracks.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioTrack createAudioTrack(String id) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id) {
        return new VideoTrack(id);
    }

    public void dispose() {
    }
}
