package com.renvaza.api;

import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvaza.call.QualityDegreeManager;
import com.renvaza.call.CallSessionManager;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.datalog.DataLogger;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.r;
import com.intel.webrtc.base.v;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.webrtc.EglBase;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

// This file shows one part of the RTCGroupCallManager class. This part covers switching
// the local and forward video views, their background images, surface visibility,
// accepting and cancelling a call, destroying resources, and camera flash and focus control.
// Members used here and declared in other parts of the class:
//   private void acceptWithNet(String inviterUid, String extraMessage, boolean acceptWithVideo)
//   private Rect calculateTapArea(float f1, float f2, float f3)
//   private boolean checkNetType()
//   private void drawForwardRenderNoFrameImage(Uri uri)
//   private void drawLocalRenderNoFrameImage(Uri uri)
//   private void invisibleSurfaceRenders()
//   private void leaveRoom(boolean z)
//   private void reportNetworkError()
//   private void sendByeMessage()
//   private void sendCancelMessage(List<String> list, String s1)
//   public void removeFilter()
//   private class RoomHandler extends Handler
//   public interface ExtraListener
//   public interface Listener extends BaseListener
//   public interface BaseListener
public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener, a_2.a_3,
        WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    // 定义一个枚举类型，用来标识群组视频会议中的流类型
    private enum GroupVideoType {
        SELF,       // 自己的流
        MIXED,      // 混合流
        FORWARD,     // 转发流（对方的流）
        SCREEN,  // 屏幕共享流
        NONE        // 无流
    }
    private RTCAudioEventListener audioEventListener;
    private ExtraListener extraListener;
    private boolean mIsUserDisconnect;
    // 定义成员变量
    private RTCCallCaptureType mRtcCallCaptureType;
    private boolean mPublishOnly;
    /**
     * Drives which renderers visibleSurfaceRenders shows.
     */
    private GroupVideoType mGroupVideoType;//当前正在显示什么流
    private RoomHandler roomHandler;
    private HandlerThread roomThread;

    private EglBase rootEglBase;
    private j_2 localStream;

    private boolean isFrontCamera;
    private boolean mAutoMirror;
    /**
     * Read without the lock elsewhere; writes are made under pendingCameraOperationLock.
     */
    private volatile boolean pendingCameraOperation;
    private final Object pendingCameraOperationLock;
    private r lastForwardStream;//对方的流
    private boolean isLocalVideoOn;
    private String mRoomId;
    /**
     * Set only under pendingRenderSwitchLock while a view swap runs.
     */
    private volatile boolean pendingRenderSwitch;
    private final Object pendingRenderSwitchLock;
    /**
     * True while the local stream is drawn in the forward renderer and the forward stream in the
     * local one.
     */
    private boolean bRenderSwitched;
    private Uri mLocalRenderBgImageUri;
    private Uri mForwardRenderBgImageUri;
    private boolean mForwardZoomAIOn;
    private boolean mForwardLarge;
    private int mNetRetryCount;

    // UI工具
    private FrameLayout localRenderContainer;//外层容器
    private WoogeenSurfaceRenderer localStreamRenderer;
    private FrameLayout forwardRenderContainer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private FrameLayout mixedRenderContainer;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private FrameLayout screenRenderContainer;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private int localRenderScaleType;
    private int forwardRenderScaleType;
    private Listener listener;//监听回调
    private BaseListener baseListener;//监听回调
    private org.bradarex.apprtc.a_2 audioManager;

    private QualityDegreeManager qualityDegreeManager;

    private void switchVideoViewInternal(final RTCActionCallback<Boolean> callback) {
        // Both streams are required. On failure the callback gets "no streams" and no state is
        // changed.
        if (localStream == null || lastForwardStream == null) {
            if (callback != null) {
                callback.onFailure("no streams");
            }
            LogUtil.w("VideoConf", "RTCGroupCallManager", "switch video views failed: no streams.");
            return;
        }
        // The flag is raised for the whole swap so other code that reads it can tell a swap is
        // under way. It is cleared below after success and after a caught failure alike.
        synchronized (pendingRenderSwitchLock) {
            pendingRenderSwitch = true;
        }
        try {
            WoogeenSurfaceRenderer.RenderStatistics localRenderStatistics = null;
            if (localStreamRenderer != null) {
                localRenderStatistics = localStreamRenderer.getStatistics();
            }
            WoogeenSurfaceRenderer.RenderStatistics forwardRenderStatistics = null;
            if (forwardStreamRenderer != null) {
                forwardRenderStatistics = forwardStreamRenderer.getStatistics();
            }

            // Statistics follow the stream, not the view. Each renderer takes the statistics of
            // the renderer that showed its new stream until now, so counters carry on across a
            // swap.
            if (bRenderSwitched) {
                // 恢复为未交换
                localStream.k();
                if (localStreamRenderer != null) {
                    localStream.a(localStreamRenderer);
                    localStreamRenderer.setStatistics(forwardRenderStatistics);
                    localStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);
                    localStreamRenderer.setRenderScaleType(localRenderScaleType);
                    localStreamRenderer.setZoomAIOn(false);
                }

                lastForwardStream.k();
                if (forwardStreamRenderer != null) {
                    lastForwardStream.a(forwardStreamRenderer);
                    forwardStreamRenderer.setStatistics(localRenderStatistics);
                    forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.FORWARD);
                    forwardStreamRenderer.setRenderScaleType(forwardRenderScaleType);
                    // Zoom AI applies only to the forward stream. With mForwardLarge set it is on
                    // only in the unswitched layout; otherwise it is on only in the switched one
                    // (see the matching branch below). The local stream never gets it.
                    if (mForwardLarge) {
                        forwardStreamRenderer.setZoomAIOn(mForwardZoomAIOn);
                    } else {
                        forwardStreamRenderer.setZoomAIOn(false);
                    }
                }
            } else {
                // 切换为交换
                localStream.k();
                if (forwardStreamRenderer != null) {
                    localStream.a(forwardStreamRenderer);
                    forwardStreamRenderer.setStatistics(localRenderStatistics);
                    forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);
                    forwardStreamRenderer.setRenderScaleType(localRenderScaleType);
                    forwardStreamRenderer.setZoomAIOn(false);
                }

                lastForwardStream.k();
                if (localStreamRenderer != null) {
                    lastForwardStream.a(localStreamRenderer);
                    localStreamRenderer.setStatistics(forwardRenderStatistics);
                    localStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.FORWARD);
                    localStreamRenderer.setRenderScaleType(forwardRenderScaleType);
                    if (mForwardLarge) {
                        localStreamRenderer.setZoomAIOn(false);
                    } else {
                        localStreamRenderer.setZoomAIOn(mForwardZoomAIOn);
                    }
                }
            }

            // Toggle only after both renderers are rewired. The mirror lines below read the new
            // value, so only the renderer now showing the front camera's local stream is mirrored.
            // For example, switched = true with the front camera leaves the forward renderer
            // mirrored and the local one not.
            bRenderSwitched = !bRenderSwitched;
            if (mAutoMirror) {
                forwardStreamRenderer.setMirror(bRenderSwitched && isFrontCamera);
                localStreamRenderer.setMirror(!bRenderSwitched && isFrontCamera);
            }

            // 切换背景图片
            swithRenderBgImageInternal();

            if (callback != null) {
                callback.onSuccess(bRenderSwitched);
            }
            LogUtil.i("VideoConf", "RTCGroupCallManager", "switch video views success.");
        } catch (v e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("exception");
            }
        }
        synchronized (pendingRenderSwitchLock) {
            pendingRenderSwitch = false;
        }
    }

    /**
     * Background images move with their streams. When switched, the local renderer shows the
     * forward image and the forward renderer shows the local one. Both renderers must be non-null
     * here.
     */
    private void swithRenderBgImageInternal() {
        // Nothing is swapped when no background image is set.
        if (mForwardRenderBgImageUri == null && mLocalRenderBgImageUri == null) {
            return;
        }
        // Both flags are read before anything changes, so each renderer takes over the other's
        // previous state. A renderer whose new stream was drawing a background stops rendering
        // frames.
        boolean bLocalBg = localStreamRenderer.isDrawBackground();
        boolean bForwardBg = forwardStreamRenderer.isDrawBackground();
        LogUtil.d("VideoConf", "RTCGroupCallManager", "swithRenderBgImageInternal: mLocalRenderBgImageUri = " + mLocalRenderBgImageUri + ", mForwardRenderBgImageUri = " + mForwardRenderBgImageUri);
        LogUtil.d("VideoConf", "RTCGroupCallManager", "swithRenderBgImageInternal: bLocalBg = " + bLocalBg + ", bForwardBg = " + bForwardBg);
        if (bRenderSwitched) {
            localStreamRenderer.setmBackgroundImageUri(mForwardRenderBgImageUri);
            forwardStreamRenderer.setmBackgroundImageUri(mLocalRenderBgImageUri);
        } else {
            localStreamRenderer.setmBackgroundImageUri(mLocalRenderBgImageUri);
            forwardStreamRenderer.setmBackgroundImageUri(mForwardRenderBgImageUri);
        }
        localStreamRenderer.setDisableFrameRender(bForwardBg);
        forwardStreamRenderer.setDisableFrameRender(bLocalBg);
    }

    // 交给房间线程取消订阅远端流
    private void unsubscribeStream(r remoteStream) {
        // Code 102 must match the unsubscribe case handled by RoomHandler on the room thread.
        Message message = Message.obtain();
        message.obj = remoteStream;
        message.what = 102;
        roomHandler.sendMessage(message);
    }

    private void uploadQoSLog() {
        DataLogger.uploadLogs(context, RTCConfig.getInstance().getLogRootdir(), true);
    }

    /**
     * With mPublishOnly set, only the local renderer is made visible and the others are left as
     * they are. Otherwise SELF shows the local renderer only, FORWARD shows local and forward,
     * MIXED shows the mixed renderer, SCREEN shows the screen renderer, and NONE hides all four.
     */
    private void visibleSurfaceRenders() {
        if (mPublishOnly) {
            if (localStreamRenderer != null) {
                localStreamRenderer.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (localStreamRenderer != null) {
            boolean bLocalRendererVisible = mGroupVideoType == GroupVideoType.SELF || mGroupVideoType == GroupVideoType.FORWARD;
            localStreamRenderer.setVisibility(bLocalRendererVisible ? View.VISIBLE : View.GONE);
        }

        if (forwardStreamRenderer != null) {
            boolean bForwardStreamRendererVisible = mGroupVideoType == GroupVideoType.FORWARD;
            forwardStreamRenderer.setVisibility(bForwardStreamRendererVisible ? View.VISIBLE : View.GONE);
        }

        if (mixedStreamRenderer != null) {
            boolean bMixedStreamRendererVisible = mGroupVideoType == GroupVideoType.MIXED;
            mixedStreamRenderer.setVisibility(bMixedStreamRendererVisible ? View.VISIBLE : View.GONE);
        }

        if (remoteScreenRenderer != null) {
            boolean bScreenRendererVisible = mGroupVideoType == GroupVideoType.SCREEN;
            remoteScreenRenderer.setVisibility(bScreenRendererVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Defaults to no extra message and accepting with video.
     */
    public void accept(String inviterUid) {
        accept(inviterUid, null);
    }

    /**
     * Defaults to accepting with video.
     */
    public void accept(String inviterUid, String extraMessage) {
        accept(inviterUid, extraMessage, true);
    }

    /**
     * Polling starts at once and repeats every 500 ms until a network is found or the retries run
     * out. Failures raise the counter up to 5, and the sixth failure reports a network error. That
     * makes at most 6 checks, at 0, 500, ... and 2500 ms. The counter is reset on both exits so
     * the next accept starts from zero. acceptWithNet runs on the Timer thread, never on the
     * caller's thread.
     */
    public void accept(String inviterUid, String extraMessage, boolean acceptWithVideo) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose accept.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!checkNetType()) {
                            if (mNetRetryCount < 5) {
                                mNetRetryCount++;
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "User choose accept but no net, retry count = " + mNetRetryCount);
                            } else {
                                mNetRetryCount = 0;
                                timer.cancel();
                                reportNetworkError();
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "User choose accept but no net, limit retry");
                            }
                            return;
                        }
                        mNetRetryCount = 0;
                        timer.cancel();
                        acceptWithNet(inviterUid, extraMessage, acceptWithVideo);
                    }
                }, 0L, 500L);
            }
        }).start();

    }

    // 交给房间线程添加外部输出
    public void addExternalOutput(String outputUrl) {
        // Code 104 must match the external output case handled by RoomHandler.
        Message message = new Message();
        message.what = 104;
        message.obj = outputUrl;
        roomHandler.sendMessage(message);
    }

    public void cancel() {
        cancel(null);
    }

    /**
     * Leaves the room before sending the cancel and bye. A null uid list is passed on to
     * sendCancelMessage.
     */
    public void cancel(String msg) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose cancel.");
        leaveRoom(true);
        sendCancelMessage(null, msg);
        sendByeMessage();
    }

    public void cancel(List<String> uids, String msg) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose cancel.");
        leaveRoom(true);
        sendCancelMessage(uids, msg);
        sendByeMessage();
    }

    /**
     * Renderers are released before their containers are emptied, and each field is nulled so a
     * second call skips what is already gone.
     */
    @Override
    public void destroy() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "destroy");
        if (localStreamRenderer != null) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "localStreamRenderer.release ");
            localStreamRenderer.release();
            localStreamRenderer = null;
        }
        if (forwardStreamRenderer != null) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "forwardStreamRenderer.release ");
            forwardStreamRenderer.release();
            forwardStreamRenderer = null;
        }
        if (mixedStreamRenderer != null) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "mixedStreamRenderer.release ");
            mixedStreamRenderer.release();
            mixedStreamRenderer = null;
        }
        if (remoteScreenRenderer != null) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "remoteScreenRenderer.release ");
            remoteScreenRenderer.release();
            remoteScreenRenderer = null;
        }
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer = null;
        }
        if (forwardRenderContainer != null) {
            forwardRenderContainer.removeAllViews();
            forwardRenderContainer = null;
        }
        if (mixedRenderContainer != null) {
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer = null;
        }
        if (screenRenderContainer != null) {
            screenRenderContainer.removeAllViews();
            screenRenderContainer = null;
        }
        if (rootEglBase != null) {
            rootEglBase = null;
        }
        if (roomThread != null) {
            roomThread.quit();
            roomThread = null;
        }
        if (audioManager != null) {
            audioManager.b();
            audioManager = null;
        }
        if (channel != null) {
            channel.unregisterTelephoneCallListener();
            channel.clearQueuedSipEvent();
            channel.clearQueuedSipMessage();
        }
        if (qualityDegreeManager != null) {
            qualityDegreeManager.stop();
        }
        // Listeners are dropped before the local stream and the audio callbacks are torn down.
        baseListener = null;
        listener = null;
        audioEventListener = null;
        extraListener = null;
        if (localStream != null) {
            localStream.d();
            localStream = null;
        }
        removeFilter();
        // The mute state and these audio callbacks are static, so they would outlive this manager
        // and reach the next call if not reset here.
        WebRtcAudioRecord.setMicrophoneMute(false);

        WebRtcAudioTrack.setErrorCallback(null);
        WebRtcAudioRecord.setErrorCallback(null);
        WebRtcAudioRecord.setRecordDataCallback(null);

        // The process-wide singletons are returned to idle, and the base class is torn down last.
        RTCManagerContainer.getInstance().unsetGroupManager();
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);
        CallSessionManager.getInstance().reset();

        super.destroy();
    }

    /**
     * Nothing is done after the user has disconnected. The camera is left alone during screen
     * capture.
     */
    @Override
    public void enterBackground() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "enterBackground");
        if (mIsUserDisconnect) {
            return;
        }
        if (mRtcCallCaptureType != RTCCallCaptureType.SCREEN_CAPTURE && localStream != null && isLocalVideoOn) {
            localStream.c();
        }
        invisibleSurfaceRenders();
    }

    @Override
    public void enterForeground() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "enterForeground");
        if (mIsUserDisconnect) {
            return;
        }
        visibleSurfaceRenders();
        // With local video off, the local background image is redrawn in whichever renderer now
        // shows the local stream.
        if (mRtcCallCaptureType != RTCCallCaptureType.SCREEN_CAPTURE) {
            if (localStream != null && isLocalVideoOn) {
                localStream.b();
            } else {
                if (mLocalRenderBgImageUri != null) {
                    if (bRenderSwitched) {
                        drawForwardRenderNoFrameImage(mLocalRenderBgImageUri);
                    } else {
                        drawLocalRenderNoFrameImage(mLocalRenderBgImageUri);
                    }
                }
            }
        }
    }

    /**
     * The call ASID is the room id.
     */
    public String getCallASID() {
        return mRoomId;
    }

    /**
     * Synchronized so flash on and off calls never interleave. The flash is only handled for the
     * back camera.
     */
    public synchronized void flashLightOff(RTCActionCallback<Void> callback) {
        if (isFrontCamera) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light: front camera.");
            if (callback != null) {
                callback.onFailure("Can't operation flash in front camera");
            }
            return;
        }
        if (localStream == null || !(localStream instanceof e_2)) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light. Local stream is null.");
            if (callback != null) {
                callback.onFailure("Camera not open");
            }
            return;
        }
        // The pending check holds the lock only for the read. The parameters are applied after it
        // is released.
        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light: camera in operation.");
                if (callback != null) {
                    callback.onFailure("Can't operation flash when camera in operation");
                }
                return;
            }
        }
        Camera.Parameters mParams = e_2.e();
        if (mParams != null) {
            // Turns the flash off. It is called with the same parameter object that flashLightOn
            // uses.
            String flashMode = Camera.Parameters.FLASH_MODE_OFF;
            mParams.setFlashMode(flashMode);
            e_2.a(mParams);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light. Parameter is null.");
            if (callback != null) {
                callback.onFailure("Failed to turn on");
            }
        }
    }

    public synchronized void flashLightOn(RTCActionCallback<Void> callback) {
        if (isFrontCamera) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Failed to turn on flash light: front camera.");
            if (callback != null) {
                callback.onFailure("Can't operation flash in front camera");
            }
            return;
        }
        if (localStream == null || !(localStream instanceof e_2)) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn on flash light: local stream is null.");
            if (callback != null) {
                callback.onFailure("Camera not open");
            }
            return;
        }
        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn on flash light: camera in operation.");
                if (callback != null) {
                    callback.onFailure("Can't operation flash when camera in operation");
                }
                return;
            }
        }
        Camera.Parameters mParams = e_2.e();
        if (mParams != null) {
            // Torch mode keeps the light on continuously rather than firing with capture.
            String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            mParams.setFlashMode(flashMode);
            e_2.a(mParams);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn on flash light: parameter is null.");
            if (callback != null) {
                callback.onFailure("Failed to turn on");
            }
        }
    }

    /**
     * A pending camera operation or a missing camera stream only logs. The listener is told
     * nothing unless focusing actually starts.
     */
    public void focusLocalRenderer(MotionEvent event, final CameraFocusListener listener) {
        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to focus: camera in operation.");
                return;
            }
        }
        String errorMessage = "Failed to focus: camera not open.";
        if (localStream != null && localStream instanceof e_2) {
            float x = event.getX();
            float y = event.getY();
            Camera.Parameters mParams = e_2.e();
            if (mParams != null) {
                // Focusing is attempted only where FOCUS_MODE_AUTO is supported; otherwise the
                // reason is logged.
                List<String> focusModes = mParams.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // The metering area is 1.5 times the focus area around the same tap point.
                    Rect focusRect = calculateTapArea(x, y, 1f);
                    Rect meteringRect = calculateTapArea(x, y, 1.5f);

                    if (mParams.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                        // The weight of 600 lies within the 1 to 1000 range that Camera.Area
                        // accepts. Areas are set only where the device supports at least one.
                        focusAreas.add(new Camera.Area(focusRect, 600));

                        mParams.setFocusAreas(focusAreas);
                    }

                    if (mParams.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        meteringAreas.add(new Camera.Area(meteringRect,600));

                        mParams.setMeteringAreas(meteringAreas);
                    }

                    // The begin callback fires before the focus mode and parameters are applied.
                    if (listener != null) {
                        listener.onFocusBegin();
                    }

                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    e_2.a();
                    e_2.a(mParams);

                    e_2.a(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                // On success, cancelAutoFocus releases the locked focus so a later
                                // tap can focus again. A failed focus is reported to the listener
                                // without cancelling.
                                camera.cancelAutoFocus();
                                if (listener != null) {
                                    listener.onFocusEnd(true);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFocusEnd(false);
                                }
                            }
                        }
                    });
                    return;
                } else {
                    errorMessage = "Auto focus not supported";
                }
            } else {
                errorMessage = "Failed to focus.";
            }
        }
        LogUtil.e("VideoConf", "RTCGroupCallManager", errorMessage);
    }

    /**
     * Returns -1 when there is no camera stream. It returns 0 when parameters are missing or zoom
     * is unsupported; otherwise it returns the Camera zoom index, where 0 means no zoom.
     */
    public int getCameraCurrentZoomFactor() {
        if (localStream != null && localStream instanceof e_2) {
            Camera.Parameters mParams = e_2.e();
            if (mParams != null && mParams.isZoomSupported()) {
                return mParams.getZoom();
            }
            return 0;
        }
        return -1;
    }
}
