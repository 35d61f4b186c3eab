/*
 * Carries per-device audio processing settings; MediaUtils defaults each to -1 and then stores
 * them.
 */
package com.renvaza.media;

public class AudioParams {
    public int enableHwAEC;      // 是否使能硬件回声消除
    public int enableHwAGC;      // 是否使能硬件自动增益控制
    public int enableHwNS;       // 是否使能硬件降噪
    public int micVolumeScale;   // 麦克风音量调整倍数
    public int headsetMicVolumeScale;   // 耳麦音量调整倍数
}
