/*
 * Runs one live-broadcast session. The constructor sets process-wide audio and encoder options,
 * builds the local and forward renderers, creates the local stream for the chosen capture type and
 * starts a room thread. startLive posts MSG_CONNECT to that thread; a successful connect posts
 * MSG_JOIN, a successful join posts MSG_PUBLISH, and a successful publish starts a one-second
 * stats timer. Remote streams from other channels whose id starts with "tcp-pub" are subscribed
 * and drawn in the forward renderer. Room, timer and SDK callbacks run off the UI thread and pass
 * listener calls through runOnUiThread, except recorded audio data, which goes straight to
 * audioEventListener.
 */
package com.renvaza.api;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.renvaza.bean.AudioDevice;
import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.common.utils.PPPrefHelper;
import com.renvaza.core.CallSessionManager;
import com.renvaza.core.QualityDegreeManager;
import com.renvaza.datalog.ClientInfo;
import com.renvaza.datalog.DataLogger;
import com.renvaza.datalog.LogHeader;
import com.renvaza.datalog.VideoDataLogger;
import com.renvaza.media.MediaUtils;
import com.renvaza.rtc.R;
import com.renvaza.utils.Cons;
import com.renvaza.utils.SdkUtils;
import com.renvaza.utils.ThresholdWindow;
import com.intel.webrtc.conference.c_2;
import com.intel.webrtc.conference.i_2;
import com.intel.webrtc.conference.m;
import com.intel.webrtc.conference.t;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.VideoFrameFilterInterface;
import com.intel.webrtc.base.VideoFrameGeneratorInterface;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.f_2;
import com.intel.webrtc.base.g_2;
import com.intel.webrtc.base.h_2;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.k;
import com.intel.webrtc.base.o;
import com.intel.webrtc.base.q;
import com.intel.webrtc.base.r;
import com.intel.webrtc.base.s;
import com.intel.webrtc.base.u;
import com.intel.webrtc.base.v;
import com.intel.webrtc.base.w;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.bradarex.apprtc.a_2;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CustomCapturerTextureHelper;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoDecoder;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * Besides the room callbacks of c_2.a_2, the class takes raw recorded audio and voice-activity
 * levels from WebRtcAudioRecord. The constructor installs this instance for those only when the
 * matching options are enabled, and destroy removes them again.
 */
