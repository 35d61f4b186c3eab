package com.renvaza.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.renvaza.bean.AudioDevice;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.datalog.VideoDataLogger;
import com.renvaza.media.MediaUtils;
import com.renvaza.pingback.GroupCallPingBack;
import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.utils.Cons;
import com.renvaza.utils.ThresholdWindow;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.conference.t;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.VideoFrameGeneratorInterface;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.r;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import org.webrtc.CustomCapturerTextureHelper;
import org.webrtc.EglBase;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * Manages one group call: room join, publish and subscribe, rendering of local, forward, mixed and
 * screen streams, and audio device events. The constructor also applies audio settings shared by
 * the whole process.
 */
public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener, a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback,
        WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    
    private static final String TAG = "VideoConf";

    private static final String SUB_TAG = "RTCGroupCallManager";

    /**
     * These codes share the values 101–104 with MSG_SUBSCRIBE through MSG_UNPUBLISH. The two sets
     * can't be told apart if they ever travel through the same message field.
     */
    public static final int GROUP_CALL_INVITE = 101;

    public static final int GROUP_CALL_ACCEPT = 102;

    public static final int GROUP_CALL_NETCHANGE = 103;

    public static final int GROUP_CALL_JOIN = 104;

    private static final int MSG_CREATE_TOKEN = 97;
    private static final int MSG_ROOM_DISCONNECTED = 98;
    private static final int MSG_PUBLISH = 99;
    private static final int MSG_LOGIN = 100;
    private static final int MSG_SUBSCRIBE = 101;
    private static final int MSG_UNSUBSCRIBE = 102;
    private static final int MSG_UNPUBLISH = 103;
    private static final int MSG_ADD_OUTPUT = 104;
    private static final int MSG_REMOVE_OUTPUT = 105;
    private static final int MSG_PAUSE_LOCAL_VIDEO = 106;
    private static final int MSG_PLAY_LOCAL_VIDEO = 107;
    private static final int MSG_START_RECORD = 108;
    private static final int MSG_STOP_RECORD = 109;
    private static final int MSG_PAUSE_REMOTE_AUDIO = 110;
    private static final int MSG_PLAY_REMOTE_AUDIO = 111;
    private static final int MSG_PAUSE_LOCAL_AUDIO = 112;
    private static final int MSG_PLAY_LOCAL_AUDIO = 113;
    private static final int MSG_SEND_SYNC_DATA = 114;
    private static final int MSG_SEND_CMD_DATA = 115;

    public static final int STREAM_CHANGE_VIDEO_ON = 0;
    public static final int STREAM_CHANGE_VIDEO_OFF = 1;
    public static final int STREAM_CHANGE_AUDIO_ON = 2;
    public static final int STREAM_CHANGE_AUDIO_OFF = 3;

    public static final int STREAM_TYPE_LOCAL_STREAM = 0;
    public static final int STREAM_TYPE_MIXED_STREAM = 1;
    public static final int STREAM_TYPE_FORWARD_STREAM = 2;
    public static final int STREAM_TYPE_SCREEN_STREAM = 3;

    public interface Listener extends BaseListener {

        void onGroupCallRequestFailure(String peerId, int code);

        void onGroupCallBusy(String peerId);

        void onGroupCallCancel(String inviterId, String groupId);

        void onGroupCallRemoteHandle();

        void onGroupCallAccepted(String acceptId, String groupId);

        void onGroupCallRejected(String inviterId, String groupId);

        void onGroupCallUserByeSelf();

        void onCustomMessageReceived(String peerId, String msg);


    }

    public interface ExtraListener {
        void onGotSessionId(String sessionId, int recorderIndex);
        void onLiveShowStarted();
        void onLiveShowEnded();
        void onEtherpadOpened();
        void onTelephoneCallStateChanged(int callState);
        void onQualityUpdate(int quality);

    }

    private interface RoomEventCallback {
        void onJoinSuccess();

        void onPublishSuccess();

        void onSubscribeSuccess();
    }

    private enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    // 流播放模式
    private enum GroupVideoType {
        SELF, // 自己作为视频输入
        MIXED, // 混合视频
        FORWARD, // 转发视频
        SCREEN, // 共享视频
        NONE
    }

    private Set<String> inviteMembers = new HashSet<>();
    private BaseListener baseListener;
    private Listener listener;
    private ExtraListener extraListener;
    private RTCAudioEventListener audioEventListener;
    private Map<String, String> extraInfo;
    private ThresholdWindow mAudioLevelWindow;
    private int mRoomUserCount;
    private String mSessionId;
    private r lastForwardStream;
    private r lastScreenStream;
    private r lastMixedStream;
    /**
     * Copy-on-write lists give iterators a snapshot, so a list can be walked while another thread
     * adds or removes streams.
     */
    private List<r> forwardStreamLists = new CopyOnWriteArrayList<>();
    private List<r> screenStreamLists = new CopyOnWriteArrayList<>();
    private List<r> mixedStreamLists = new CopyOnWriteArrayList<>();
    private List<String> selfForwardStreamIdLists = new CopyOnWriteArrayList<>();
    private List<t> historyUserLists = new CopyOnWriteArrayList<>();

    // 订阅类型设置
    private final int MIXED_SUB_MASK = 1;
    private final int FORARD_SUB_MASK = 16;
    private final int SCREEN_SUB_MASK = 256;
    private int subscribeState = 0;

    private int renderZorderType = 0; // default
    private WoogeenSurfaceRenderer localStreamRenderer;
    /**
     * ARGB 0x00000000 means fully transparent. The background colors are replaced in the
     * constructor only when the options supply colors.
     */
    private int localBackgroundColor = 0x00000000;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private int forwardBackgroundColor = 0x00000000;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private int mixedBackgroundColor = 0x00000000;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private int remoteBackgroundColor = 0x00000000;

    private String mRoomId;
    private String mMyId;
    private String mRecorderId;
    private String mMyChannelId;

    private boolean isCallSelf;
    private String mEncodeToken;
    private org.bradarex.apprtc.a_2 audioManager = null;

    /**
     * Volatile because the stream id is written and read from different threads.
     */
    private volatile String currentSelfStreamId;
    private j_2 localStream;
    private Timer statsTimer;
    private ConnectionStats uplinkStats;
    private ConnectionStats downlinkStats;
    private a_2 mRoom;

    private VideoDataLogger groupDataLogger;
    private HandlerThread roomThread;
    private HandlerThread mRenderThread;
    private Handler mRenderThreadHandler;
    private RoomHandler roomHandler;

    private ConnectStatus mConnectStatus = ConnectStatus.DISCONNECTED;

    private String mCallId = null;
    private boolean bRenderSwitched = false;
    private boolean bAcceptRemoteHandler = true;
    private boolean bInviteResetFlag = true;

    // 是否使用转发模式
    private boolean mUseForwardMode = false;

    // 仅转发模式标志
    private boolean mOnlyForwardMode = false;
    private boolean mIsUserDisconnect = false;
    private boolean mWaitNetRecover = false;
    private boolean mAcceptMobileNet = false;
    private boolean mHasJoinRoom = false;

    // 共享屏幕模式
    private boolean mShareScreenMode = false;

    private boolean mHasStartSelfVideo = false;

    private boolean mServerReconnectRequest = false;
    private boolean isFrontCamera = true;
    private boolean mAutoMirror = true;
    private boolean mCustomEncodeMirror = false;
    private boolean mEnableAudioStereo = false;
    private boolean mEnableAudioProcessing = true;
    private boolean mEnableAudioRecordData = false;
    private boolean mEnableAudioRecordActiveNotify = false;
    private boolean mEnableAutoReconnect = true;
    private boolean mReconnectDependOnNetChange = false;

    private boolean isExternalOutputRunning = false;
    
    private boolean isLocalVideoOn = true;
    
    //Flag to indicate whether camera or custom input is used
    private boolean useCamera = false;


    // 接听时是否开启视频
    private boolean mAcceptWithVideo = true;

    // 是否对方邀请来的
    private boolean mInviteOnly = false;

    // 是否对方邀请来并且只对方邀请后有效
    private boolean mAcceptOnce = false;

    // 是否自动控制视频渲染，业务使用自定义渲染时需要将其设置为false
    private boolean mAutoRenderControl = true;

    private boolean mRoomJoined = false;

    private boolean mSubscribeOnly = false;
    private boolean mPublishOnly = false;
    private boolean mPublishStreamVisible = true;
    private int mMixedLayoutId = -1;
    /**
     * Empty string rather than null until a subscription id is known.
     */
    private String mSubscriptionId = "";
    private long callStartedTimeMs = 0;
    private long callConnectingTimeMs = 0;

    // 缩放因子
    private float mScaleFactor = 1.0f;

    // 当前流播放模式/渲染模式
    private GroupVideoType mGroupVideoType = GroupVideoType.NONE;

    /**
     * Each lock guards the volatile flag declared right after it. The flag can be read without the
     * lock, but check-and-set should hold the lock.
     */
    private final Object pendingCameraOperationLock = new Object();
    private volatile boolean pendingCameraOperation = false;

    private final Object pendingRenderSwitchLock = new Object();
    private volatile boolean pendingRenderSwitch = false;

    private boolean mCameraOpenStatus = false;

    /**
     * Still honored: when true, the constructor forces image capture.
     */
    @Deprecated
    private boolean mUseFakeCamera = false;

    private Uri mLocalFakeCameraImageUri = null;

    // 本地屏幕共享参数
    private RTCLocalScreenCaptureParameters mLocalScreenCaptureParameters = null;

    // 客户自定义视频输出帧提供接口
    private VideoFrameGeneratorInterface mCustomizedVideoFrameGenerator = null;
    // 客户自定义采集视频是否旋转
    private boolean mCustomCameraRotate = true;

    private Uri mLocalRenderBgImageUri = null;
    private Uri mForwardRenderBgImageUri = null;

    private boolean mAutoRetryEnable = true;
    private int mAutoRetryTimes = 0;
    private boolean mVideoOpenDelay = false;
    private boolean mForwardZoomAIOn = false;
    private boolean mForwardLarge = true;
    private boolean mLocalAudioMute = false; // 本地音频传输是否mute

    /**
     * This is only a default; the constructor always overwrites it from the options.
     */
    private long mAudioRecordActiveNotifyIntervalMS = 1000; // 监测间隔：1000ms
    private RTCAudioDetectMode mAudioRecordActiveDetectMode = RTCAudioDetectMode.NORMAL;

    private boolean bCaptureToTexture = true; // 使用textrue进行采集编码
    private boolean bReportAudioDeviceError = false;

    private long recordAudioActiveLastTimestamp = 0; // 录制响度最后处理时间

    private boolean bUserDenyUseMobile = false; // 用户是否拒绝使用移动网络

    private RoomEventCallback mRoomEventCallback = null;
    private RTCActionCallback mRecordEventCallback = null;

    private int mCameraOpenCount = 0;
    private int mNetRetryCount = 0;

    private float mLastScaleFactor = 1.0f;

    private String mCreatorId;
    private String mGroupId;
    private String mPeerToGroupPeerId;
    private String mDeviceId;
    private boolean mIsAudioOnly;
    private int mRoomType;
    private int videoOutWidth;
    private int videoOutHeight;
    private int videoOutMaxBitrate;
    private int videoOutMinBitrate;
    private int videoOutStartBitrate;
    private int videoOutMaxFps;
    private String mPtMessage;
    private EglBase.Context eglShareContext;
    private FrameLayout localRenderContainer;
    private FrameLayout forwardRenderContainer;
    private FrameLayout mixedRenderContainer;
    private FrameLayout screenRenderContainer;
    private int localRenderScaleType;
    private int forwardRenderScaleType;
    private int mixRenderScaleType;
    private int screenRenderScaleType;
    private RTCCallCaptureType mRtcCallCaptureType;
    private GroupCallPingBack groupPingBack;
    private QualityDegreeManager qualityDegreeManager;

    /**
     * 群聊专用构造函数
     */
    public RTCGroupCallManager(Context context, RTCGroupOptions options) {
        // Builds the manager without a signal channel, so telephone call callbacks are never
        // registered.
        this(context, null, options);
    }

    public RTCGroupCallManager(Context context, RTCSignalChannel channel, RTCGroupOptions options) {
        super(context, channel);
        // 集团创建者
        mCreatorId = options.creatorId;
        // 集团ID
        mGroupId = options.groupId;
        // 本地用户账号
        mMyId = options.myId;
        // 指定的PeerID
        mPeerToGroupPeerId = options.peerToGroupPeerId;
        // 设备ID
        mDeviceId = options.deviceId;
        // 是否音频模式
        mIsAudioOnly = options.isAudioOnly;

        // 是否转发模式
        mUseForwardMode = options.useForwardMode;
        // 是否前置摄像头
        isFrontCamera = options.useFrontCamera;
        // 是否使用静态图片作为Camera输入
        mUseFakeCamera = options.useFakeCamera;
        // 客户自定义采集视频是否旋转
        mCustomCameraRotate = options.customCameraRotate;
        // 是否自动数据水平镜像
        mAutoMirror = options.autoMirror;

        // 是否启用音频立体声
        mEnableAudioStereo = options.enableAudioStereo;
        // 是否启用音频采集增强功能，如降噪、回音消除等
        mEnableAudioProcessing = options.enableAudioProcessing;
        // 是否启用音频数据回调
        mEnableAudioRecordData = options.enableAudioRecordData;
        // 是否启用音频采集电平变化提醒功能
        mEnableAudioRecordActiveNotify = options.enableAudioRecordActiveNotify;
        // 音频采集电平提醒回调的间隔
        mAudioRecordActiveNotifyIntervalMS = options.audioRecordActiveNotifyIntervalMS;
        // The detect mode is set from the options alongside the notify interval.
        mAudioRecordActiveDetectMode = options.audioRecordActiveDetectMode;
        // 是否启用SDK自动内部重试机制
        mAutoRetryEnable = options.enableAutoRetryMechanism;
        // 是否使能自动重连
        mEnableAutoReconnect = options.enableAutoReconnect;
        // 是否依赖于网络的变化来进行重连
        mReconnectDependOnNetChange = options.reconnectDependOnNetChange;

        // 房间类型
        mRoomType = options.roomType;
        // 以下是视频输出参数
        videoOutWidth = options.videoOutWidth;
        videoOutHeight = options.videoOutHeight;
        videoOutMaxBitrate = options.videoOutMaxBitrate;
        videoOutMinBitrate = options.videoOutMinBitrate;
        videoOutStartBitrate = options.videoOutStartBitrate;
        videoOutMaxFps = options.videoOutMaxFps;

        renderZorderType = options.renderZorderType;

        // 定制消息
        mPtMessage = options.ptMessage;
        // 共享的EglBase Context
        eglShareContext = options.eglShareContext;

        // 容纳本地视频流、转发视频流、混合流、屏幕流的FrameLayout 容器
        localRenderContainer = options.localRenderContainer;
        forwardRenderContainer = options.forwardRenderContainer;
        mixedRenderContainer = options.mixedRenderContainer;
        screenRenderContainer = options.screenRenderContainer;

        // 上面各流画面承载view的缩放模式
        localRenderScaleType = options.localRenderScaleType;
        forwardRenderScaleType = options.forwardRenderScaleType;
        mixRenderScaleType = options.mixRenderScaleType;
        screenRenderScaleType = options.screenRenderScaleType;

        // 是否邀请加入会议
        mInviteOnly = options.inviteOnly;
        // 是否延时视频采集渲染
        mVideoOpenDelay = options.videoOpenDelay;
        // 是否自动关联渲染视图
        mAutoRenderControl = options.autoRenderControl;

        mSubscribeOnly = options.subscribeOnly;
        mPublishOnly = options.publishOnly;
        mMixedLayoutId = options.mixedLayoutId;

        // 用于取代Camera数据的图片
        mLocalFakeCameraImageUri = options.localFakeCameraImageUri;

        // 本地渲染视图背景图
        mLocalRenderBgImageUri = options.localRenderBgImageUri;
        // 转发渲染视频背景图
        mForwardRenderBgImageUri = options.forwardRenderBgImageUri;
        //设置视频采集模式
        mRtcCallCaptureType = options.rtcCallCaptureType;
        // 本地屏幕共享参数
        mLocalScreenCaptureParameters = options.localScreenCaptureParameters;
        // 客户自定义视频输出帧生成器
        mCustomizedVideoFrameGenerator = options.customizedVideoFrameGenerator;

        // 强制使用图片采集模式
        if (mUseFakeCamera) {
            // The deprecated fake-camera flag still wins over options.rtcCallCaptureType. This
            // assignment runs before the mirror check below, so that check sees IMAGE_CAPTURE and
            // takes the false branch.
            mRtcCallCaptureType = RTCCallCaptureType.IMAGE_CAPTURE;
        }

        // 传入多个背景色的方式
        int[] colors = options.getBackgroundColors();
        // The array is read by fixed index, so it must hold at least four entries in this order:
        // local, forward, mixed, remote screen. A shorter array throws here, before any audio
        // setup runs.
        if (colors != null) {
            localBackgroundColor = colors[0];
            forwardBackgroundColor = colors[1];
            mixedBackgroundColor = colors[2];
            remoteBackgroundColor = colors[3];
            // 用全局背景色设置代替
        } else if (options.backgroundColor != 0) {
            localBackgroundColor = options.backgroundColor;
            forwardBackgroundColor = options.backgroundColor;
            mixedBackgroundColor = options.backgroundColor;
            remoteBackgroundColor = options.backgroundColor;
        }

        // 如果仅有本地和转发，强制仅转发
        if (mixedRenderContainer == null && (localRenderContainer != null && forwardRenderContainer
                != null)) {
            mOnlyForwardMode = true;
            mUseForwardMode = true;
        }

        // 创建音量监测器
        createAudioLevelWindows();

        // The audio settings below go through static calls, not this instance. A second manager
        // constructed later in the same process replaces them.
        WebRtcAudioTrack.setAudioTrackVolumeScale(100);
        WebRtcAudioRecord.setAudioRecordVolumeScale(100);

        WebRtcAudioManager.setStereoOutput(mEnableAudioStereo);
        WebRtcAudioManager.setStereoInput(mEnableAudioStereo);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!RTCConfig.getInstance().isAudioOpenSLESFeatureEnable());
        WebRtcAudioTrack.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());

        WebRtcAudioRecord.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());

        // 设置音频数据回调

        WebRtcAudioRecord.setRecordDataCallback(mEnableAudioRecordData ? this : null);
        // 设置音频录制Level变化回调
        WebRtcAudioRecord.setRecordLevelCallback(mEnableAudioRecordActiveNotify ? this : null);

        WebRtcAudioRecord.enableAudioHwEffect(RTCConfig.getInstance().isAudioHwEffectEnable());

        // dump audio files during call
        if (RTCConfig.getInstance().isAudioDumpEnable()) {
            String root = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance()
                    .getLogRootdir();
            WebRtcAudioRecord.enableRecordDump(true, root);
            WebRtcAudioTrack.enableTrackDump(true, root);
        }

        // 设置 AudioTrack 发生异常时的回调
        WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack
                .WebRtcAudioTrackErrorCallback() {
            // All track failures pass false and all record failures below pass true. The first
            // argument of reportAudioDeviceError is what tells the two devices apart.
            @Override
            public void onWebRtcAudioTrackError (String errorMessage){
                reportAudioDeviceError(false, errorMessage);
            }
            @Override
            public void onWebRtcAudioTrackInitError (String errorMessage){
                reportAudioDeviceError(false, errorMessage);
            }
            @Override
            public void onWebRtcAudioTrackStartError (String errorMessage){
                reportAudioDeviceError(false, errorMessage);
            }
        });

        // 设置 AudioRecord 发生异常时的回调
        WebRtcAudioRecord.setErrorCallback(new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {

            @Override
            public void onWebRtcAudioRecordError (String errorMessage){
                reportAudioDeviceError(true, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordInitError (String errorMessage){
                reportAudioDeviceError(true, errorMessage);
            }

            @Override
            public void onWebRtcAudioRecordStartError (WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String errorMessage){
                reportAudioDeviceError(true, errorMessage);
            }
        });

        // 根据配置设置是否手动计算QP编码
        MediaCodecVideoEncoder.setUseManuallyComputeQP(RTCConfig.getInstance().isManualQPEnable());
        // 设置编码时自动尺寸调整
        MediaCodecVideoEncoder.setCustomAutoResizeEnable(RTCConfig.getInstance().isAutoResizeEnable());


        // 设置自定义使用surfaceTexture时候自己镜像
        if (mRtcCallCaptureType == RTCCallCaptureType.CAMERA_CAPTURE && !mAutoMirror &&
                isFrontCamera) {
            CustomCapturerTextureHelper.setTextureEncodeMirror(true);
        } else {
            // False is written explicitly because the setter is static, and the value from an
            // earlier manager would otherwise stand.
            CustomCapturerTextureHelper.setTextureEncodeMirror(false);
        }

        // HW是否允许编码码流动态适应
        CustomCapturerTextureHelper.setHWCodecDynamicRatesEnable(true);

        // An empty callId or roomId leaves the field unchanged: null for mCallId, and whatever
        // mRoomId already holds, which is also null in a fresh instance.
        if (!TextUtils.isEmpty(options.callId)) {
            mCallId = options.callId;
        }
        if (!TextUtils.isEmpty(options.roomId)) {
            mRoomId = options.roomId;
        }

        // The call start time is taken at construction, not at room join, so it includes all setup
        // time.
        callStartedTimeMs = System.currentTimeMillis();

        groupPingBack = new GroupCallPingBack(this.context, true);

        qualityDegreeManager = new QualityDegreeManager();
        qualityDegreeManager.setListener(this);

        // Create the audio manager and forward audio device changes to the listener.
        audioManager = org.bradarex.apprtc.a_2.a(this.context, false,
                new org.bradarex.apprtc.a_2.a_3() {
            @Override
            public void onAudioDeviceChanged(
                    final Set<AudioDevice> availableAudioDevices,
                    final AudioDevice selectedAudioDevice) {
                // Device changes are posted to the UI thread. baseListener is checked inside run()
                // because it can still be null when the change is delivered, since the constructor
                // never sets it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onAudioDeviceChanged(
                                    availableAudioDevices, selectedAudioDevice);
                        }
                    }
                });
            }
        });

        LogUtil.d(TAG, SUB_TAG, "Initializing the audio manager...");
        audioManager.a();
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);
        MediaUtils.applyHardwareCapabilities(this.context);
        // A channel is null when built through the two-argument constructor. In that case no
        // telephone call state reaches this manager.
        if (channel != null) {
            channel.registerTelephoneCallListener(this);
        }
        // Order matters here. The logger, renderers and conference client are set up before this
        // object is published to RTCManagerContainer.
        initializeLogger();
        initializeRenders();
        initializeConferenceClient();
        RTCManagerContainer.getInstance().setGroupManager(this);
        // Only the inviter builds its local stream during construction.
        if (options.inviter) {
            initLocalStream();
        }
    }
}
