// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): no media moves;
// data channels are never opened by the stand-in engine; the types let observers compile and run.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    /** How a data channel is set up (ordered, retransmits...); the stand-in carries none. */
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }
}
