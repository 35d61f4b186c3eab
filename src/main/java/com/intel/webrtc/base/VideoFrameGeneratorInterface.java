package com.intel.webrtc.base;

/**
 * A source of video frames the app generates itself (instead of a camera): its format, size and
 * rate, and the next frame's bytes.
 */
public interface VideoFrameGeneratorInterface {
    org.webrtc.VideoCapturer.ColorFormat getColorFormat();

    int getFps();

    int getWidth();

    int getHeight();

    byte[] generateNextFrame();

    void dispose();
}
