package com.intel.webrtc.base;

/** A local stream captured from the screen. */
public class LocalScreenStream extends LocalCameraStream {
    public LocalScreenStream(boolean audio, int width, int height) {
        super(audio, true, width, height);
    }

    /** Captures the screen at the parameters' size, with audio when they ask for it. */
    public LocalScreenStream(LocalScreenStreamParameters parameters) throws ConferenceException {
        this(parameters.hasAudio(), parameters.getResolutionWidth(), parameters.getResolutionHeight());
        if (parameters.getPermissionData() == null) {
            throw new ConferenceException("No permission to capture the screen");
        }
    }
}
