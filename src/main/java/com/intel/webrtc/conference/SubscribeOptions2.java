package com.intel.webrtc.conference;

import com.intel.webrtc.base.MediaCodec.VideoCodec;

/**
 * Options for subscribing a stream: which of audio and video to receive, the codec, the size
 * (0 x 0: as published) and, for a mixed stream, the layout and quality level.
 */
public class SubscribeOptions2 {
    public enum QualityLevel { BEST_QUALITY, BETTER_QUALITY, STANDARD, BETTER_SPEED, BEST_SPEED }

    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    private VideoCodec videoCodec = VideoCodec.VP8;
    private int width = 0;
    private int height = 0;
    private int layoutId = -1;
    private QualityLevel qualityLevel = null;

    public boolean isAudioEnabled() { return audioEnabled; }
    public void setAudioEnabled(boolean audioEnabled) { this.audioEnabled = audioEnabled; }
    public boolean isVideoEnabled() { return videoEnabled; }
    public void setVideoEnabled(boolean videoEnabled) { this.videoEnabled = videoEnabled; }
    public VideoCodec getVideoCodec() { return videoCodec; }
    public void setVideoCodec(VideoCodec videoCodec) { this.videoCodec = videoCodec; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setResolution(int width, int height) { this.width = width; this.height = height; }
    public int getLayoutId() { return layoutId; }
    public void setLayoutId(int layoutId) { this.layoutId = layoutId; }
    public QualityLevel getQualityLevel() { return qualityLevel; }
    public void setQualityLevel(QualityLevel qualityLevel) { this.qualityLevel = qualityLevel; }
}
