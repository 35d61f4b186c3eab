package com.intel.webrtc.base;

import org.webrtc.PeerConnectionFactory;

/**
 * The local capture stream (mic, and camera when video is on) at a capture size.
 */
public class LocalCameraStream extends ResolutionParser {
    protected int width;
    protected int height;

    public LocalCameraStream(boolean audio, boolean video, int width, int height) {
        this.hasAudio = audio;
        this.hasVideo = video;
        this.width = width;
        this.height = height;
        PeerConnectionFactory factory = ClientContext.getPeerConnectionFactory();
        mediaStream = factory.createLocalMediaStream(label);
        if (audio) {
            mediaStream.addTrack(factory.createAudioTrack(label + "a0"));
        }
        if (video) {
            mediaStream.addTrack(factory.createVideoTrack(label + "v0"));
        }
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
