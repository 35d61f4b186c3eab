/*
 * Wraps one VideoEncoder per recording. startRecording builds the encoder and forwards its
 * messages to the RecorderEventListener, and getSurface hands out the encoder's input surface for
 * frames to be drawn into. setPaused and stopRecording drive and tear the encoder down. The
 * encoder field and the recording flag are the shared state, and calls that use the encoder need a
 * started recording that hasn't been stopped; status is a caller-set value that each start resets
 * to 0.
 */
package com.iqiyi.videoar.video_ar_sdk;

import android.view.Surface;

import com.iqiyi.videoar.video_ar_sdk.capture.VideoEncoder;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {
    private final String tag = getClass().getSimpleName();
    private RecorderEventListener listener;
    private VideoEncoder encoder = null;
    private int width, height, frameRate;
    private int status;
    private boolean recording = false;

    public boolean isSupported() {
        return true;
    }

    /**
     * Null when there is no encoder or when fetching its input surface throws.
     */
    public Surface getSurface() {
        Surface surface = null;
        try {
            if (this.encoder != null) {
                return this.encoder.getInputSurface();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surface;
    }

    public String getInfo(String key, String args) {
        return "";
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setListener(RecorderEventListener callback) {
        this.listener = callback;
    }

    /**
     * Does nothing without an encoder; exceptions from the encoder are only logged.
     */
    public void setPaused(boolean paused) {
        if (this.encoder != null) {
            try {
                this.encoder.setPaused(paused, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any existing file with the same name is deleted first. If the encoder can't be built,
     * returns false and leaves recording unchanged; width, height and frame rate are stored even
     * then. The arguments come in ARSession.startCapture's order: rotation is the device rotation
     * in degrees, ratio the speed, keyFrameInterval the I-frame interval in seconds (0 makes every
     * frame a key frame) and audioFile an optional background track used instead of the mic.
     */
    public boolean startRecording(String directory, String filename, int videoWidth, int videoHeight, int videoBitrate, int rotation, float ratio, boolean supportMic, int videoFramerate, int keyFrameInterval, String audioFile) {
        this.width = videoWidth;
        this.height = videoHeight;
        this.frameRate = videoFramerate;

        File file;
        file = new File(directory, filename);
        if (file.exists()) {
            file.delete();
        }

        try {
            this.encoder = new VideoEncoder(this.width, this.height, videoBitrate, file, ratio, supportMic, videoFramerate, keyFrameInterval, audioFile, rotation);
        } catch (IOException e) {
            return false;
        }

        // The listener field is read when each message arrives, so a listener set later, or
        // cleared by release, takes effect at once.
        this.encoder.setMessageListener(new VideoEncoder.EncoderMessageListener() {
            public void onMessage(String message) {
                if (VideoRecorder.this.listener != null) {
                    VideoRecorder.this.listener.onMessage(message);
                }
            }
        });

        // Each new recording starts with status 0.
        this.status = 0;
        this.recording = true;
        return true;
    }

    /**
     * Needs an encoder, so call it only between a successful startRecording and stopRecording.
     */
    public float getProgress() {
        return this.encoder.getProgress();
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isRecording() {
        return recording;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    /**
     * Stops first only while recording, then drops the listener so no further messages are
     * forwarded.
     */
    public void release() {
        if (this.recording) {
            stopRecording();
        }
        this.listener = null;
    }

    /**
     * Clears the flag before teardown. The encoder is stopped, then paused, released and detached
     * from its listener under the lock, where errors from those last three are only logged. A
     * second call finds no encoder and only clears the flag.
     */
    public void stopRecording() {
        this.recording = false;
        if (this.encoder != null) {
            this.encoder.stop();

            synchronized (this) {
                try {
                    this.encoder.setPaused(true, false);
                    this.encoder.release();
                    this.encoder.setMessageListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.encoder = null;
        }
    }

    public interface RecorderEventListener {
        void onMessage(String str);
    }
}
