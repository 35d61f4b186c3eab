package com.intel.webrtc.base;

/** A local stream captured from a camera (its frames can be rotated on publish). */
public class CameraStream extends LocalCameraStream {
    public CameraStream(boolean audio, boolean video, int width, int height) {
        super(audio, video, width, height);
    }
}
