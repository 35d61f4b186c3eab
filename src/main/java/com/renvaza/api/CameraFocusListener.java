package com.renvaza.api;

/**
 * Tap-to-focus progress of the local camera.
 */
public interface CameraFocusListener {
    void onFocusBegin();

    void onFocusEnd(boolean success);
}
