package com.iqiyi.videoar.video_ar_sdk.capture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Checks that the microphone can really record: some systems grant RECORD_AUDIO but hand out a
 * recorder that never starts (another app holds the mic, or a vendor permission manager blocks it).
 */
public class CapturePermissions {
    private static final int SAMPLE_RATE = 44100;

    /**
     * Opens the mic, starts it and reads one buffer. True only if the recorder reaches the
     * recording state and delivers data; the recorder is released either way.
     */
    public static boolean isAudioRecordable(Context context) {
        if (context != null && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            return record.read(buffer, 0, buffer.length) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
