/*
 * Enums pairing each listed video and audio codec with the exact name written in SDP rtpmap lines.
 */
package com.intel.webrtc.base;

/**
 * Codec names as they appear in SDP rtpmap lines.
 */
public class MediaCodec {
    public enum VideoCodec {
        VP8("VP8"), VP9("VP9"), H264("H264");

        private final String sdpName;

        VideoCodec(String sdpName) {
            this.sdpName = sdpName;
        }

        public String getSdpName() {
            return sdpName;
        }
    }

    public enum AudioCodec {
        /**
         * OPUS maps to lower-case "opus"; every other constant keeps its own spelling.
         */
        OPUS("opus"), ISAC("ISAC"), G722("G722"), PCMU("PCMU"), PCMA("PCMA");

        private final String sdpName;

        AudioCodec(String sdpName) {
            this.sdpName = sdpName;
        }

        public String getSdpName() {
            return sdpName;
        }
    }
}
