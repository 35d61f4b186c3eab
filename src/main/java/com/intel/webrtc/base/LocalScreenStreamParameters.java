/*
 * Holds a screen-capture request. The capture type, MediaProjection permission Intent and callback
 * are fixed at construction. The size defaults to 720x1280 and audio to off; both can be changed
 * by setters.
 */
package com.intel.webrtc.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * How to capture the screen: the capture type, the MediaProjection permission result (Intent) and
 * its callback, and the size to capture.
 */
@TargetApi(21)
public class LocalScreenStreamParameters {
    private final int captureType;
    /**
     * LocalScreenStream refuses a null value here with a ConferenceException.
     */
    private final Intent permissionData;
    private final MediaProjection.Callback callback;
    private int resolutionWidth = 720;
    private int resolutionHeight = 1280;
    private boolean audio = false;

    public LocalScreenStreamParameters(int captureType, Intent permissionData, MediaProjection.Callback callback) {
        this.captureType = captureType;
        this.permissionData = permissionData;
        this.callback = callback;
    }

    public int getCaptureType() { return captureType; }
    public Intent getPermissionData() { return permissionData; }
    public MediaProjection.Callback getCallback() { return callback; }
    public int getResolutionWidth() { return resolutionWidth; }
    public int getResolutionHeight() { return resolutionHeight; }
    /**
     * Both sides are stored as given, with no check on their values.
     */
    public void setResolution(int width, int height) { resolutionWidth = width; resolutionHeight = height; }
    public boolean hasAudio() { return audio; }
    public void setAudio(boolean audio) { this.audio = audio; }
}
