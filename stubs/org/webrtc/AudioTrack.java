// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): no media moves;
// an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    private double volume = 1.0;

    public AudioTrack(String id) { super(id); }

    public void setVolume(double volume) { this.volume = volume; }
    public double getVolume() { return volume; }
}
