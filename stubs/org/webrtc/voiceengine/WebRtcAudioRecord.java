// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the
// engine's microphone switches and callbacks. The stand-in engine records nothing, so no callback fires; the
// settings are kept.
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public interface WebRtcAudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface WebRtcAudioRecordDataCallback {
        void onWebRtcAudioRecordDataReady(byte[] buffer, int a, int b, int c, int d);
    }

    public interface WebRtcAudioRecordLevelCallback {
        void onWebRtcAudioRecordLevelReady(int level);
    }

    private static WebRtcAudioRecordErrorCallback errorCallback;
    private static WebRtcAudioRecordDataCallback dataCallback;
    private static WebRtcAudioRecordLevelCallback levelCallback;
    private static boolean microphoneMute;
    private static boolean communicationMode;
    private static boolean hwEffect;
    private static int volumeScale = 100;
    private static String dumpPath;

    public static void setErrorCallback(WebRtcAudioRecordErrorCallback callback) {
        errorCallback = callback;
    }

    public static void setRecordDataCallback(WebRtcAudioRecordDataCallback callback) {
        dataCallback = callback;
    }

    public static void setRecordLevelCallback(WebRtcAudioRecordLevelCallback callback) {
        levelCallback = callback;
    }

    /**
     * Here muting only stores the flag. WebRTC's own WebRtcAudioRecord, when muted, replaces each
     * recorded buffer with silence before handing it to the engine.
     */
    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static void setCommunicationMode(boolean enable) {
        communicationMode = enable;
    }

    public static void enableAudioHwEffect(boolean enable) {
        hwEffect = enable;
    }

    public static void setAudioRecordVolumeScale(int scale) {
        volumeScale = scale;
    }

    public static void enableRecordDump(boolean enable, String path) {
        dumpPath = enable ? path : null;
    }
}
