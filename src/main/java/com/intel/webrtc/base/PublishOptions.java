/*
 * Mutable holder of five bitrate limits. The setters store any value as given and do not check
 * that a minimum stays below its maximum.
 */
package com.intel.webrtc.base;

/**
 * Bitrate limits (kbps) for a published stream. Unset maxima are Integer.MAX_VALUE and unset
 * minima 0.
 */
public class PublishOptions {
    /**
     * Integer.MAX_VALUE marks no limit here and in maxAudioBitrate; multiplying it by 1000 to get
     * bps would overflow int.
     */
    private int maxVideoBitrate = Integer.MAX_VALUE;
    private int minVideoBitrate = 0;
    private int startVideoBitrate = 0;
    private int maxAudioBitrate = Integer.MAX_VALUE;
    private int minAudioBitrate = 0;

    public int getMaxVideoBitrate() { return maxVideoBitrate; }
    public void setMaxVideoBitrate(int kbps) { this.maxVideoBitrate = kbps; }
    public int getMinVideoBitrate() { return minVideoBitrate; }
    public void setMinVideoBitrate(int kbps) { this.minVideoBitrate = kbps; }
    public int getStartVideoBitrate() { return startVideoBitrate; }
    public void setStartVideoBitrate(int kbps) { this.startVideoBitrate = kbps; }
    public int getMaxAudioBitrate() { return maxAudioBitrate; }
    public void setMaxAudioBitrate(int kbps) { this.maxAudioBitrate = kbps; }
    public int getMinAudioBitrate() { return minAudioBitrate; }
    public void setMinAudioBitrate(int kbps) { this.minAudioBitrate = kbps; }
}
