/*
 * Holds the settings for a group call as public fields with defaults, which the caller fills in
 * before passing the object on. Apart from the defaults, the only behaviour is the pair of methods
 * that store and return the four background colors. Defaults choose the front camera, automatic
 * mirroring, audio processing, automatic retry and reconnect, and camera capture.
 */
package com.renvaza.api;

import android.net.Uri;
import android.widget.FrameLayout;

import com.intel.webrtc.base.VideoFrameGeneratorInterface;

import java.util.Map;

import org.webrtc.EglBase;

public class RTCGroupOptions {
    public int roomType;
    public boolean useFrontCamera = true;
    @Deprecated
    public boolean useFakeCamera = false;
    public boolean customCameraRotate = true;
    public boolean autoMirror = true;
    public boolean enableAudioStereo = false;
    public boolean enableAudioProcessing = true;
    public boolean enableAudioRecordData = false;
    public boolean enableAudioRecordActiveNotify = false;
    public boolean enableAutoRetryMechanism = true;
    public boolean enableAutoReconnect = true;
    public boolean reconnectDependOnNetChange = false;
    public String ptMessage;
    public FrameLayout localRenderContainer;
    public FrameLayout mixedRenderContainer;
    public FrameLayout forwardRenderContainer;
    public FrameLayout screenRenderContainer;
    public EglBase.Context eglShareContext = null;
    public Map<String, String> extras;
    /**
     * Starts at LOCAL_RENDER_Z_ORDER_MEDIA_OVERLAY (0); FORWARD_RENDER_Z_ORDER_MEDIA_OVERLAY (1)
     * is the other value declared here. Using the constant before its declaration is legal because
     * static constants exist before any instance field is set.
     */
    public int renderZorderType = LOCAL_RENDER_Z_ORDER_MEDIA_OVERLAY;
    /**
     * The local, forward and screen views default to scale type 100, while the mixed view defaults
     * to 101.
     */
    public int localRenderScaleType = 100;
    public int forwardRenderScaleType = 100;
    public int mixRenderScaleType = 101;
    public int screenRenderScaleType = 100;
    /**
     * The interval is in milliseconds, so the default of 1000 is one second.
     */
    public long audioRecordActiveNotifyIntervalMS = 1000;
    public RTCAudioDetectMode audioRecordActiveDetectMode =
            RTCAudioDetectMode.NORMAL;
    public String groupId;
    public String creatorId;
    public String peerToGroupPeerId;
    public String myId;
    public boolean isAudioOnly;
    public boolean inviteOnly = false;
    public boolean inviter = false;
    public String roomId;
    public String callId;
    public String deviceId;
    public boolean videoOpenDelay = false;
    public boolean autoRenderControl = true;
    public boolean subscribeOnly = false;
    public boolean publishOnly = false;
    /**
     * These output size, bitrate and frame rate fields have no initializer, so each stays 0 unless
     * the caller sets it.
     */
    public int videoOutWidth;
    public int videoOutHeight;
    public int videoOutMinBitrate;
    public int videoOutStartBitrate;
    public int videoOutMaxBitrate;
    public int videoOutMaxFps;
    public Uri localFakeCameraImageUri = null;
    public Uri localRenderBgImageUri = null;
    public Uri forwardRenderBgImageUri = null;
    public static final int LOCAL_RENDER_Z_ORDER_MEDIA_OVERLAY = 0;
    public static final int FORWARD_RENDER_Z_ORDER_MEDIA_OVERLAY = 1;
    public RTCCallCaptureType rtcCallCaptureType = RTCCallCaptureType.CAMERA_CAPTURE;
    public RTCLocalScreenCaptureParameters localScreenCaptureParameters = null;
    public VideoFrameGeneratorInterface customizedVideoFrameGenerator = null;
    //share screen mode open
    public boolean isShareScreen;
    public boolean useForwardMode;
    /**
     * Defaults to -1 rather than 0.
     */
    public int mixedLayoutId = -1;
    public int backgroundColor = 0x00000000;
    /**
     * Stays null until setBackgroundColors is called, so the getter returns null by default.
     */
    private int[] backgroundColors = null;

    /**
     * Returns the stored array itself, so changing its elements changes this object's colors.
     */
    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    /**
     * Each call stores a new four-element array in argument order; for example, (a, b, c, d) gives
     * {a, b, c, d}. An array returned earlier by the getter keeps its old values.
     */
    public void setBackgroundColors(int color1, int color2, int color3, int color4) {
        this.backgroundColors = new int[4];
        this.backgroundColors[0] = color1;
        this.backgroundColors[1] = color2;
        this.backgroundColors[2] = color3;
        this.backgroundColors[3] = color4;
    }
}
