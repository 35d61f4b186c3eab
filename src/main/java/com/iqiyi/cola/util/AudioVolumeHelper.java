package com.iqiyi.cola.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and sets one audio stream's volume as a percentage (0..100) of its maximum.
 */
public class AudioVolumeHelper {

    private final AudioManager audioManager;
    private int streamType = AudioManager.STREAM_MUSIC;

    public AudioVolumeHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Current volume in percent of the maximum, rounded; 0 when the stream has no range.
     */
    public int getVolumePercent() {
        if (audioManager == null) {
            return 0;
        }
        int max = audioManager.getStreamMaxVolume(streamType);
        if (max <= 0) {
            return 0;
        }
        return Math.round(audioManager.getStreamVolume(streamType) * 100f / max);
    }

    /**
     * Sets the volume to percent (clamped to 0..100) of the maximum, without showing the system UI.
     */
    public void setVolumePercent(int percent) {
        if (audioManager == null) {
            return;
        }
        int clamped = Math.max(0, Math.min(100, percent));
        int max = audioManager.getStreamMaxVolume(streamType);
        audioManager.setStreamVolume(streamType, Math.round(clamped * max / 100f), 0);
    }
}
