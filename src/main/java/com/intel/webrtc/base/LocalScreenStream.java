package com.intel.webrtc.base;

/** A local stream captured from the screen. */
public class LocalScreenStream extends LocalCameraStream {
    public LocalScreenStream(boolean audio, int width, int height) {
        super(audio, true, width, height);
    }
}
