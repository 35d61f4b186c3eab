package com.intel.webrtc.base;

/** A participant's camera (and mic) stream. */
public class RemoteCameraStream extends RemoteStream2 {
    public RemoteCameraStream(String id, String origin, boolean hasVideo, boolean hasAudio) {
        super(id, origin, hasVideo, hasAudio);
    }
}
