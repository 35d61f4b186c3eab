// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): a video source.
package org.webrtc;

public interface VideoCapturer {
    enum ColorFormat { NV21, I420, RGBA }

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
