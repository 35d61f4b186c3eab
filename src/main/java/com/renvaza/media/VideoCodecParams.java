/*
 * Holds video codec settings as a plain mutable record: one encoder and decoder pair for
 * one-to-one calls, and a second pair for group calls that also carries a frame width and height.
 * Each field is public and has a matching getter that only reads it.
 */
package com.renvaza.media;

// 视频编解码参数: codec names, hardware flags (-1 unset) and group-call sizes
public class VideoCodecParams {
    /**
     * Nothing here assigns these fields, so a fresh instance holds null for every codec name and 0
     * for every int until a caller writes them directly.
     */
    public String encoderCodecName;
    public int encoderHWEnable;
    public String decoderCodecName;
    public int decoderHWEnable;
    /**
     * The group fields are separate from the one-to-one ones above, and no getter falls back from
     * one set to the other.
     */
    public String groupEncoderCodecName;
    public int groupEncoderHWEnable;
    public int groupEncoderWidth;
    public int groupEncoderHeight;
    public String groupDecoderCodecName;
    public int groupDecoderHWEnable;
    public int groupDecoderWidth;
    public int groupDecoderHeight;

    public String getEncoderCodecName() { return encoderCodecName; }
    public int getEncoderHWEnable() { return encoderHWEnable; }
    public String getDecoderCodecName() { return decoderCodecName; }
    public int getDecoderHWEnable() { return decoderHWEnable; }
    public String getGroupEncoderCodecName() { return groupEncoderCodecName; }
    public int getGroupEncoderHWEnable() { return groupEncoderHWEnable; }
    public int getGroupEncoderWidth() { return groupEncoderWidth; }
    public int getGroupEncoderHeight() { return groupEncoderHeight; }
    public String getGroupDecoderCodecName() { return groupDecoderCodecName; }
    public int getGroupDecoderHWEnable() { return groupDecoderHWEnable; }
    public int getGroupDecoderWidth() { return groupDecoderWidth; }
    public int getGroupDecoderHeight() { return groupDecoderHeight; }
}
