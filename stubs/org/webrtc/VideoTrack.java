// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): no media moves;
// a video track.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    public VideoTrack(String id) { super(id); }
}
