/*
 * Screen capture settings built on LocalScreenStreamParameters. Each constructor hands the capture
 * type, the Intent and a MediaProjection.Callback to the base class. toString formats the base
 * class's resolution and audio flag.
 */
package com.renvaza.api;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.renvaza.common.log4j.LogUtil;
import com.intel.webrtc.base.LocalScreenStreamParameters;

/**
 * The annotation marks the class for API level 21, the level that introduced MediaProjection.
 */
@TargetApi(21)
public class RTCLocalScreenCaptureParameters extends LocalScreenStreamParameters {

    private static final String SUB_TAG = "WooGeen-LocalScreenStreamParameters";
    private static final String TAG = "VideoConf";

    /**
     * Supplies a default callback that logs the stop and then calls the base onStop.
     */
    public RTCLocalScreenCaptureParameters(int captureType, Intent intent) {
        this(captureType, intent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LogUtil.d(TAG, SUB_TAG, "MediaProjection onStop");
                super.onStop();
            }
        });

    }

    public RTCLocalScreenCaptureParameters(int captureType, Intent intent, MediaProjection.Callback callback) {
        super(captureType, intent, callback);

    }

    @Override
    public String toString() {
        // A 1280 by 720 capture without audio prints as {1280x720, audio=false}.
        return "{" + super.getResolutionWidth()
                + "x" + super.getResolutionHeight()
                + ", audio=" + super.hasAudio()
                + "}";
    }

}
