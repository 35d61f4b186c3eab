// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the hardware codec switches.
// The stand-in engine codes nothing; the switches are kept so a reader sees what was chosen.
package org.webrtc;

public class MediaCodecVideoDecoder {
    private static int hwVp8 = 1;
    private static int hwH264 = 1;


    public static void setEnableHwVP8(int enable) {
        hwVp8 = enable;
    }

    public static void setEnableHwH264(int enable) {
        hwH264 = enable;
    }

}
