package com.renvaza.api;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.bean.AudioDevice;
import com.renvaza.common.log4j.LogUtil;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.base.VideoFrameFilterInterface;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.u;
import java.util.List;
import org.json.JSONObject;
import org.webrtc.CustomCapturerTextureHelper;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

// This file shows part of the RTCGroupCallManager class. This part handles the local, forward,
// mixed and screen render containers and their scaling and visibility, mirroring, camera
// switching, audio and video start and stop, recording, and sending messages to the room.
// Members used here and declared elsewhere in the class:
//   private void drawForwardRenderNoFrameImage(Uri uri)
//   private void drawLocalRenderNoFrameImage(Uri uri)
//   private void invisibleSurfaceRenders()
//   private void sendCustomMessageInternal(String s1, List<String> list)
//   private void startAudioInternal(boolean z)
//   private void stopAudioInternal(boolean z)
//   private void visibleSurfaceRenders()
//   public void switchVideoViews(RTCActionCallback<Boolean> callback)
//   private class RoomHandler extends Handler
public class RTCGroupCallManager extends RTCBaseManager
        implements QualityDegreeManager.QualityDegreeListener, RTCSignalChannel.TelephoneCallListener,
        a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    private volatile String currentSelfStreamId;
    private boolean bCaptureToTexture;
    private boolean mAutoMirror;
    private boolean mCustomEncodeMirror;
    private boolean mLocalAudioMute;

    private FrameLayout localRenderContainer;//Root container of localStreamRenderer
    private FrameLayout forwardRenderContainer;//Root container of forwardStreamRenderer
    private FrameLayout mixedRenderContainer;//Root container of mixedStreamRenderer
    private FrameLayout screenRenderContainer;//Root container of remoteScreenRenderer
    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private int localRenderScaleType;
    private int mixRenderScaleType;
    private int forwardRenderScaleType;
    private int screenRenderScaleType;
    private boolean mPublishStreamVisible;
    private Uri mLocalRenderBgImageUri;
    private Uri mForwardRenderBgImageUri;

    private ConnectStatus mConnectStatus;
    private boolean mForwardZoomAIOn;
    private boolean mForwardLarge;
    private final Object pendingCameraOperationLock;
    private volatile boolean pendingCameraOperation;
    /**
     * When true the two views trade places: the local stream is drawn by forwardStreamRenderer and
     * the forward stream by localStreamRenderer, so every per-stream setter below picks its
     * renderer from this flag.
     */
    private boolean bRenderSwitched;//render is switched
    private boolean mVideoOpenDelay;
    private boolean isFrontCamera;//switch camera may be delay, record current camera state
    private RoomHandler roomHandler;
    private org.bradarex.apprtc.a_2 audioManager;
    private boolean isLocalVideoOn;
    private j_2 localStream;
    private RTCActionCallback mRecordEventCallback;

    /**
     * Decides whether startVideo and stopVideo go through roomHandler (CONNECTED) or act on the
     * local capture directly (any other state).
     */
    private enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * @param localRender                   the FrameLayout which used to contain the render for local
     * @param topPositionRelativeToParent   the top start position
     * @param rightPositionRelativeToParent right end position
     */
    public void resetLocalRenderContainer(FrameLayout localRender, int topPositionRelativeToParent, int rightPositionRelativeToParent) {
        if (localRender == null) {
            return;
        }
        // A view can have only one parent, so the renderer is detached from the old container
        // before it is added to the new one; otherwise addView throws IllegalStateException.
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer = null;
        }

        FrameLayout.LayoutParams localParams = (FrameLayout.LayoutParams) localStreamRenderer.getLayoutParams();
        // When the renderer has no layout params yet, it takes the new container's current width
        // and height; the margins below then place it from the container's top and right edges.
        if (localParams == null) {
            localParams = new FrameLayout.LayoutParams(localRender.getWidth(), localRender.getHeight());
        }
        localParams.topMargin = topPositionRelativeToParent;
        localParams.rightMargin = rightPositionRelativeToParent;
        if (localStreamRenderer != null) {
            localStreamRenderer.setLayoutParams(localParams);
            // Keeps the local preview surface layered above the other video surfaces it may
            // overlap.
            localStreamRenderer.setZOrderMediaOverlay(true);
        }
        localRenderContainer = localRender;
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer.addView(localStreamRenderer);
        }
    }

    public void resetMixedRenderContainer(FrameLayout mixedRender) {
        if (mixedRender == null) {
            return;
        }
        //clear mixedRenderContainer if needed.
        if (mixedRenderContainer != null) {
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer = null;
        }

        //make mixed render a square
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int heightPixels = metric.heightPixels;
        int widthPixels = metric.widthPixels;
        // The square's side is the smaller screen dimension, e.g. a 1080x1920 display gives a
        // 1080x1080 view. No gravity is set here, so the view sits at the container's top-left.
        int size  = widthPixels > heightPixels ? heightPixels :widthPixels;
        FrameLayout.LayoutParams mixParams = new FrameLayout.LayoutParams(size, size);

        if (mixedStreamRenderer != null) {
            mixedStreamRenderer.setLayoutParams(mixParams);
        }
        mixedRenderContainer = mixedRender;
        if (mixedRenderContainer != null) {
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer.addView(mixedStreamRenderer);
        }
    }

    public void resetMixedRenderContainer(FrameLayout mixedRender, int maxWidth, int maxHeight) {
        if (mixedRender == null) {
            return;
        }
        //clear mixedRenderContainer if needed.
        if (mixedRenderContainer != null) {
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer = null;
        }

        //make mixed render a square
        int size = maxWidth > maxHeight ? maxHeight : maxWidth;
        FrameLayout.LayoutParams mixParams = new FrameLayout.LayoutParams(size, size);
        mixParams.gravity = Gravity.CENTER;

        if (mixedStreamRenderer != null) {
            mixedStreamRenderer.setLayoutParams(mixParams);
        }
        mixedRenderContainer = mixedRender;
        if (mixedRenderContainer != null) {
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer.addView(mixedStreamRenderer);
        }
    }

    /**
     * @param screenRender the screen render container
     */
    public void resetScreenRenderContainer(FrameLayout screenRender) {
        if (screenRender == null) {
            return;
        }

        // Detach the screen renderer from any earlier container first, for the same single-parent
        // reason as the local container.
        if (screenRenderContainer != null) {
            screenRenderContainer.removeAllViews();
            screenRenderContainer = null;
        }

        screenRenderContainer = screenRender;

        if (screenRenderContainer != null) {
            screenRenderContainer.removeAllViews();
            screenRenderContainer.addView(remoteScreenRenderer);
        }
    }

    public void sendCustomMessage(String type, List<String> args) {
        sendCustomMessageInternal(type, args);
    }

    public void sendSyncData(String jsonData) {
        Message msg = new Message();
        // Work is posted to roomHandler and runs on its thread; the what code must match the case
        // RoomHandler handles.
        msg.what = 114;
        msg.obj = jsonData;
        roomHandler.sendMessage(msg);
    }

    /**
     * Adjust audio player's volume setting.
     */
    public void setAudioPlayerVolume(int volume) {
        WebRtcAudioTrack.setAudioTrackVolumeScale(volume);
    }

    /**
     * Adjust audio recorder's volume setting.
     */
    public void setAudioRecordVolume(int volume) {
        WebRtcAudioRecord.setAudioRecordVolumeScale(volume);
    }

    public void setFilter(VideoFrameFilterInterface filter) {
        // Per the log text, a filter of type 102 works on byte buffers, so texture capture is
        // switched off. This method never turns it back on when a different filter is set later.
        if (null != filter && filter.filterType() == 102) {
            this.bCaptureToTexture = false;
            LogUtil.i("VideoConf", "RTCGroupCallManager", "VideoFrameFilterInterface use byte buffer, CaptureToTexture=" + bCaptureToTexture);
        }
        e_2.a(filter);
    }

    public void setForwardRenderBgImage(Uri imgUri) {
        this.mForwardRenderBgImageUri = imgUri;
    }

    public synchronized void setForwardRenderScaleType(int scaleType) {
        forwardRenderScaleType = scaleType;
        // The value is stored even when the renderer is null, and it goes to whichever renderer is
        // currently showing the forward stream.
        if (bRenderSwitched) {
            if (localStreamRenderer == null) return;
            localStreamRenderer.setRenderScaleType(forwardRenderScaleType);
        } else {
            if (forwardStreamRenderer == null) return;
            forwardStreamRenderer.setRenderScaleType(forwardRenderScaleType);
        }
    }

    public void setForwardRenderVisibility(int visibility) {
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setVisibility(visibility);
        }
        if (forwardRenderContainer != null) {
            forwardRenderContainer.setVisibility(visibility);
        }
    }

    public void setForwardZoomAIOn(boolean enable) {
        setForwardZoomAIOn(enable, true);
    }

    public void setForwardZoomAIOn(boolean enable, boolean isForwardLarge) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "setForwardZoomAIOn zoomAIOn = " + enable);
        LogUtil.d("VideoConf", "RTCGroupCallManager", "setForwardZoomAIOn isForwardLarge = " + isForwardLarge);
        LogUtil.d("VideoConf", "RTCGroupCallManager", "setForwardZoomAIOn bRenderSwitched = " + bRenderSwitched);
        mForwardLarge = isForwardLarge;
        mForwardZoomAIOn = enable;
        // Zoom is applied only when mForwardLarge agrees with the layout: false while switched,
        // true otherwise. The flags are stored either way.
        if (bRenderSwitched) {
            // local is large
            if (mForwardLarge) return;
            if (localStreamRenderer == null) return;
            localStreamRenderer.setZoomAIOn(enable);
        } else {
            //forward large
            if (!mForwardLarge) return;
            if (forwardStreamRenderer == null) return;
            forwardStreamRenderer.setZoomAIOn(enable);
        }
    }

    public void setLocalRenderBgImage(Uri imgUri) {
        mLocalRenderBgImageUri = imgUri;
    }

    public synchronized void setLocalRenderScaleType(int scaleType) {
        localRenderScaleType = scaleType;
        if (bRenderSwitched) {
            // The local scale type follows the local stream, which is in forwardStreamRenderer
            // while the views are switched.
            if (forwardStreamRenderer == null) return;
            forwardStreamRenderer.setRenderScaleType(localRenderScaleType);
        } else {
            if (localStreamRenderer == null) return;
            localStreamRenderer.setRenderScaleType(localRenderScaleType);
        }
    }

    public void setLocalRenderVisibility(int visibility) {
        if (localStreamRenderer != null) {
            localStreamRenderer.setVisibility(visibility);
        }
        if (localRenderContainer != null) {
            localRenderContainer.setVisibility(visibility);
        }
    }

    public void setLocalVideoEncodeMirror(boolean mirror) {
        // In auto mirror mode manual mirror calls are ignored and nothing is stored.
        if (mAutoMirror) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to setLocalVideoEncodeMirror, in auto mirror mode.");
            return;
        }
        // Kept so switchCamera can reapply it after switching to a front camera. The value handed
        // to the helper is the inverse of the request, matching switchCamera.
        mCustomEncodeMirror = mirror;
        CustomCapturerTextureHelper.setTextureEncodeMirror(!mirror);
    }


    public void setLocalVideoPreviewMirror(boolean mirror) {
        if (mAutoMirror) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to setLocalVideoPreviewMirror, in auto mirror mode.");
            return;
        }
        if (null != localStreamRenderer) {
            // The preview flag is passed inverted to the renderer.
            localStreamRenderer.setMirror(!mirror);
        }
    }

    public synchronized void setMixedRenderScaleType(int scaleType) {
        mixRenderScaleType = scaleType;
        if (mixedStreamRenderer != null) {
            mixedStreamRenderer.setRenderScaleType(mixRenderScaleType);
        }
    }

    public void setMixedRenderVisibility(int visibility) {
        if (mixedStreamRenderer != null) {
            mixedStreamRenderer.setVisibility(visibility);
        }
        if (mixedRenderContainer != null) {
            mixedRenderContainer.setVisibility(visibility);
        }
    }

    public void setMixedZoomAIOn(boolean enable) {
        if (mixedStreamRenderer != null) {
            mixedStreamRenderer.setZoomAIOn(enable);
        }
    }

    public void setPublishStreamTransparency(float alpha) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "setPublishStreamTransparency transparency=" + alpha);
        // There must be a published local stream id; otherwise nothing is sent.
        if (TextUtils.isEmpty(currentSelfStreamId)) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "setPublishStreamTransparency failed: no local stream.");
            return;
        }
        try {
            // Builds {"action":"transparency","params":{"streamId":id,"alpha":alpha}}.
            // JSONObject.put rejects NaN and infinite values; that throw is caught, so no message
            // is sent for them.
            JSONObject customMessage = new JSONObject();
            JSONObject args = new JSONObject();
            args.put("streamId", currentSelfStreamId);
            args.put("alpha", alpha);
            customMessage.put("action", "transparency");
            customMessage.put("params", args);

            Message msg = new Message();
            msg.what = 115;
            msg.obj = customMessage.toString();
            roomHandler.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setPublishStreamVisible(boolean visible) {
        // Opacity is always changed while capture is running: video starts before alpha becomes 1,
        // and alpha becomes 0 before video stops.
        if (visible) {
            mPublishStreamVisible = true;
            startVideo();
            setPublishStreamTransparency(1.0f);
            visibleSurfaceRenders();
        } else {
            mPublishStreamVisible = false;
            setPublishStreamTransparency(0.f);
            stopVideo();
            invisibleSurfaceRenders();
        }
    }

    public synchronized void setScreenRenderScaleType(int scaleType) {
        screenRenderScaleType = scaleType;
        if (remoteScreenRenderer != null) {
            remoteScreenRenderer.setRenderScaleType(screenRenderScaleType);
        }
    }

    public void setScreenRenderVisibility(int visibility) {
        if (remoteScreenRenderer != null) {
            remoteScreenRenderer.setVisibility(visibility);
        }
        if (screenRenderContainer != null) {
            screenRenderContainer.setVisibility(visibility);
        }
    }

    public void setSpeakerphoneOn(boolean on) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "setSpeakerphoneOn on=" + on);
        if (audioManager != null) {
            // true selects the speakerphone and false the earpiece. Nothing happens while
            // audioManager is null.
            audioManager.a(on ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE);
            audioManager.b(false);
        }
    }

    public void setVideoOpenDelay(boolean videoOpenDelay) {
        this.mVideoOpenDelay = videoOpenDelay;
    }

    public void startAudio() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "startAudio");
        // The mute state is recorded before the internal call.
        mLocalAudioMute = false;
        startAudioInternal(true);
    }

    public void startRecord(RTCActionCallback<String> callback) {
        Message msg = new Message();
        msg.what = 108;
        roomHandler.sendMessage(msg);
        // Start and stop share this one callback field, so the latest call replaces any earlier
        // callback.
        mRecordEventCallback = callback;
    }

    public void startRemoteAudio() {
        Message msg = new Message();
        msg.what = 111;
        roomHandler.sendMessage(msg);
    }

    public void startVideo() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "startVideo: mConnectStatus = " + mConnectStatus);
        // Once connected, the request goes through roomHandler. Otherwise local capture starts at
        // once and frames are enabled on the renderer showing the local stream.
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            Message msg = new Message();
            msg.what = 107;
            roomHandler.sendMessage(msg);
        } else {
            if (localStream != null) {
                localStream.b();//start capture
                isLocalVideoOn = true;
                (bRenderSwitched ? forwardStreamRenderer : localStreamRenderer).enableFrameRender();
            }
        }
    }

    public void stopAudio() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "stopAudio");
        mLocalAudioMute = true;
        stopAudioInternal(true);
    }

    public void stopRecord(RTCActionCallback<String> callback) {
        Message msg = new Message();
        msg.what = 109;
        roomHandler.sendMessage(msg);
        mRecordEventCallback = callback;
    }

    public void stopRemoteAudio() {
        Message msg = new Message();
        msg.what = 110;
        roomHandler.sendMessage(msg);
    }

    public void stopVideo() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "stopVideo: mConnectStatus = " + mConnectStatus);
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            Message msg = new Message();
            msg.what = 106;
            roomHandler.sendMessage(msg);
        } else {
            if (localStream != null) {
                localStream.c();//stop capture
                isLocalVideoOn = false;

                LogUtil.d("VideoConf", "RTCGroupCallManager", "stopVideo: mLocalRenderBgImageUri = " + mLocalRenderBgImageUri + ", bRenderSwitched = " + bRenderSwitched);

                // While disconnected, the placeholder image is drawn only if one was set, on the
                // renderer that currently shows the local stream.
                if (mLocalRenderBgImageUri != null) {
                    //draw local
                    if (bRenderSwitched) {
                        drawForwardRenderNoFrameImage(mLocalRenderBgImageUri);
                    } else {
                        drawLocalRenderNoFrameImage(mLocalRenderBgImageUri);
                    }
                }
            }
        }

    }

    public void switchCamera() {
        switchCamera(null);
    }

    public void switchCamera(final RTCActionCallback<Boolean> callback) {

        synchronized (pendingCameraOperationLock) {
            // Set under the lock before the asynchronous switch begins.
            pendingCameraOperation = true;
        }

        // A switch is attempted only when localStream is an e_2; otherwise the caller gets "Camera
        // not open".
        if (localStream != null && localStream instanceof e_2) {
            e_2.a(new com.intel.webrtc.base.a_2<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "switchCamera: " + success);

                    if (null != callback) {
                        // The caller's callback runs before the pending flag, camera state and
                        // mirroring are updated.
                        callback.onSuccess(success);
                    }

                    synchronized (pendingCameraOperationLock) {
                        pendingCameraOperation = false;
                    }

                    // The success value is taken as "now on the front camera", and the renderer
                    // showing the local stream mirrors to match.
                    isFrontCamera = success;

                    if (bRenderSwitched) {
                        if (forwardStreamRenderer != null) {
                            forwardStreamRenderer.setMirror(isFrontCamera);
                        }
                    } else {
                        if (localStreamRenderer != null) {
                            localStreamRenderer.setMirror(isFrontCamera);
                        }
                    }

                    // Manual mirror mode and front camera:
                    // apply the custom encode mirror
                    if (!mAutoMirror && isFrontCamera) {
                        CustomCapturerTextureHelper.setTextureEncodeMirror(!mCustomEncodeMirror);
                    }

                    // Otherwise, disable horizontal flip
                    else {
                        CustomCapturerTextureHelper.setTextureEncodeMirror(false);
                    }
                }

                @Override
                public void onFailure(u e) {
                    LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to switchCamera : " + e.getMessage());
                    e.printStackTrace();

                    if (null != callback)
                        callback.onFailure(e.getMessage());
                }
            });
        } else {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to switchCamera : no local stream");
            if (null != callback)
                callback.onFailure("Camera not open");
        }
    }

    public void switchVideoViews() {
        switchVideoViews(null);
    }
}
