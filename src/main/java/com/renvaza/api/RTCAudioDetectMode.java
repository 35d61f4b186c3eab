package com.renvaza.api;

/**
 * How quickly the mic's "speaking" state follows the record level: the window and period the
 * group call's audio-level detection uses.
 */
public enum RTCAudioDetectMode {
    NORMAL, VERY_SENSITIVE, SENSITIVE, SLOW
}
