// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): a source of
// frames the app generates for a peer call.
package org.webrtc;

public interface ICustomizedVideoFrameGenerator {
    int getWidth();

    int getHeight();

    int getFps();

    byte[] generateNextFrame();
}