public class RTCLiveShowManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener, c_2.a_2, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    private static final String SUB_TAG = "RTCLiveShowManager";
    private static final String TAG = "VideoConf";

    /**
     * Session events for the host app. Every call from this class to these methods is wrapped in
     * runOnUiThread, so implementations run on the UI thread. The int passed to the first-frame
     * methods is one of the STREAM_TYPE constants below.
     */
    public interface BaseListener {
        void onRoomConnected();

        void onRoomDisconnected();

        void onRemoteStreamSubscribed(String stream);

        void onConnectionStatus(ConnectionStats stats, boolean isConnected);

        void onError(int errorId);

        void onAudioDeviceChanged(Set<AudioDevice> availableDevices, AudioDevice selectedAudioDevice);

        void onLocalStreamPublished(String stream);

        void onFirstFrameAvailable(int streamType);

        void onFirstFrameRendered(int streamType);

        void onRoomPKStart();

        void onRoomPKEnd();

        void onCameraClosed();
    }

    /**
     * Adds no methods; it exists as a separate type so that registerListener and
     * registerBaseListener can tell which registration style is in use and refuse to mix them.
     */
    public interface Listener extends BaseListener {

    }

    /**
     * Passed to onFirstFrameAvailable and onFirstFrameRendered: the local value for
     * localStreamRenderer and camera events, the remote value for forwardStreamRenderer.
     */
    public final static int STREAM_TYPE_LOCAL_STREAM = 0;
    public final static int STREAM_TYPE_REMOTE_STREAM = 1;

    public final static int STREAM_CHANGE_VIDEO_ON = 0;
    public final static int STREAM_CHANGE_VIDEO_OFF = 1;
    public final static int STREAM_CHANGE_AUDIO_ON = 2;
    public final static int STREAM_CHANGE_AUDIO_OFF = 3;
    /**
     * Message codes handled by RoomHandler on roomThread. Because a single looper handles them,
     * room steps run one at a time in the order they were posted.
     */
    private final static int MSG_ROOM_DISCONNECTED = 97;
    private final static int MSG_PUBLISH = 98;
    private final static int MSG_CONNECT = 99;
    private final static int MSG_JOIN = 100;
    private final static int MSG_SUBSCRIBE = 101;
    private final static int MSG_UNSUBSCRIBE = 102;
    private final static int MSG_UNPUBLISH = 103;

    /**
     * baseListener receives every session callback. listener is set only by registerListener and
     * also marks that registration style, which blocks a later registerBaseListener.
     */
    private BaseListener baseListener;
    private Listener listener;
    private RTCAudioEventListener audioEventListener;
    private String mMyChannelId;
    /**
     * Built once in the constructor by initLocalStream, and stays null if creation failed.
     * MSG_PUBLISH, getStats and the camera controls all check it before use.
     */
    private j_2 localStream;
    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;

    private FrameLayout localRenderContainer;
    private FrameLayout forwardRenderContainer;
    private int mLocalRenderScaleType;
    private int mForwardRenderScaleType;
    /**
     * Created in initializeConferenceClient with this manager as its callback target; it is used
     * only from RoomHandler and from getStats.
     */
    private c_2 mRoom;
    /**
     * Started in initializeConferenceClient and quit in destroy. Its looper backs roomHandler, so
     * no room request runs on the UI thread.
     */
    private HandlerThread roomThread;

    private RoomHandler roomHandler;
    private EglBase rootEglBase;
    private a_2 audioManager = null;
    private VideoDataLogger liveDataLogger;
    private Timer statsTimer = null;
    private ConnectionStats uplinkStats;
    private String mRoomId;
    private com.renvaza.pingback.GroupCallPingBack livePingBack;
    /**
     * mStartedTimeMs is taken at construction. mConnectingTimeMs stays 0 until the first joinRoom,
     * then keeps that first value. Both are sent with every pingback report.
     */
    private long mStartedTimeMs = 0;
    private long mConnectingTimeMs = 0;
    private QualityDegreeManager qualityDegreeManager;
    /**
     * Remote stream currently attached to forwardStreamRenderer. It is set on subscribe success
     * and cleared on unsubscribe success, and onStreamRemoved compares its id to decide whether to
     * unsubscribe.
     */
    private r forwardStream;
    private ThresholdWindow mAudioLevelWindow;

    private boolean mFrontCamera = true;
    private boolean mAutoMirror = false;
    private boolean mCustomEncodeMirror = false;
    private boolean mEnableAudioStereo = true;
    private boolean mEnableAudioProcessing = false;
    private boolean mEnableAudioRecordData = false;
    private boolean mEnableAudioRecordActiveNotify = false;
    /**
     * Minimum gap between two voice-activity notifications. mAudioRecordActiveLastTimestamp holds
     * the time of the last one and starts at 0, so the first level reading always notifies.
     */
    private long mAudioRecordActiveNotifyIntervalMS = 1000;
    private long mAudioRecordActiveLastTimestamp = 0;
    private boolean mCustomCameraRotate = true;

    private boolean mLocalAudioMute = false;
    /**
     * One-shot guard for reportAudioDeviceError. Nothing in this class sets it back to false, so
     * only the first audio device error of the manager's life reaches the listener.
     */
    private boolean bReportAudioDeviceError = false;
    /**
     * Read when the camera stream parameters are built; setFilter clears it for a filter whose
     * filterType is 102.
     */
    private boolean bCaptureToTexture = true;

    private enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Written from the room thread (connect and join results, leave success) and from the UI
     * thread (onServerDisconnected). joinRoom only proceeds from DISCONNECTED.
     */
    private ConnectStatus mConnectStatus = ConnectStatus.DISCONNECTED;
    private final Object pendingCameraOperationLock = new Object();
    /**
     * Raised while switchCamera is in flight. Writes happen under pendingCameraOperationLock, and
     * the field is volatile so the camera callback thread's reset is seen by the flash and focus
     * checks.
     */
    private volatile boolean pendingCameraOperation = false;
    /**
     * Pinch zoom state for ScaleListener. mScaleFactor is kept between 1 and 3, and
     * mLastScaleFactor is the factor last applied to the camera.
     */
    private float mScaleFactor = 1.f;
    private float mLastScaleFactor = 1.f;
    private RTCLocalScreenCaptureParameters mLocalScreenCaptureParameters = null;
    private VideoFrameGeneratorInterface mCustomizedVideoFrameGenerator = null;
    private RTCAudioDetectMode mAudioRecordActiveDetectMode = RTCAudioDetectMode.NORMAL;

    private int mVideoOutWidth;
    private int mVideoOutHeight;
    private int mVideoOutMaxBitrate;
    private int mVideoOutMinBitrate;
    private int mVideoOutStartBitrate;
    private int mVideoOutMaxFps;

    private EglBase.Context eglShareContext;
    private RTCCallCaptureType mRtcCallCaptureType;

    /**
     * Installs a full Listener. It throws only if a plain BaseListener was registered earlier;
     * replacing one Listener with another is allowed, because the old one passes the instanceof
     * check.
     */
    public void registerListener(Listener listener){
        if (null != this.baseListener && !(this.baseListener instanceof Listener))
            throw  new IllegalStateException("BaseListener and Listener could only choose one.");
        this.baseListener = listener;
        this.listener = listener;
    }

    /**
     * Installs a plain BaseListener. It throws if a Listener is registered; call
     * unregisterListener first to switch styles.
     */
    public void registerBaseListener(BaseListener listener){
        if (null != this.listener)
            throw new IllegalStateException("BaseListener and Listener could only choose one.");
        this.baseListener = listener;
    }


    /**
     * Clears all three listeners. This also lifts the exclusivity check in the two register
     * methods, and any UI runnable that is already queued finds the fields null and skips its
     * callback.
     */
    public void unregisterListener() {
        LogUtil.i(TAG, SUB_TAG, "unregisterListener");
        baseListener = null;
        listener = null;
        audioEventListener = null;
    }

    /**
     * This getter and the two below return listeners with empty call bodies, so whatever is
     * emitted to them is dropped by this manager.
     */
    @Override
    protected Emitter.Listener getMessageListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        };
    }

    @Override
    protected Emitter.Listener getNetworkStatusListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        };
    }

    @Override
    protected Emitter.Listener getEventListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        };
    }

    @Override
    protected void onNetworkReachable(boolean isReachable) {

    }

    /**
     * Turns pinch gestures into camera zoom steps. Only changes of at least 0.2 in the factor
     * reach the camera, which avoids a parameter update on every small gesture event.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The factor accumulates across events. For example, a current 1.0 times a detector
            // factor of 1.5 gives 1.5.
            RTCLiveShowManager.this.mScaleFactor *= scaleGestureDetector.getScaleFactor();
            // The first clamp to 0.1..5 is narrowed right away to 1..3. Zooming out below the
            // unzoomed view or past three times is therefore held at the bound.
            RTCLiveShowManager.this.mScaleFactor = Math.max(0.1f, Math.min(RTCLiveShowManager.this.mScaleFactor, 5.0f));
            if (RTCLiveShowManager.this.mScaleFactor < 1.f) {
                RTCLiveShowManager.this.mScaleFactor = 1.f;
            } else if (RTCLiveShowManager.this.mScaleFactor > 3.f) {
                RTCLiveShowManager.this.mScaleFactor = 3.f;
            }

            // Example: with last 1.5, a new 1.65 differs by 0.15, so the renderer is only redrawn
            // and the camera keeps its zoom. A pinch-in at the 1.0 floor is the exception: it
            // falls through and resends zoom 0.
            if (Math.abs(RTCLiveShowManager.this.mScaleFactor - RTCLiveShowManager.this.mLastScaleFactor) < 0.2) {
                if (Math.abs(RTCLiveShowManager.this.mScaleFactor - 1.f) < 1e-5 && scaleGestureDetector.getScaleFactor() < 1.f)
                    RTCLiveShowManager.this.mScaleFactor = 1.f;
                else {
                    RTCLiveShowManager.this.localStreamRenderer.invalidate();
                    return true;
                }
            }

            // Maps the factor 1..3 to a zoom index 0..60. For example, 1.5 gives (0.5 * 30) = 15;
            // zoomLocalRenderer then caps the value at the camera's maximum.
            RTCLiveShowManager.this.zoomLocalRenderer((int) ((RTCLiveShowManager.this.mScaleFactor - 1) * 30));
            RTCLiveShowManager.this.mLastScaleFactor = RTCLiveShowManager.this.mScaleFactor;
            RTCLiveShowManager.this.localStreamRenderer.invalidate();
            return true;
        }
    }

    /**
     * Builds the whole session except the network connection; startLive starts that. Declared to
     * throw because initializeLogger throws when the native library cannot be loaded, so the
     * manager is never half-built in that case.
     */
    public RTCLiveShowManager(Context context, RTCLiveShowOptions options) throws Exception {
        super(context, null);
        // Option values are copied into fields first, because every init step below reads the
        // fields rather than options.
        mFrontCamera = options.useFrontCamera;
        mCustomCameraRotate = options.customCameraRotate;
        mAutoMirror = options.autoMirror;
        mEnableAudioStereo = options.enableAudioStereo;
        mEnableAudioProcessing = options.enableAudioProcessing;
        mEnableAudioRecordData = options.enableAudioRecordData;
        mEnableAudioRecordActiveNotify = options.enableAudioRecordActiveNotify;
        mAudioRecordActiveNotifyIntervalMS = options.audioRecordActiveNotifyIntervalMS;
        mAudioRecordActiveDetectMode = options.audioRecordActiveDetectMode;
        mVideoOutWidth = options.videoOutWidth;
        mVideoOutHeight = options.videoOutHeight;
        mVideoOutMaxBitrate = options.videoOutMaxBitrate;
        mVideoOutMinBitrate = options.videoOutMinBitrate;
        mVideoOutStartBitrate = options.videoOutStartBitrate;
        mVideoOutMaxFps = options.videoOutMaxFps;
        eglShareContext = options.eglShareContext;
        localRenderContainer = options.localRenderContainer;
        forwardRenderContainer = options.forwardRenderContainer;
        mLocalRenderScaleType = options.localRenderScaleType;
        mForwardRenderScaleType = options.forwardRenderScaleType;
        mRtcCallCaptureType = options.rtcCallCaptureType;
        mLocalScreenCaptureParameters = options.localScreenCaptureParameters;
        mCustomizedVideoFrameGenerator = options.customizedVideoFrameGenerator;

        // Built before the level callback is installed, so the first level reading already has a
        // window. onWebRtcAudioRecordLevelReady still creates it lazily as a fallback.
        createAudioLevelWindows();

        // Volume scales, stereo, OpenSL ES and communication mode are set through static WebRtc
        // setters, so they must be in place before any audio track or record is created for this
        // session.
        WebRtcAudioTrack.setAudioTrackVolumeScale(100);
        WebRtcAudioRecord.setAudioRecordVolumeScale(100);

        WebRtcAudioManager.setStereoOutput(mEnableAudioStereo);
        WebRtcAudioManager.setStereoInput(mEnableAudioStereo);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!RTCConfig.getInstance().isAudioOpenSLESFeatureEnable());
        WebRtcAudioTrack.setCommunicationMode(false);
        WebRtcAudioRecord.setCommunicationMode(false);
        // A null argument leaves this manager out of the data or level path when the option is
        // off, so the callbacks below never run in that case.
        WebRtcAudioRecord.setRecordDataCallback(mEnableAudioRecordData ? this : null);
        WebRtcAudioRecord.setRecordLevelCallback(mEnableAudioRecordActiveNotify ? this : null);

        WebRtcAudioRecord.enableAudioHwEffect(RTCConfig.getInstance().isAudioHwEffectEnable());
        // Record and playback dumps both go under the configured log root directory.
        if (RTCConfig.getInstance().isAudioDumpEnable()) {
            String audioPath = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir();
            WebRtcAudioRecord.enableRecordDump(true, audioPath);
            WebRtcAudioTrack.enableTrackDump(true, audioPath);
        }
        // Playback errors report with bRecord false; all three kinds go through the one-shot
        // reportAudioDeviceError.
        WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack.WebRtcAudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                reportAudioDeviceError(false, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackStartError(String errorMessage) {
                reportAudioDeviceError(false, errorMessage);
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                reportAudioDeviceError(false, errorMessage);
            }
        });
        // Record errors report with bRecord true. The start-error code is not used; only the
        // message is logged.
        WebRtcAudioRecord.setErrorCallback(new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                reportAudioDeviceError(true, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String errorMessage) {
                reportAudioDeviceError(true, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                reportAudioDeviceError(true, errorMessage);
            }
        });

        // Manual QP follows RTCConfig. Custom auto-resize is always turned off for this session.
        MediaCodecVideoEncoder.setUseManuallyComputeQP(RTCConfig.getInstance().isManualQPEnable());
        MediaCodecVideoEncoder.setCustomAutoResizeEnable(false);
        //调整编码Mirror模式
        if (mRtcCallCaptureType != RTCCallCaptureType.CAMERA_CAPTURE) {
            CustomCapturerTextureHelper.setTextureEncodeMirror(false);
        } else {
            // Only camera capture can mirror the encoded image: it is mirrored when the front
            // camera is used and auto mirror is off. Screen and custom capture are always encoded
            // unmirrored.
            if (!mAutoMirror && mFrontCamera) {
                CustomCapturerTextureHelper.setTextureEncodeMirror(true);
            } else {
                CustomCapturerTextureHelper.setTextureEncodeMirror(false);
            }
        }
        CustomCapturerTextureHelper.setHWCodecDynamicRatesEnable(true);

        // An empty roomId leaves mRoomId null. It must be set here because initializeLogger puts
        // it in the log file name and MSG_JOIN sends it as the room.
        if (!TextUtils.isEmpty(options.roomId)) {
            mRoomId = options.roomId;
        }
        mStartedTimeMs = System.currentTimeMillis();

        livePingBack = new com.renvaza.pingback.GroupCallPingBack(this.context, true);
        qualityDegreeManager = new QualityDegreeManager();
        qualityDegreeManager.setListener(this);

        // Device changes are forwarded to baseListener on the UI thread with both sets of
        // arguments unchanged.
        audioManager = a_2.a(this.context, false, new a_2.a_3() {
            @Override
            public void onAudioDeviceChanged(final Set<AudioDevice> availableAudioDevices, final AudioDevice selectedAudioDevice) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onAudioDeviceChanged(availableAudioDevices, selectedAudioDevice);
                        }
                    }
                });
            }
        });

        LogUtil.d(TAG, SUB_TAG, "Initializing the audio manager...");
        audioManager.a();

        // The integer 1 is passed to the encoder and decoder hardware H264 setters before any
        // stream is created.
        MediaCodecVideoEncoder.setEnableHwH264(1);
        MediaCodecVideoDecoder.setEnableHwH264(1);

        // Order matters: logging first, so later steps are logged. Then renderers, because stream
        // creation attaches localStreamRenderer. Then the conference client, which creates
        // roomHandler. The local stream comes last.
        this.initializeLogger();
        this.initializeRenders();
        this.initializeConferenceClient();

        this.initLocalStream();
    }

    @Override
    public void onMessageReceived(String senderId, String message, boolean isBroadcast) {
        LogUtil.d(TAG, SUB_TAG, "onMessageReceived from " + senderId + ", msg=" + message);
    }

    /**
     * Logs the error and reports error code 303 to baseListener on the UI thread. The flag is set
     * before posting, so errors arriving on other audio threads are dropped at once rather than
     * queuing further runnables.
     */
    private void reportAudioDeviceError(final boolean bRecord, final String errorMessage) {
        if (bReportAudioDeviceError)
            return;

        bReportAudioDeviceError = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG, SUB_TAG, "onAudioError " + (bRecord ? "Record : " : "Track : ") + errorMessage);

                if (null != baseListener) {
                    baseListener.onError(303);
                }
            }
        });
    }

    /**
     * Picks the two integers for ThresholdWindow from the detect mode: NORMAL uses 3 and 5,
     * VERY_SENSITIVE 1 and 1, SENSITIVE 1 and 2, SLOW 4 and 6; the third argument is always 100.
     * It does nothing if a window already exists, so a mode change after construction has no
     * effect.
     */
    private void createAudioLevelWindows() {
        if (null == mAudioLevelWindow) {
            int nCount = 3, nThreshold = 5;
            switch (mAudioRecordActiveDetectMode) {
                case NORMAL:
                    break;
                case VERY_SENSITIVE:
                    nCount = nThreshold = 1;
                    break;
                case SENSITIVE:
                    nCount = 1;
                    nThreshold = 2;
                    break;
                case SLOW:
                    nCount = 4;
                    nThreshold = 6;
                    break;
            }
            mAudioLevelWindow = new ThresholdWindow(nCount, nThreshold, 100);
        }
    }

    @Override
    public void onWebRtcAudioRecordDataReady(byte[] bytes, int sizeInByte, int samplesRate, int sampleMSec, int channelCount) {
        if (null != audioEventListener) {
            audioEventListener.onGotRecordAudioData(bytes, sizeInByte, samplesRate, sampleMSec, channelCount);
        }
    }

    @Override
    public void onWebRtcAudioRecordLevelReady(final int voiceActive) {
        if (null == mAudioLevelWindow)
            createAudioLevelWindows();

        final int voiceActiveUI = mAudioLevelWindow.getActive(voiceActive);

        long tick = System.currentTimeMillis();
        // Throttle example: with a 1000 ms interval and the last notify at 5000 ms, a reading at
        // 5600 ms is not sent, and one at 6000 ms is sent and becomes the new last time.
        if (tick - mAudioRecordActiveLastTimestamp >= mAudioRecordActiveNotifyIntervalMS) {
            mAudioRecordActiveLastTimestamp = tick;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != audioEventListener) {
                        audioEventListener.onGotRecordAudioActive(voiceActiveUI);
                    }
                }
            });
        }
    }

    @Override
    public void onQualityDegreeReady(int degree) {

    }

    /**
     * Chooses the local stream by capture type: screen, custom, or camera for any other value.
     * Each creator leaves localStream null on failure.
     */
    private synchronized void initLocalStream() {
        if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE) {
            initLocalScreenStream();
        } else if (mRtcCallCaptureType == RTCCallCaptureType.CUSTOM_CAPTURE) {
            initExternalCameraStream();
        } else {
            initLocalCameraStream();
        }
    }

    /**
     * Builds the camera stream with video only when at least one camera exists and with the
     * current bCaptureToTexture. Camera callbacks become listener calls: onCameraClosed, error
     * code 302 on camera error, and a local first-frame notice.
     */
    private synchronized void initLocalCameraStream() {
        try {
            f_2.a_2[] cameraTypes = f_2.a();
            boolean hasCamera = cameraTypes.length > 0;
            LogUtil.i(TAG, SUB_TAG, "initLocalCameraStream, hasCamera = " + hasCamera);
            LogUtil.i(TAG, SUB_TAG, "LocalCameraStreamParameters hasVideo = " + hasCamera + ", captureToTexture = " + bCaptureToTexture);
            f_2 cameraParameters = new f_2(hasCamera, true, bCaptureToTexture, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraClosed() {
                    LogUtil.d(TAG, SUB_TAG, "onCameraClosed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != baseListener) {
                                baseListener.onCameraClosed();
                            }
                        }
                    });
                }

                @Override
                public void onCameraDisconnected() {
                    LogUtil.i(TAG, SUB_TAG, "onCameraDisconnected");
                }

                @Override
                public void onCameraError(String errorMessage) {
                    LogUtil.e(TAG, SUB_TAG, "onCameraError : " + errorMessage);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != baseListener) {
                                baseListener.onError(302);
                            }
                        }
                    });
                }

                @Override
                public void onCameraFreezed(String errorMessage) {
                    LogUtil.i(TAG, SUB_TAG, "onCameraFreezed");
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    LogUtil.i(TAG, SUB_TAG, "onCameraOpening");
                }

                @Override
                public void onFirstFrameAvailable() {
                    LogUtil.d(TAG, SUB_TAG, "onFirstFrameAvailable local stream");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != baseListener) {
                                baseListener.onFirstFrameAvailable(STREAM_TYPE_LOCAL_STREAM);
                            }
                        }
                    });
                }
            });
            // With a single camera it is used as is, otherwise the requested side is chosen
            f_2.a(cameraTypes.length == 1 ? cameraTypes[0] : (mFrontCamera ? f_2.a_2.FRONT : f_2.a_2.BACK));

            // A 0 width or height falls back to the MediaUtils defaults for this device, and an
            // fps of 0 or less falls back to 15.
            int width = mVideoOutWidth == 0 ? MediaUtils.getDefaultVideoWidth(context) : mVideoOutWidth;
            int height = mVideoOutHeight == 0 ? MediaUtils.getDefaultVideoHeight(context) : mVideoOutHeight;
            int fps = mVideoOutMaxFps <= 0 ? 15 : mVideoOutMaxFps;
            f_2.a(width, height);
            f_2.a(fps);
            f_2.a(mEnableAudioProcessing);
            LogUtil.i(TAG, SUB_TAG, "LocalCameraStreamParameters width = " + width + " height = " + height + ", fps = " + fps
                    + ", enableAudioProcessing = " + mEnableAudioProcessing);

            // The renderer is attached right after creation, which is why initializeRenders must
            // run before this method.
            localStream = new e_2(cameraParameters);
            localStream.a(localStreamRenderer);
        } catch (Exception e) {
            // Any failure is caught and logged, and a partly built stream is released.
            // Construction carries on with localStream null, so MSG_PUBLISH later returns without
            // publishing.
            LogUtil.e(TAG, SUB_TAG, "create LocalCameraStream failed: " + e.getMessage());
            if (localStream != null) {
                localStream.d();
                localStream = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * Needs mLocalScreenCaptureParameters. With null parameters only an error is logged and
     * localStream stays null.
     */
    private synchronized void initLocalScreenStream() {
        if (mLocalScreenCaptureParameters != null) {
            try {
                localStream = new h_2(mLocalScreenCaptureParameters);
                localStream.a(localStreamRenderer);
                LogUtil.i(TAG, SUB_TAG, "create LocalScreenStream " + mLocalScreenCaptureParameters.toString());
            } catch (v e) {
                LogUtil.e(TAG, SUB_TAG, "create LocalScreenStream failed: " + e.getMessage());
                e.printStackTrace();
                if (localStream != null) {
                    localStream.d();
                    localStream = null;
                }
            }
        } else {
            LogUtil.e(TAG, SUB_TAG, "create LocalScreenStream failed: parameters is null.");
        }
    }

    /**
     * Wraps mCustomizedVideoFrameGenerator. On either exception type a partly built stream is
     * released and localStream stays null.
     */
    private synchronized void initExternalCameraStream() {
        try {
            localStream = new g_2(mCustomizedVideoFrameGenerator, true);
            localStream.a(localStreamRenderer);
            LogUtil.i(TAG, SUB_TAG, "create LocalCustomizedStream");
        } catch (w | v e) {
            LogUtil.e(TAG, SUB_TAG, "create LocalCustomizedStream failed: " + e.getMessage());
            e.printStackTrace();
            if (localStream != null) {
                localStream.d();
                localStream = null;
            }
        }
    }

    /**
     * Builds the ICE server list, creates mRoom with this manager as its callback target, and
     * starts roomThread with its handler.
     */
    private void initializeConferenceClient() {
        com.intel.webrtc.a.b_2 iceServerConfig = new com.intel.webrtc.a.b_2();
        List<PeerConnection.IceServer> iceServerList = new ArrayList<>();

        // STUN and TURN addresses are read from the same preference key with the same default;
        // only the scheme prefix differs.
        String stunServerUrl = "stun:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.rtc-host.example");
        String turnServerUrl = "turn:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.rtc-host.example");
        LogUtil.i(TAG, SUB_TAG, "initializeConferenceClient, stun = " + stunServerUrl);
        LogUtil.i(TAG, SUB_TAG, "initializeConferenceClient, turn = " + turnServerUrl);
        iceServerList.add(new PeerConnection.IceServer(stunServerUrl));
        // TURN is added only when both the uid and the server token are non-empty; otherwise the
        // list holds just the STUN entry.
        if (!TextUtils.isEmpty(RTCConfig.getInstance().getUid()) && !TextUtils.isEmpty(RTCConfig.getInstance().getServerToken())) {
            iceServerList.add(new PeerConnection.IceServer(turnServerUrl, RTCConfig.getInstance().getUid(), RTCConfig.getInstance().getServerToken()));
        }

        // If setting the list throws, the error is only printed and the room is still created with
        // this config.
        try {
            iceServerConfig.a(iceServerList);
        } catch (u e) {
            e.printStackTrace();
        }

        mRoom = new c_2(iceServerConfig);
        mRoom.a(this);
        roomThread = new HandlerThread("Room Thread");
        roomThread.start();
        roomHandler = new RoomHandler(roomThread.getLooper());
        LogUtil.i(TAG, SUB_TAG, "initializeConferenceClient, mcu2 = " + RTCConfig.getInstance().getMcu2ServerUrl());
    }

    /**
     * Starts the log4j file log and loads the native library. A failed load throws, which aborts
     * the constructor.
     */
    private void initializeLogger() throws Exception {
        Date nowDate = new Date();
        // A fixed pattern with digits only, so the file name does not depend on the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String nowFormatDate = dateFormat.format(nowDate);

        String rootPath = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir() + File.separator + "hydra_log";
        // Name layout: Live_<uid>_<roomId>_<timestamp>.<appId>.txt under hydra_log. mRoomId is
        // null here when no room id was given.
        String fileName = rootPath + File.separator + "Live_"
                + RTCConfig.getInstance().getUid() + "_" + mRoomId + "_" + nowFormatDate + "." + RTCConfig.getInstance().getAppId() + ".txt";
        File f = new File(rootPath);

        // File.mkdir creates only the last directory, so the parent log root must already exist
        // for this to succeed.
        if (!f.exists()) {
            f.mkdir();
        }

        LogUtil.initLog4jConfigur();
        LogUtil.configureLog(fileName, TAG, RTCConfig.getInstance().getLog4jLevel());

        boolean isNativeLoaded = Logging.loadNativeLibrary();
        if (!isNativeLoaded) {
            throw new Exception("failed to load rtc native lib.");
        } else {
            Logging.enableLogRegister();
        }

        LogUtil.i(TAG, SUB_TAG, "Start group video call log : <" + mRoomId + ">.");
        LogUtil.i(TAG, SUB_TAG, "Hydra WebRTC SDK Info : " + SdkUtils.getSdkInfo());
    }

    /**
     * Creates both renderers, a shared EGL base, and first-frame hooks that report local or remote
     * stream types. It then puts each renderer into its container.
     */
    private void initializeRenders() {
        localStreamRenderer = new WoogeenSurfaceRenderer(this.context.getApplicationContext());
        localStreamRenderer.setId(R.id.group_local_surface_render);
        localStreamRenderer.setRenderScaleType(mLocalRenderScaleType);
        localStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);

        forwardStreamRenderer = new WoogeenSurfaceRenderer(this.context.getApplicationContext());
        forwardStreamRenderer.setId(R.id.group_forward_surface_render);
        forwardStreamRenderer.setRenderScaleType(mForwardRenderScaleType);
        forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.FORWARD);

        // With a share context from the options, the renderers share textures with the host app's
        // EGL context; otherwise a new standalone context is made.
        rootEglBase = eglShareContext != null ? EglBase.create(eglShareContext) : EglBase.create();
        com.intel.webrtc.base.c_2.a(this.context.getApplicationContext());
        com.intel.webrtc.base.c_2.a(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());

        // The RendererEvents bodies are empty; first-frame notices come instead through the
        // FrameEvent hooks and are tagged STREAM_TYPE_LOCAL_STREAM.
        localStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, SUB_TAG, "onFirstFrameAvailable stream type = " + String.valueOf(type));
                        if (null != baseListener) {
                            baseListener.onFirstFrameAvailable(STREAM_TYPE_LOCAL_STREAM);
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d(TAG, SUB_TAG, "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onFirstFrameRendered(STREAM_TYPE_LOCAL_STREAM);
                        }
                    }
                });
            }
        });

        // The same hooks as the local renderer, but tagged STREAM_TYPE_REMOTE_STREAM.
        forwardStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d(TAG, SUB_TAG, "onFirstFrameAvailable stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onFirstFrameAvailable(STREAM_TYPE_REMOTE_STREAM);
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d(TAG, SUB_TAG, "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onFirstFrameRendered(STREAM_TYPE_REMOTE_STREAM);
                        }
                    }
                });
            }
        });

        // The preview is mirrored only for camera capture with the front camera; screen and custom
        // previews keep the renderer's default.
        if (mRtcCallCaptureType == RTCCallCaptureType.CAMERA_CAPTURE)
            localStreamRenderer.setMirror(mFrontCamera);
        localStreamRenderer.setZOrderMediaOverlay(true);

        // Each container is emptied before its renderer is added, so a reused container holds only
        // this session's view. A null container leaves that renderer off screen.
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer.addView(localStreamRenderer);
        }
        if (forwardRenderContainer != null) {
            forwardRenderContainer.removeAllViews();
            forwardRenderContainer.addView(forwardStreamRenderer);
        }
    }

    /**
     * Starts the connect, join and publish chain; see joinRoom for the state guard.
     */
    public void startLive() {
        LogUtil.d(TAG, SUB_TAG, "User start live.");
        joinRoom();
    }

    public void stopLive() {
        LogUtil.i(TAG, SUB_TAG, "User stop live.");
        leaveRoom();
    }

    /**
     * Runs the cleanup on the UI thread: stops stats polling, sends two connection status calls
     * with null stats, sets DISCONNECTED so joinRoom can run again, then reports
     * onRoomDisconnected.
     */
    @Override
    public void onServerDisconnected() {
        LogUtil.i(TAG, SUB_TAG, "onServerDisconnected lastStatus=" + mConnectStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, SUB_TAG, "onServerDisconnected ConnectStatus=" + mConnectStatus);
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }

                if (null != baseListener) {
                    baseListener.onConnectionStatus(null, false);
                    baseListener.onConnectionStatus(null, true);
                }

                mConnectStatus = ConnectStatus.DISCONNECTED;
                LogUtil.i(TAG, SUB_TAG, "listener.onRoomDisconnected");
                if (null != baseListener) {
                    baseListener.onRoomDisconnected();
                }
            }
        });
    }

    @Override
    public void onStatusReported(String code, String message, String event, String callId) {
        LogUtil.e(TAG, SUB_TAG, "Receive statusReport code=" + code + " message=" + message + " event=" + event + " callId=" + callId);
    }

    @Override
    public void onUserJoined(t user, List<t> participants) {
        LogUtil.i(TAG, SUB_TAG, "onUserJoined name=" + user.b() + ", role=" + user.a());
    }

    @Override
    public void onUserLeft(t user, List<t> participants) {
        LogUtil.i(TAG, SUB_TAG, "onUserLeft name=" + user.b() + ", role=" + user.a());
    }

    @Override
    public synchronized void onStreamAdded(final r remoteStream) {
        LogUtil.i(TAG, SUB_TAG, "onStreamAdded: streamId = " + remoteStream.f() + ", from " + remoteStream.e());
        if (remoteStream instanceof q) {
            LogUtil.d(TAG, SUB_TAG, "onStreamAdded event: RemoteScreenStream");
            // A screen stream is treated as our own only in screen capture mode and when it comes
            // from our channel; other screen streams are only logged.
            if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE && TextUtils.equals(remoteStream.e(), mMyChannelId)) {
                LogUtil.i(TAG, SUB_TAG, "onStreamAdded self screen stream, ignore it");
                final String selfStreamId = remoteStream.f();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onLocalStreamPublished(selfStreamId);
                        }
                    }
                });
            }
        } else if (remoteStream instanceof m) {
            LogUtil.d(TAG, SUB_TAG, "onStreamAdded event: RemoteMixedStream");
        } else {
            // Before the join succeeds, mMyChannelId is null, and a stream whose owner is also
            // null counts as our own here.
            if (!TextUtils.equals(remoteStream.e(), mMyChannelId)) {
                LogUtil.d(TAG, SUB_TAG, "onStreamAdded event: RemoteCameraStream");
                if (remoteStream.f().startsWith("tcp-pub"))
                    subscribeStream(remoteStream);
            } else {
                LogUtil.i(TAG, SUB_TAG, "onStreamAdded self forward stream, ignore it");
                final String selfStreamId = remoteStream.f();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onLocalStreamPublished(selfStreamId);
                        }
                    }
                });
            }
        }
    }

    @Override
    public synchronized void onStreamRemoved(final r remoteStream) {
        LogUtil.i(TAG, SUB_TAG, "onStreamRemoved: streamId = " + remoteStream.f());
        if (null != forwardStream && TextUtils.equals(remoteStream.f(), forwardStream.f())) {
            unsubscribeStream(forwardStream);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != baseListener) {
                    baseListener.onRoomPKEnd();
                }
            }
        });
    }

    @Override
    public void onStreamOnOff(r remoteStream, String msg) {
        LogUtil.d(TAG, SUB_TAG, "onStreamOnOff streamId=" + remoteStream.f());
    }

    /**
     * Any stream error, including one with a null stream, is reported as error code 206.
     */
    @Override
    public void onStreamError(s stream, u e) {
        LogUtil.i(TAG, SUB_TAG, "onStreamError, streamId=" + (null == stream ? "null" : stream.f()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG, SUB_TAG, "Error : 206");
                if (null != baseListener) {
                    baseListener.onError(206);
                }
            }
        });
    }

    /**
     * Runs each room step on roomThread. Results come back in callbacks that may post the next
     * step (connect to join to publish) or hand listener calls to the UI thread.
     */
    private class RoomHandler extends Handler {
        RoomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, SUB_TAG, "RoomHandler msg == " + msg.what);
            switch (msg.what) {
                // Subscribes with two boolean options set true and H264 as the codec; the pingback
                // subscribe timer starts before the request is sent.
                case MSG_SUBSCRIBE:
                    final com.intel.webrtc.a.s subscribeOptions = new com.intel.webrtc.a.s();
                    subscribeOptions.a(true);
                    subscribeOptions.b(true);
                    subscribeOptions.a(k.b_2.H264);

                    final r remoteStream = (r) (msg.obj);
                    livePingBack.markSubscribeStart();
                    mRoom.a(remoteStream, subscribeOptions, new com.intel.webrtc.base.a_2<r>() {
                        @Override
                        public void onFailure(u err) {
                            LogUtil.w(TAG, SUB_TAG, "onStreamSubscribe failed streamId=" + remoteStream.f() + ", err=" + err.getMessage());

                            // A null message, or one starting with "Left conference before" or
                            // "Stream is in subscribing", is only logged. Any other failure
                            // reports error code 204 and a 204 pingback failure.
                            if (err.getMessage() == null || err.getMessage().startsWith("Left conference before") || err.getMessage().startsWith("Stream is in subscribing")) {
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, SUB_TAG, "Error : 204");
                                        if (null != baseListener) {
                                            baseListener.onError(204);
                                        }
                                    }
                                });
                                livePingBack.reportFailure(NetTypeUtils.GetNetType(context), mStartedTimeMs, mConnectingTimeMs, RTCConfig.getInstance().getUid(), NetTypeUtils.getNetDetail(context), "204");
                                err.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(final r remoteStream) {
                            LogUtil.i(TAG, SUB_TAG, "onStreamSubscribed streamId=" + remoteStream.f());
                            try {
                                LogUtil.d(TAG, SUB_TAG, "onStreamSubscribed ForwardStream");
                                // The new stream replaces forwardStream before it is attached; a
                                // stream already shown is not detached first.
                                forwardStream = remoteStream;
                                if (forwardStreamRenderer != null) {
                                    forwardStreamRenderer.resetStatistics();
                                    forwardStream.a(forwardStreamRenderer);
                                }

                                LogUtil.i(TAG, SUB_TAG, "Remote stream is attached to a view.");
                                // Reads forwardStream when the runnable runs, not when it is
                                // posted, so an unsubscribe finishing in between could leave it
                                // null.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != baseListener) {
                                            baseListener.onRemoteStreamSubscribed(forwardStream.f());
                                        }
                                        if (null != baseListener) {
                                            baseListener.onRoomPKStart();
                                        }
                                    }
                                });
                                livePingBack.reportSubscribeSuccess(NetTypeUtils.GetNetType(context), mStartedTimeMs, mConnectingTimeMs, System.currentTimeMillis(), RTCConfig.getInstance().getUid(), NetTypeUtils.getNetDetail(context));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // The request uses the stream from the message, while the detach on success uses
                // the forwardStream field.
                case MSG_UNSUBSCRIBE:
                    final r stream = (r) (msg.obj);
                    LogUtil.i(TAG, SUB_TAG, "UnSubscribe Stream streamId=" + stream.f());
                    mRoom.b(stream, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i(TAG, SUB_TAG, "onStreamUnSubscribed streamId=" + stream.f());
                            try {
                                LogUtil.d(TAG, SUB_TAG, "onStreamUnSubscribed ForwardStream");
                                // forwardStream is detached and cleared only while the renderer
                                // exists. After destroy nulls the renderer, the field keeps its
                                // last stream.
                                if (forwardStreamRenderer != null) {
                                    forwardStreamRenderer.cleanFrame();
                                    forwardStream.b(forwardStreamRenderer);
                                    forwardStream = null;
                                }
                            } catch (v e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.d(TAG, SUB_TAG, "onStreamUnSubscribed failed streamId=" + stream.f() + ", err=" + e.getMessage());
                            e.printStackTrace();
                        }
                    });
                    break;
                // Sends the uid, token and expire time from RTCConfig to the mcu2 server URL.
                // Success posts MSG_JOIN to this same handler; failure sets DISCONNECTED and
                // reports error code 207.
                case MSG_CONNECT:
                    JSONObject connectInfo = new JSONObject();
                    try {
                        connectInfo.put("userName", RTCConfig.getInstance().getUid());
                        connectInfo.put("token", RTCConfig.getInstance().getToken());
                        connectInfo.put("expireTime", RTCConfig.getInstance().getExpireTime());

                        mRoom.a(RTCConfig.getInstance().getMcu2ServerUrl(), connectInfo, new com.intel.webrtc.base.a_2<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                Message message = new Message();
                                message.what = MSG_JOIN;
                                roomHandler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(u exception) {
                                LogUtil.e(TAG, SUB_TAG, "" + exception.getLocalizedMessage());
                                mConnectStatus = ConnectStatus.DISCONNECTED;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, SUB_TAG, "Error : 207");
                                        if (null != baseListener) {
                                            baseListener.onError(207);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Joins mRoomId under the uid. Failure sets DISCONNECTED and reports error code
                // 203, as does a JSON build error.
                case MSG_JOIN:
                    JSONObject joinInfo = new JSONObject();
                    try {
                        joinInfo.put("userName", RTCConfig.getInstance().getUid());
                        joinInfo.put("room", mRoomId);
                        mRoom.a(joinInfo, new com.intel.webrtc.base.a_2<t>() {
                            @Override
                            public void onSuccess(t participant) {
                                LogUtil.i(TAG, SUB_TAG, "My channel Id: " + participant.c());
                                // The channel id must be stored before publishing: onStreamAdded
                                // compares stream owners to it to spot our own streams.
                                mMyChannelId = participant.c();
                                mConnectStatus = ConnectStatus.CONNECTED;
                                if (null != audioManager) {
                                    audioManager.a(true);
                                }
                                // Queues MSG_PUBLISH behind this callback instead of publishing
                                // inline, so the publish runs on roomThread.
                                startSelfVideo();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != baseListener) {
                                            baseListener.onRoomConnected();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(u e) {
                                LogUtil.e(TAG, SUB_TAG, "join failure: " + e.getMessage());
                                mConnectStatus = ConnectStatus.DISCONNECTED;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, SUB_TAG, "Error : 203");
                                        if (null != baseListener) {
                                            baseListener.onError(203);
                                        }
                                    }
                                });

                                livePingBack.reportFailure(NetTypeUtils.GetNetType(context), mStartedTimeMs, mConnectingTimeMs, RTCConfig.getInstance().getUid(), NetTypeUtils.getNetDetail(context), "203");
                            }
                        });
                    } catch (JSONException e) {
                        LogUtil.e(TAG, SUB_TAG, "" + e.getLocalizedMessage());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e(TAG, SUB_TAG, "Error : 203");
                                if (null != baseListener) {
                                    baseListener.onError(203);
                                }
                            }
                        });
                    }
                    break;
                case MSG_PUBLISH:
                    // Without a local stream (creation failed or already released) nothing is
                    // published and no error is reported.
                    if (localStream == null) {
                        return;
                    }

                    i_2 publishOptions = new i_2();
                    // A 0 option means a default: with all three at 0, max is 300, min 30, start
                    // 300 / 2 = 150. With max 800 and start 0, start becomes 400.
                    int maxBitrate = mVideoOutMaxBitrate == 0 ? 300 : mVideoOutMaxBitrate;
                    int minBitrate = mVideoOutMinBitrate == 0 ? 30 : mVideoOutMinBitrate;
                    int startBitrate = mVideoOutStartBitrate == 0 ? (maxBitrate / 2) : mVideoOutStartBitrate;
                    publishOptions.a(maxBitrate);
                    publishOptions.b(minBitrate);
                    publishOptions.c(startBitrate);
                    publishOptions.d(64);
                    publishOptions.a(k.b_2.H264);

                    LogUtil.i(TAG, SUB_TAG, "Publish rotate=" + mCustomCameraRotate);
                    // mCustomCameraRotate comes from options.customCameraRotate and is passed
                    // unchanged into the publish options.
                    publishOptions.a(mCustomCameraRotate);

                    mRoom.a(localStream, publishOptions, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i(TAG, SUB_TAG, "onStreamPublished");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stats polling begins only after a successful publish,
                                    // because getStats reads the local stream's connection stats.
                                    enableStatsEvents(true, 1000);
                                }
                            });
                            livePingBack.reportPublishSuccess(NetTypeUtils.GetNetType(context), mStartedTimeMs, mConnectingTimeMs, RTCConfig.getInstance().getUid(), NetTypeUtils.getNetDetail(context));
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.w(TAG, SUB_TAG, "onStreamPublish failed:" + e.getMessage());
                            // A null message or one starting with "Left conference before" is only
                            // logged. Other failures report error code 205 and a 205 pingback
                            // failure.
                            if (e.getMessage() == null || e.getMessage().startsWith("Left conference before")) {
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, SUB_TAG, "Error : 205");
                                        if (null != baseListener) {
                                            baseListener.onError(205);
                                        }
                                    }
                                });

                                livePingBack.reportFailure(NetTypeUtils.GetNetType(context), mStartedTimeMs, mConnectingTimeMs, RTCConfig.getInstance().getUid(), NetTypeUtils.getNetDetail(context), "205");
                            }
                            e.printStackTrace();
                        }
                    });
                    break;
                // On success the local stream is released and cleared, so a later MSG_PUBLISH
                // would find nothing to publish.
                case MSG_UNPUBLISH:
                    if (localStream != null) {
                        mRoom.a((o) localStream, new com.intel.webrtc.base.a_2<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                LogUtil.d(TAG, SUB_TAG, "onStreamUnPublished");
                                localStream.d();
                                localStream = null;
                            }

                            @Override
                            public void onFailure(u e) {
                                LogUtil.w(TAG, SUB_TAG, "onStreamUnPublished failed:" + e.getMessage());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            }
                        });
                    }
                    break;
                // Success only sets DISCONNECTED. Failure releases the local stream and reports
                // onRoomDisconnected on the UI thread.
                case MSG_ROOM_DISCONNECTED:
                    mRoom.a(new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i(TAG, SUB_TAG, "leave room success.");
                            mConnectStatus = ConnectStatus.DISCONNECTED;
                        }

                        @Override
                        public void onFailure(u ce) {
                            ce.printStackTrace();
                            LogUtil.w(TAG, SUB_TAG, "leave room failed:" + ce.getMessage());
                            if (localStream != null) {
                                localStream.d();
                                localStream = null;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != baseListener) {
                                        LogUtil.d(TAG, SUB_TAG, "listener.onRoomDisconnected");
                                        baseListener.onRoomDisconnected();
                                    }
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Restarting cancels any existing timer first, so at most one poller runs. Polling runs on the
     * Timer's own thread, every interval ms, starting at once.
     */
    private void enableStatsEvents(boolean enable, int interval) {
        LogUtil.i(TAG, SUB_TAG, "enableStatsEvents");
        if (enable) {
            try {
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }

                statsTimer = new Timer();
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getStats();
                    }
                }, 0, interval);
            } catch (Exception e) {
                LogUtil.e(TAG, SUB_TAG, "Can not schedule statistics timer : " + e.getMessage());
            }
        } else {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * Runs on the stats timer thread. Each sample goes to the data logger and pingback with null
     * as their second argument; the listener then gets it on the UI thread.
     */
    private void getStats() {
        LogUtil.d(TAG, SUB_TAG, "getStats");
        // Without a room or local stream, the quality manager gets a null sample. The listener
        // gets a null status only if localStream is still null when the UI runnable runs.
        if (mRoom == null || localStream == null) {
            LogUtil.d(TAG, SUB_TAG, "getStats null");
            if (qualityDegreeManager != null) {
                qualityDegreeManager.update((ConnectionStats) null, false);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != baseListener && null == localStream) {
                        baseListener.onConnectionStatus(null, true);
                    }
                }
            });
            return;
        }

        mRoom.a((s) localStream, new com.intel.webrtc.base.a_2<ConnectionStats>() {
            @Override
            public void onSuccess(final ConnectionStats connectionStats) {
                // The latest sample is kept in uplinkStats; the data logger and pingback are
                // skipped when they have been released.
                uplinkStats = connectionStats;

                if (liveDataLogger != null) {
                    liveDataLogger.updateStats(uplinkStats, null);
                }

                if (livePingBack != null) {
                    livePingBack.updateStats(uplinkStats, null);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener && null != connectionStats) {
                            baseListener.onConnectionStatus(connectionStats, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(u exception) {
                LogUtil.w(TAG, SUB_TAG, "getStats fails to get local stream info");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseListener) {
                            baseListener.onConnectionStatus(null, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both helpers only queue work. The request runs later on roomThread, so the stream passed in
     * is the one used even if the callers' fields change.
     */
    private void unsubscribeStream(r stream) {
        Message msg = Message.obtain();
        msg.obj = stream;
        msg.what = MSG_UNSUBSCRIBE;
        roomHandler.sendMessage(msg);
    }

    private void subscribeStream(r stream) {
        Message msg = Message.obtain();
        msg.obj = stream;
        msg.what = MSG_SUBSCRIBE;
        roomHandler.sendMessage(msg);
    }

    /**
     * Queues MSG_PUBLISH. It is called from the join callback, so the publish runs after the join
     * result on the same thread.
     */
    private synchronized void startSelfVideo() {
        Message msg = new Message();
        msg.what = MSG_PUBLISH;
        roomHandler.sendMessage(msg);
    }

    private void invisibleSurfaceRenders() {
        if (localStreamRenderer != null) {
            localStreamRenderer.setVisibility(View.GONE);
        }
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setVisibility(View.GONE);
        }
    }

    /**
     * Used by enterForeground; a renderer already released by destroy is skipped.
     */
    private void visibleSurfaceRenders() {
        if (localStreamRenderer != null) {
            localStreamRenderer.setVisibility(View.VISIBLE);
        }
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only DISCONNECTED lets a join start; it moves to CONNECTING before posting MSG_CONNECT.
     * While CONNECTING or CONNECTED a second call only logs a warning.
     */
    private void joinRoom() {
        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
            mConnectStatus = ConnectStatus.CONNECTING;
            LogUtil.i(TAG, SUB_TAG, "join room");
            Message msg = new Message();
            msg.what = MSG_CONNECT;
            roomHandler.sendMessage(msg);

            if (null != audioManager)
                audioManager.c();

            // mConnectingTimeMs is set, and the data logger opened, only on the first join of this
            // manager's life; a later join keeps the first time and does not reopen the logger.
            if (mConnectingTimeMs == 0) {
                mConnectingTimeMs = System.currentTimeMillis();
                openDataLogger();
            }

            if (livePingBack != null) {
                livePingBack.setRoomId(mRoomId);
            }
        } else {
            LogUtil.w(TAG, SUB_TAG, "join room failed: wrong state " + mConnectStatus);
        }
    }

    /**
     * Queues the room leave, then at once closes the data logger, releases the pingback when
     * RTCConfig asks for pingback, and uploads logs, without waiting for the leave result.
     */
    private void leaveRoom() {
        Message msg = new Message();
        msg.what = MSG_ROOM_DISCONNECTED;
        roomHandler.sendMessage(msg);
        closeDataLogger();
        if (RTCConfig.getInstance().isNeedPingback())
            livePingBack.release();

        this.uploadQoSLog();
    }

    private void closeDataLogger() {
        if (liveDataLogger != null) {
            liveDataLogger.close();
            liveDataLogger = null;
        }
    }

    /**
     * If open fails the logger is dropped to null, so getStats and closeDataLogger skip it.
     */
    private void openDataLogger() {
        LogUtil.d(TAG, SUB_TAG, "openDataLogger ");
        LogHeader header = new LogHeader();
        header.sdkVersion = ClientInfo.getClientCode();
        header.userId = mRoomId;
        header.roomId = RTCConfig.getInstance().getUid();
        liveDataLogger = new VideoDataLogger(header, RTCConfig.getInstance().getLogRootdir());

        if (!liveDataLogger.open()) {
            liveDataLogger = null;
        }
    }

    private void uploadQoSLog() {
        DataLogger.uploadLogs(context, RTCConfig.getInstance().getLogRootdir(), true);
    }

    /**
     * Asks the camera stream to switch and, on success, takes the result as the new mFrontCamera.
     * It then sets the preview and encode mirror to match. The callback sees the result before the
     * pending flag is cleared.
     */
    public void switchCamera(final RTCActionCallback<Boolean> callback) {
        // Raised before the switch starts and cleared when the switch ends, so flash and focus
        // are refused while a switch is in flight.
        synchronized (pendingCameraOperationLock) {
            pendingCameraOperation = true;
        }

        // Only an e_2 local stream is handled; otherwise the flag is cleared and the callback gets
        // "Camera not open".
        if (localStream != null && localStream instanceof e_2) {
            e_2.a(new com.intel.webrtc.base.a_2<Boolean>() {
                @Override
                public void onSuccess(Boolean res) {
                    LogUtil.d(TAG, SUB_TAG, "switchCamera: " + res);
                    if (null != callback) {
                        callback.onSuccess(res);
                    }

                    synchronized (pendingCameraOperationLock) {
                        pendingCameraOperation = false;
                    }
                    mFrontCamera = res;
                    if (localStreamRenderer != null) {
                        localStreamRenderer.setMirror(mFrontCamera);
                    }

                    // Encode mirror after a switch: off in auto mirror mode and for the back
                    // camera. On the front camera it is the inverse of mCustomEncodeMirror,
                    // matching what setLocalVideoEncodeMirror set.
                    if (mAutoMirror) {
                        CustomCapturerTextureHelper.setTextureEncodeMirror(false);
                    } else {
                        if (mFrontCamera) {
                            CustomCapturerTextureHelper.setTextureEncodeMirror(!mCustomEncodeMirror);
                        } else {
                            CustomCapturerTextureHelper.setTextureEncodeMirror(false);
                        }
                    }
                }

                @Override
                public void onFailure(u exception) {
                    LogUtil.w(TAG, SUB_TAG, "Fail to switchCamera : " + exception.getMessage());
                    synchronized (pendingCameraOperationLock) {
                        pendingCameraOperation = false;
                    }
                    exception.printStackTrace();
                    if (null != callback) {
                        callback.onFailure(exception.getMessage());
                    }
                }
            });
        } else {
            LogUtil.w(TAG, SUB_TAG, "Fail to switchCamera : no local stream");
            synchronized (pendingCameraOperationLock) {
                pendingCameraOperation = false;
            }
            if (null != callback) {
                callback.onFailure("Camera not open");
            }
        }
    }

    public void removeFilter() {
        e_2.g();
    }

    /**
     * Must run before the camera stream is created for the byte-buffer change to matter, since
     * bCaptureToTexture is read only when the camera parameters are built.
     */
    public void setFilter(VideoFrameFilterInterface filter) {
        if (null != filter && filter.filterType() == 102) {
            bCaptureToTexture = false;
            LogUtil.i(TAG, SUB_TAG, "VideoFrameFilterInterface use byte buffer, CaptureToTexture=" + bCaptureToTexture);
        }
        e_2.a(filter);
    }

    /**
     * Mutes the WebRtc microphone input and passes true to audioManager.d; unmuteAudio reverses
     * both with false.
     */
    public void muteAudio() {
        LogUtil.i(TAG, SUB_TAG, "muteAudio");
        mLocalAudioMute = true;
        stopAudioInternal();
    }

    public void unmuteAudio() {
        LogUtil.i(TAG, SUB_TAG, "unmuteAudio");
        mLocalAudioMute = false;
        startAudioInternal();
    }

    private void startAudioInternal() {
        WebRtcAudioRecord.setMicrophoneMute(false);
        if (null != audioManager) {
            audioManager.d(false);
        }
    }

    private void stopAudioInternal() {
        WebRtcAudioRecord.setMicrophoneMute(true);
        if (null != audioManager) {
            audioManager.d(true);
        }
    }

    /**
     * Tears down in a fixed order: views and renderers, stats timer, room thread, audio manager,
     * listeners, local stream, filter, then the static WebRtc audio hooks.
     */
    @Override
    public void destroy() {
        LogUtil.i(TAG, SUB_TAG, "destroy");
        if (null != localStreamRenderer) {
            LogUtil.d(TAG, SUB_TAG, "localStreamRenderer.release ");
            localStreamRenderer.release();
            localStreamRenderer = null;
        }
        if (null != forwardStreamRenderer) {
            LogUtil.d(TAG, SUB_TAG, "forwardStreamRenderer.release ");
            forwardStreamRenderer.release();
            forwardStreamRenderer = null;
        }

        if (null != localRenderContainer) {
            localRenderContainer.removeAllViews();
            localRenderContainer = null;
        }

        if (null != forwardRenderContainer) {
            forwardRenderContainer.removeAllViews();
            forwardRenderContainer = null;
        }

        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        if (null != rootEglBase) {
            rootEglBase = null;
        }

        // HandlerThread.quit stops the looper without running queued messages. Room steps posted
        // just before destroy, such as a stopLive leave, may not run.
        if (roomThread != null) {
            roomThread.quit();
            roomThread = null;
        }

        if (null != audioManager) {
            audioManager.b();
            audioManager = null;
        }

        if (qualityDegreeManager != null) {
            qualityDegreeManager.release();
        }

        // Listeners are cleared before the local stream is released, so callbacks raised during
        // teardown reach no listener.
        baseListener = null;
        listener = null;
        audioEventListener = null;
        if (null != localStream) {
            localStream.d();
            localStream = null;
        }

        removeFilter();

        // The microphone mute and the audio callbacks are static state, so they are reset here to
        // keep them from carrying into the next session.
        WebRtcAudioRecord.setMicrophoneMute(false);
        WebRtcAudioTrack.setErrorCallback(null);
        WebRtcAudioRecord.setErrorCallback(null);
        WebRtcAudioRecord.setRecordDataCallback(null);
        WebRtcAudioRecord.setRecordLevelCallback(null);
        CallSessionManager.getInstance().release();
        super.destroy();
    }

    /**
     * Shows the renderers again and, except for screen capture, calls b() on the local stream;
     * enterBackground calls c() under the same conditions.
     */
    @Override
    public void enterForeground() {
        LogUtil.i(TAG, SUB_TAG, "enterForeground");
        visibleSurfaceRenders();
        if (mRtcCallCaptureType != RTCCallCaptureType.SCREEN_CAPTURE) {
            if (localStream != null) {
                localStream.b();
            }
        }
    }

    @Override
    protected void onListenersRegistered() {

    }

    @Override
    public void enterBackground() {
        LogUtil.i(TAG, SUB_TAG, "enterBackground");
        if (mRtcCallCaptureType != RTCCallCaptureType.SCREEN_CAPTURE) {
            if (localStream != null) {
                localStream.c();
            }
        }
    }

    /**
     * Both volume setters forward the percent to the static WebRtc setters, which affect all
     * record or playback, not just this session.
     */
    public void setAudioRecordVolume(int percent) {
        WebRtcAudioRecord.setAudioRecordVolumeScale(percent);
    }

    public void setAudioPlayerVolume(int percent) {
        WebRtcAudioTrack.setAudioTrackVolumeScale(percent);
    }

    /**
     * The argument is inverted: true leaves the preview unmirrored and false mirrors it. In auto
     * mirror mode the call is refused.
     */
    public void setLocalVideoPreviewMirror(boolean mirrorFlip) {
        if (mAutoMirror) {
            LogUtil.w(TAG, SUB_TAG, "Fail to setLocalVideoPreviewMirror, in auto mirror mode.");
            return;
        }

        if (null != localStreamRenderer)
            localStreamRenderer.setMirror(!mirrorFlip);
    }

    /**
     * Stores the choice for switchCamera and sets the encode mirror to its inverse, so true gives
     * an unmirrored encoded image. In auto mirror mode the call is refused.
     */
    public void setLocalVideoEncodeMirror(boolean mirrorFlip) {
        if (mAutoMirror) {
            LogUtil.w(TAG, SUB_TAG, "Fail to setLocalVideoEncodeMirror, in auto mirror mode.");
            return;
        }

        mCustomEncodeMirror = mirrorFlip;
        CustomCapturerTextureHelper.setTextureEncodeMirror(!mirrorFlip);
    }

    /**
     * The new scale type is stored even when the renderer is gone, so it is kept in the field
     * after destroy.
     */
    public synchronized void setLocalRenderScaleType(int scaleType) {
        mLocalRenderScaleType = scaleType;
        if (localStreamRenderer != null) {
            localStreamRenderer.setRenderScaleType(mLocalRenderScaleType);
        }
    }

    public synchronized void setForwardRenderScaleType(int scaleType) {
        mForwardRenderScaleType = scaleType;
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setRenderScaleType(mForwardRenderScaleType);
        }
    }

    public boolean getCurrentCamera() {
        return mFrontCamera;
    }

    /**
     * Checks in order: front camera, no e_2 stream, camera operation pending; each failure reports
     * a distinct message. Otherwise it sets torch mode in the parameters and passes them back
     * through e_2.a.
     */
    public synchronized void flashLightOn(final RTCActionCallback<Void> callback) {
        if (mFrontCamera) {
            LogUtil.w(TAG, SUB_TAG, "Failed to turn on flash light: front camera.");
            if (null != callback) {
                callback.onFailure("Can't operation flash in front camera");
            }
            return;
        }

        if (localStream == null || !(localStream instanceof e_2)) {
            LogUtil.e(TAG, SUB_TAG, "Failed to turn on flash light: local stream is null.");
            if (null != callback) {
                callback.onFailure("Camera not open");
            }
            return;
        }

        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e(TAG, SUB_TAG, "Failed to turn on flash light: camera in operation.");
                if (null != callback) {
                    callback.onFailure("Can't operation flash when camera in operation");
                }
                return;
            }
        }

        Camera.Parameters para = e_2.e();
        if (null != para) {
            para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            e_2.a(para);
            if (null != callback) {
                callback.onSuccess(null);
            }
        } else {
            LogUtil.e(TAG, SUB_TAG, "Failed to turn on flash light: parameter is null.");
            if (null != callback) {
                callback.onFailure("Failed to turn on");
            }
        }
    }

    /**
     * Same checks and flow as flashLightOn, but sets FLASH_MODE_OFF.
     */
    public synchronized void flashLightOff(final RTCActionCallback<Void> callback) {
        if (mFrontCamera) {
            LogUtil.w(TAG, SUB_TAG, "Failed to turn off flash light: front camera.");
            if (null != callback) {
                callback.onFailure("Can't operation flash in front camera");
            }
            return;
        }

        if (localStream == null || !(localStream instanceof e_2)) {
            LogUtil.e(TAG, SUB_TAG, "Failed to turn off flash light. Local stream is null.");
            if (null != callback) {
                callback.onFailure("Camera not open");
            }
            return;
        }

        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e(TAG, SUB_TAG, "Failed to turn off flash light: camera in operation.");
                if (null != callback) {
                    callback.onFailure("Can't operation flash when camera in operation");
                }
                return;
            }
        }

        Camera.Parameters para = e_2.e();
        if (null != para) {
            para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            e_2.a(para);
            if (null != callback) {
                callback.onSuccess(null);
            }
        } else {
            LogUtil.e(TAG, SUB_TAG, "Failed to turn off flash light. Parameter is null.");
            if (null != callback) {
                callback.onFailure("Failed to turn on");
            }
        }
    }

    /**
     * Returns -1 when localStream is null or not an e_2, and 0 when the parameters are null or
     * zoom is unsupported; otherwise the camera's max zoom index.
     */
    public int getCameraMaxZoomFactor() {
        if (localStream == null || !(localStream instanceof e_2)) {
            return -1;
        }

        Camera.Parameters parameters = e_2.e();
        if (null != parameters) {
            if (parameters.isZoomSupported()) {
                return parameters.getMaxZoom();
            }
        }

        return 0;
    }

    /**
     * Same return rules as getCameraMaxZoomFactor, but gives the current zoom index.
     */
    public int getCameraCurrentZoomFactor() {
        if (localStream == null || !(localStream instanceof e_2)) {
            return -1;
        }

        Camera.Parameters parameters = e_2.e();
        if (null != parameters) {
            if (parameters.isZoomSupported()) {
                return parameters.getZoom();
            }
        }

        return 0;
    }

    public void zoomLocalRenderer(int zoom) {
        if (localStream == null || !(localStream instanceof e_2)) {
            return;
        }

        LogUtil.i(TAG, SUB_TAG, "zoom camera: " + zoom);
        // Negative input becomes 0 and values above the max are capped. For example, 60 with a max
        // of 40 sets 40.
        if (zoom < 0) {
            zoom = 0;
        }
        Camera.Parameters parameters = e_2.e();
        if (null != parameters) {
            if (parameters.isZoomSupported()) {
                int maxZoom = getCameraMaxZoomFactor();
                parameters.setZoom(zoom > maxZoom ? maxZoom : zoom);

                e_2.a(parameters);
            }
        }
    }

    /**
     * The max is checked first, so if min were greater than max the result would be max.
     * calculateTapArea always passes min -1000 and max 1000 - areaSize.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    // Maps a touch point on the preview to the camera's -1000..1000 area coordinates
    private Rect calculateTapArea(float x, float y, float coefficient) {
        // The area side is 200 scaled by the coefficient: 200 for focus and 300 for metering at
        // 1.5. The centerX and centerY variables hold the container's full width and height.
        int areaSize = Float.valueOf(200 * coefficient).intValue();
        int centerX = localRenderContainer.getWidth();
        int centerY = localRenderContainer.getHeight();

        // The touch y sets the rectangle's left and the touch x, negated, sets its top. Example
        // with a 1080x1920 container, tap at (540, 960) and coefficient 1: left = 0 - 100 = -100,
        // top = 0 - 100 = -100, giving (-100, -100, 100, 100).
        int left = clamp((int) ((y / (float) centerY) * 2000 - 1000) - areaSize / 2, -1000, 1000 - areaSize);
        // Edge case: a tap at (0, 0) gives left -1100, clamped to -1000, and top 900, clamped to
        // 800, so the area stays inside the 2000-unit square.
        int top = clamp((int) (-(x / (float) centerX) * 2000 + 1000) - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Focuses and meters around a tap on the preview. It returns silently during a camera switch,
     * without an e_2 stream, with null parameters, or when auto focus mode is unsupported; in
     * those cases neither listener method is called.
     */
    public void focusLocalRenderer(MotionEvent motionEvent, final CameraFocusListener listener) {
        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e(TAG, SUB_TAG, "Failed to focus: camera in operation.");
                return;
            }
        }

        if (localStream == null || !(localStream instanceof e_2)) {
            LogUtil.e(TAG, SUB_TAG, "Failed to focus: camera not open.");
            return;
        }

        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        Camera.Parameters parameters = e_2.e();
        if (null == parameters) {
            LogUtil.e(TAG, SUB_TAG, "Failed to focus.");
            return;
        }

        if (!parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            LogUtil.e(TAG, SUB_TAG, "Auto focus not supported");
            return;
        }

        Rect focusRect = calculateTapArea(x, y, 1.f);
        Rect meteringRect = calculateTapArea(x, y, 1.5f);

        // Areas are set only when the camera supports at least one; both use weight 600 and share
        // the tap centre, with metering 1.5 times larger.
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusArea = new ArrayList<>();
            focusArea.add(new Camera.Area(focusRect, 600));
            parameters.setFocusAreas(focusArea);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 600));
            parameters.setMeteringAreas(meteringAreas);
        }

        // onFocusBegin fires before the parameters are applied. onFocusEnd later comes from the
        // camera's auto focus callback with its success flag.
        if (null != listener)
            listener.onFocusBegin();

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        e_2.a();
        e_2.a(parameters);
        e_2.a(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                CameraFocusListener focusListener = listener;
                // On success the auto focus run is cancelled before the listener is told; on
                // failure only the listener is told.
                if (success) {
                    camera.cancelAutoFocus();
                    if (null == listener)
                        return;
                    focusListener = listener;
                    focusListener.onFocusEnd(true);
                } else {
                    if (null == listener)
                        return;
                    focusListener = listener;
                    focusListener.onFocusEnd(false);
                }
            }
        });
    }
}
