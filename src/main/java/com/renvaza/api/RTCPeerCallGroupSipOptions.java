/*
 * Holds the settings for a peer call joined to a group over SIP as public fields with defaults.
 * Its only behaviour is the pair of methods for two background colors. The caller fills in ids,
 * video sizes, bitrates and render targets before use; fields without an initializer stay 0, null
 * or false.
 */
package com.renvaza.api;

import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.ICustomizedVideoFrameGenerator;
import org.webrtc.SurfaceViewRenderer;

public class RTCPeerCallGroupSipOptions {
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
    /**
     * Renderers and FrameLayout containers are separate fields, and all are null unless the caller
     * sets them.
     */
    public SurfaceViewRenderer localRender;
    public SurfaceViewRenderer remoteRender;
    public FrameLayout localRenderLayout;
    public FrameLayout remoteRenderLayout;
    public EglBase.Context eglShareContext = null;
    public RTCVideoPreProcessEntity rtcVideoPreProcessEntity = null;
    /**
     * By default this side is the initiator and video is used.
     */
    public boolean initiator = true;
    public boolean useVideo = true;
    public boolean qijuMode = false;
    public boolean needSplitSdp = true;
    public boolean previewBeforeAnswer = false;
    public boolean enableAudioProcessing = true;
    public boolean enableAudioRecordData = false;
    public RTCCallCaptureType rtcCallCaptureType = RTCCallCaptureType.CAMERA_CAPTURE;
    /**
     * Both views default to scale type 100.
     */
    public int localRenderScaleType = 100;
    public int remoteRenderScaleType = 100;
    public String peerCodecPref;
    public String roomId;
    public String callId;
    public String myId;
    public String peerId;
    public int backgroundColor = 0x00000000;
    /**
     * Stays null until setBackgroundColors is called.
     */
    private int[] backgroundColors = null;

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    /**
     * Stores a new two-element array in argument order, for example {c1, c2}, replacing any
     * earlier one. The group call options take four colors instead.
     */
    public void setBackgroundColors(int color1, int color2) {
        this.backgroundColors = new int[2];
        this.backgroundColors[0] = color1;
        this.backgroundColors[1] = color2;
    }

    /**
     * Null unless the caller sets a frame generator.
     */
    public ICustomizedVideoFrameGenerator customizedVideoFrameGenerator = null;
}
