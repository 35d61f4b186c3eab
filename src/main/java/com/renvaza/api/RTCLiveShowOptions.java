/*
 * Holds the settings for a live show session as public fields with defaults, and has no logic of
 * its own. Some defaults differ from the group call options: mirroring is off, stereo is on and
 * audio processing is off.
 */
package com.renvaza.api;

import android.widget.FrameLayout;

import com.intel.webrtc.base.VideoFrameGeneratorInterface;

import org.webrtc.EglBase;

public class RTCLiveShowOptions {
    public String roomId;
    public boolean useFrontCamera = true;
    public boolean customCameraRotate = true;
    public boolean autoMirror = false;
    public boolean enableAudioStereo = true;
    public boolean enableAudioProcessing = false;
    public boolean enableAudioRecordData = false;
    public boolean enableAudioRecordActiveNotify = false;
    public FrameLayout localRenderContainer;
    public FrameLayout forwardRenderContainer;
    public EglBase.Context eglShareContext = null;
    /**
     * Both the local and forward views default to scale type 100.
     */
    public int localRenderScaleType = 100;
    public int forwardRenderScaleType = 100;
    /**
     * These fields have no initializer, so each is 0 unless the caller sets it.
     */
    public int videoOutWidth;
    public int videoOutHeight;
    public int videoOutMinBitrate;
    public int videoOutStartBitrate;
    public int videoOutMaxBitrate;
    public int videoOutMaxFps;
    /**
     * The interval is in milliseconds; the default of 1000 is one second.
     */
    public long audioRecordActiveNotifyIntervalMS = 1000;
    public RTCAudioDetectMode audioRecordActiveDetectMode =
            RTCAudioDetectMode.NORMAL;
    public RTCCallCaptureType rtcCallCaptureType = RTCCallCaptureType.CAMERA_CAPTURE;
    public RTCLocalScreenCaptureParameters localScreenCaptureParameters = null;
    public VideoFrameGeneratorInterface customizedVideoFrameGenerator = null;
}
