/*
 * Remote stream with its publisher's id and origin. mediaStream starts null until setMediaStream
 * fills it.
 */
package com.intel.webrtc.base;

import org.webrtc.MediaStream;

/**
 * A stream another participant (its origin) publishes; its MediaStream arrives once subscribed.
 */
public class RemoteStream2 extends Stream {
    protected String origin;

    /**
     * This form sets only the enabled flags, inverted from the muted ones. origin stays null and
     * hasAudio/hasVideo keep Stream's defaults.
     */
    public RemoteStream2(String id, boolean audioMuted, boolean videoMuted) {
        this.id = id;
        this.audioEnabled = !audioMuted;
        this.videoEnabled = !videoMuted;
    }

    public RemoteStream2(String id, String origin, boolean hasVideo, boolean hasAudio) {
        this.id = id;
        this.origin = origin;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
    }

    public String getOrigin() { return origin; }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }
}
