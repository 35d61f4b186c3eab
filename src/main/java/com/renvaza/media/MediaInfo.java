/*
 * Bundles one video codec settings object and one audio settings object for a device.
 */
package com.renvaza.media;

// 汇总视频编解码和音频处理参数
public class MediaInfo {
    public AudioParams audio;
    public VideoCodecParams video;
}
