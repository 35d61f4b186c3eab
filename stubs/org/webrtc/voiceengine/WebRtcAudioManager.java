// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the
// engine's audio-device switches; the settings are kept.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    private static boolean stereoInput;
    private static boolean stereoOutput;
    private static boolean blacklistOpenSLES;
    private static int hwAec = -1;
    private static int hwAgc = -1;
    private static int hwNs = -1;
    private static int micVolumeScale = 1;

    public static void setStereoInput(boolean enable) {
        stereoInput = enable;
    }

    public static void setStereoOutput(boolean enable) {
        stereoOutput = enable;
    }

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistOpenSLES = enable;
    }

    public static void setEnableHwAecSupport(int enable) {
        hwAec = enable;
    }

    public static void setEnableHwAgcSupport(int enable) {
        hwAgc = enable;
    }

    public static void setEnableHwNsSupport(int enable) {
        hwNs = enable;
    }

    public static void setMicVolumeScale(int scale) {
        micVolumeScale = scale;
    }
}
