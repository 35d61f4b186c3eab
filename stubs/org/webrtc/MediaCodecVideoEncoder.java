// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the hardware codec switches.
// The stand-in engine codes nothing; the switches are kept so a reader sees what was chosen.
package org.webrtc;

public class MediaCodecVideoEncoder {
    private static int hwVp8 = 1;
    private static int hwH264 = 1;
    private static boolean manuallyComputeQP;
    private static boolean customAutoResize;

    public static void setEnableHwVP8(int enable) {
        hwVp8 = enable;
    }

    public static void setEnableHwH264(int enable) {
        hwH264 = enable;
    }

    public static void setUseManuallyComputeQP(boolean enable) {
        manuallyComputeQP = enable;
    }

    public static void setCustomAutoResizeEnable(boolean enable) {
        customAutoResize = enable;
    }
}
