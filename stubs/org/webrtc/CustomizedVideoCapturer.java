// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): a source that pulls frames from
// the caller's generator; the stand-in engine takes no frames, so capture only records its state.
package org.webrtc;

public class CustomizedVideoCapturer implements VideoCapturer {
    private final ICustomizedVideoFrameGenerator generator;
    private boolean capturing;

    public CustomizedVideoCapturer(ICustomizedVideoFrameGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }
}
