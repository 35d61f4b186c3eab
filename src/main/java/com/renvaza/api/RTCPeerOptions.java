/*
 * Holds the settings for a one-to-one peer call as public fields with defaults, and has no logic
 * beyond the pair of methods for two background colors. Besides video size, bitrate and render
 * targets, it carries flags for transfer, screen sharing and projection, and a pin code and screen
 * capture parameters. Fields without an initializer stay 0, null or false until the caller sets
 * them.
 */
package com.renvaza.api;

import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.ICustomizedVideoFrameGenerator;
import org.webrtc.SurfaceViewRenderer;

public class RTCPeerOptions {
    public int roomType;
    /**
     * Actual and desired sizes are kept in separate fields, and all of them are 0 unless set.
     */
    public int videoWidth;
    public int videoHeight;
    public int videoDesiredWidth;
    public int videoDesiredHeight;
    public int videoMinBitrate;
    public int videoMaxBitrate;
    public String ptMessage;
    public SurfaceViewRenderer localRender;
    public SurfaceViewRenderer remoteRender;
    public FrameLayout localRenderLayout;
    public FrameLayout remoteRenderLayout;
    public EglBase.Context eglShareContext = null;
    public RTCVideoPreProcessEntity rtcVideoPreProcessEntity = null;
    /**
     * By default this side is the initiator, video is on and audio processing is on.
     */
    public boolean initiator = true;
    public boolean useVideo = true;
    public boolean qijuMode = false;
    public boolean canTransfer = false;
    /**
     * Screen sharing and transfer are both off by default.
     */
    public boolean shareScreen = false;
    public boolean needSplitSdp = true;
    public boolean previewBeforeAnswer = false;
    public boolean enableAudioStereo = false;
    public boolean enableAudioProcessing = true;
    public boolean enableAudioRecordData = false;
    public RTCCallCaptureType rtcCallCaptureType = RTCCallCaptureType.CAMERA_CAPTURE;
    public int localRenderScaleType = 100;
    public int remoteRenderScaleType = 100;
    public String peerCodecPref;
    /**
     * Starts as an empty string rather than null, so string methods can be called on it without a
     * null check.
     */
    public String projectionPinCode = "";
    /**
     * Stays null unless the caller supplies capture parameters.
     */
    public RTCLocalScreenCaptureParameters rtcLocalScreenCaptureParameters = null;
    public String myId;
    public String peerId;
    public boolean projection;
    public int backgroundColor = 0x00000000;
    /**
     * Stays null until setBackgroundColors is called, so the getter returns null by default.
     */
    private int[] backgroundColors = null;

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    /**
     * Stores a new two-element array in argument order, for example {c1, c2}, replacing any
     * earlier one.
     */
    public void setBackgroundColors(int color1, int color2) {
        this.backgroundColors = new int[2];
        this.backgroundColors[0] = color1;
        this.backgroundColors[1] = color2;
    }

    public ICustomizedVideoFrameGenerator customizedVideoFrameGenerator = null;
}
