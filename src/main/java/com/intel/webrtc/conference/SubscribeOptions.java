package com.intel.webrtc.conference;

import com.intel.webrtc.base.MediaCodec.AudioCodec;
import com.intel.webrtc.base.MediaCodec.VideoCodec;

/**
 * Options for subscribing a stream.
 */
public class SubscribeOptions {
    /**
     * Defaults: no stream id, bitrates 0, VP8 and PCMU, audio and video enabled.
     */
    private String streamId = null;
    private int minBitrate = 0;
    private int maxBitrate = 0;
    private VideoCodec videoCodec = VideoCodec.VP8;
    private AudioCodec audioCodec = AudioCodec.PCMU;
    boolean audioEnabled = true;
    boolean videoEnabled = true;
    private String extraInfo = "";

    /**
     * Constructor of an empty SubscribeOptions.
     */
    public SubscribeOptions() {

    }

    /**
     * Get stream id.
     * @return stream id
     */
    public String getStreamId() {
        return streamId;
    }

    /**
     * Set extra info.
     * @param extraInfo extra info string.
     */
    public void setExtraInfo(String extraInfo) {
        // Null is accepted, so getExtraInfo may return null instead of the "" default.
        this.extraInfo = extraInfo;
    }

    /**
     * Get extra info.
     * @return extra info string.
     */
    public String getExtraInfo() {
        return extraInfo;
    }
}
