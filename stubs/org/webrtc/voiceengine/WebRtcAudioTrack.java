// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the
// engine's speaker switches and callbacks. The stand-in engine plays nothing; the settings are kept.
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {
    public interface WebRtcAudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    private static WebRtcAudioTrackErrorCallback errorCallback;
    private static boolean communicationMode;
    private static int volumeScale = 100;
    private static String dumpPath;

    public static void setErrorCallback(WebRtcAudioTrackErrorCallback callback) {
        errorCallback = callback;
    }

    public static void setCommunicationMode(boolean enable) {
        communicationMode = enable;
    }

    public static void setAudioTrackVolumeScale(int scale) {
        volumeScale = scale;
    }

    public static void enableTrackDump(boolean enable, String path) {
        dumpPath = enable ? path : null;
    }
}
