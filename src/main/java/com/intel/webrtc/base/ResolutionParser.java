package com.intel.webrtc.base;

import org.webrtc.MediaStream;

/**
 * A local stream, the kind publish and unpublish take: a label of its own until the server gives
 * it a stream id.
 */
public abstract class ResolutionParser extends Stream {
    /** The id the server gave the published stream. */
    public void setStreamId(String id) { this.id = id; }

    public MediaStream getMedia() { return mediaStream; }

    /** Sends video again after disableVideo. */
    public void enableVideo() {
        setVideoEnabled(true);
    }

    /** Stops sending video; the stream stays published. */
    public void disableVideo() {
        setVideoEnabled(false);
    }

    /** Releases the stream's tracks. */
    public void dispose() {
        if (mediaStream != null) {
            mediaStream.dispose();
            mediaStream = null;
        }
    }
}
