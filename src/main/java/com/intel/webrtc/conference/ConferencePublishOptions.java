package com.intel.webrtc.conference;

import com.intel.webrtc.base.Logger;
import com.intel.webrtc.base.MediaCodec.AudioCodec;
import com.intel.webrtc.base.MediaCodec.VideoCodec;
import com.intel.webrtc.base.PublishOptions;

/**
 * Publish options for a conference. 
 */
@SuppressWarnings("javadoc")
public class ConferencePublishOptions extends PublishOptions {

    private static final String TAG = "WooGeen-ConferencePublishOptions";

    /**
     * Null means no codec has been chosen.
     */
    private VideoCodec videoCodec = null;
    private AudioCodec audioCodec = null;
    /**
     * A published stream is enabled unless set otherwise.
     */
    private boolean enabled = true;
    private boolean cameraRotate = false;
    
    public void setVideoCodec(VideoCodec videoCodec) {
        // Null is rejected with a warning, so a chosen video codec cannot be cleared back to null.
        if(videoCodec == null) {
            Logger.w(TAG, "Cannot set video codec to null.");
            return;
        }
        
        this.videoCodec = videoCodec;
    }

    /**
     * Configure if the published stream is enabled.
     * @param enabled true to enable a stream, false to disable a stream.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get whether the stream is enabled.
     * @return true if it is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    /** Whether the camera's frames are sent rotated to the device's orientation. */
    public void setCameraRotate(boolean rotate) {
        this.cameraRotate = rotate;
    }

    public boolean isCameraRotate() {
        return cameraRotate;
    }
}
