package com.renvaza.api;

/**
 * Where a call's video comes from.
 */
public enum RTCCallCaptureType {
    CAMERA_CAPTURE, CUSTOM_CAPTURE, IMAGE_CAPTURE, SCREEN_CAPTURE
}
