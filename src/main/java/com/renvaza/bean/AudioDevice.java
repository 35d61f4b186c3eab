package com.renvaza.bean;

/**
 * Where call audio plays.
 */
public enum AudioDevice {
    SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
}
