package com.renvaza.api;

import org.bradarex.apprtc.AudioManager2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.VideoFrameFilterInterface;
import com.intel.webrtc.base.VideoFrameGeneratorInterface;
import com.intel.webrtc.base.ClientContext;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.LocalCameraStreamParameters;
import com.intel.webrtc.base.LocalCustomizedStream;
import com.intel.webrtc.base.LocalScreenStream;
import com.intel.webrtc.base.ResolutionParser;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.ScreenStream;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.ConferenceException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.IceServerConfig;
import com.intel.webrtc.conference.ConferencePublishOptions;
import com.intel.webrtc.conference.RemoteMixedStream;
import com.intel.webrtc.conference.Participant;
import com.renvaza.bean.AudioDevice;
import com.renvaza.bean.SessionIDEntity;
import com.renvaza.call.CallSessionManager;
import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.common.utils.PPPrefHelper;
import com.renvaza.core.VadStateManager;
import com.renvaza.datalog.ClientTypeHelper;
import com.renvaza.datalog.DataLogger;
import com.renvaza.datalog.LogHeader;
import com.renvaza.datalog.VideoDataLogger;
import com.renvaza.status.CallFailureParser;
import com.renvaza.media.MediaUtils;
import com.renvaza.pingback.GroupCallPingBack;
import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.rtc.R;
import com.renvaza.http.HttpRequester;
import com.renvaza.utils.Cons;
import com.renvaza.utils.ImageUtils;
import com.renvaza.utils.SdkUtils;
import com.renvaza.utils.StringUtils;
import com.renvaza.utils.ThresholdWindow;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CustomCapturerTextureHelper;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.VideoCapturer;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * The class implements the quality, telephone-call, conference and audio-record callback
 * interfaces itself, so QualityDegreeManager, the signal channel, the ConferenceClient and the
 * static WebRtcAudioRecord hooks all call back into this one object. Callbacks that reach
 * application listeners are mostly reposted with runOnUiThread. The exceptions are the
 * switchTo*Mode methods, the telephone-call hooks and the raw audio data callback, which call
 * their listener on whatever thread invoked them.
 */
public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener, ConferenceClient.ConferenceListener, WebRtcAudioRecord.WebRtcAudioRecordDataCallback,
        WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    
    /**
     * Passed as the first LogUtil argument in several places. It is the same string as the
     * appender name that initializeLogger configures for the per-call log file, and many calls use
     * the literal "VideoConf" with the same value.
     */
    private static final String TAG = "VideoConf";

    private static final String SUB_TAG = "RTCGroupCallManager";

    /**
     * Request codes passed to onGroupCallUsingMobileData so the listener can tell which action is
     * waiting for its mobile-data answer. invite and inviteSelf pass 101, acceptWithNet passes
     * 102, networkCheckBeforeConnect passes 103 and join passes 104. The calls use the bare
     * literals, which equal these constants.
     */
    public static final int GROUP_CALL_INVITE = 101;

    public static final int GROUP_CALL_ACCEPT = 102;

    public static final int GROUP_CALL_NETCHANGE = 103;

    public static final int GROUP_CALL_JOIN = 104;

    /**
     * What-codes understood only by RoomHandler.handleMessage. Each public or private method that
     * needs room work builds a Message with one of these codes, and the handler runs the matching
     * case serially on the room thread. The values only have to differ from each other.
     */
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

    /**
     * Values that onStreamOnOff passes to onStreamChanged when a remote user's video or audio is
     * switched on or off. The user is identified by name, not by stream id.
     */
    public static final int STREAM_CHANGE_VIDEO_ON = 0;
    public static final int STREAM_CHANGE_VIDEO_OFF = 1;
    public static final int STREAM_CHANGE_AUDIO_ON = 2;
    public static final int STREAM_CHANGE_AUDIO_OFF = 3;

    /**
     * Stream kinds reported through onFirstFrameRendered by the renderer callbacks in
     * initializeRenders. The subscribe callback in RoomHandler reports the same numbers as bare
     * literals to onRemoteStreamSubscribed: 1 for mixed, 2 for forward and 3 for screen.
     */
    public static final int STREAM_TYPE_LOCAL_STREAM = 0;
    public static final int STREAM_TYPE_MIXED_STREAM = 1;
    public static final int STREAM_TYPE_FORWARD_STREAM = 2;
    public static final int STREAM_TYPE_SCREEN_STREAM = 3;

    /**
     * Full listener for signalling-driven events. registerListener stores it in both listener and
     * baseListener, and registerBaseListener refuses to run once a Listener is set, so an
     * application uses exactly one of the two registration paths.
     */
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

    /**
     * Optional listener for session id, live show, pad-opened, phone-call state and quality
     * events. It is independent of the other listeners and is only cleared by unregisterListener
     * or destroy.
     */
    public interface ExtraListener {
        void onGotSessionId(String sessionId, int recorderIndex);
        void onLiveShowStarted();
        void onLiveShowEnded();
        void onEtherpadOpened();
        /**
         * Receives 0 from onTelephoneCallIdle, 1 from onTelephoneCallRinging and 2 from
         * onTelephoneCallOffHook.
         */
        void onTelephoneCallStateChanged(int callState);
        /**
         * Receives each degree computed by QualityDegreeManager. It also receives 0 from
         * onServerDisconnected just before an automatic reconnect starts.
         */
        void onQualityUpdate(int quality);

    }

    /**
     * Hook stored in mRoomEventCallback by joinRoom. RoomHandler calls onJoinSuccess after a
     * successful join and onPublishSuccess after the local stream is published. inviteInternal
     * uses onPublishSuccess so that invites go out only once this client is live in the room.
     */
    private interface RoomEventCallback {
        void onJoinSuccess();

        void onPublishSuccess();

        void onSubscribeSuccess();
    }

    /**
     * Join lifecycle. joinRoom starts only from DISCONNECTED and moves to CONNECTING. A successful
     * join sets CONNECTED. A join failure, a token failure after all retries, a successful leave,
     * or a server drop seen while CONNECTED sets DISCONNECTED again.
     */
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
        /**
         * No mode chosen yet. resetStreamStatus returns here before every join, so the first
         * changeGroupVideoType after joining always sees a change and applies a mode.
         */
        NONE
    }

    /**
     * Every uid that received an invite during this manager's life; the set is never emptied.
     * sendCancelMessage does nothing while it is empty, uses it as the default member list, and
     * picks cancel_self when it holds only mMyId.
     */
    private Set<String> inviteMembers = new HashSet<>();
    /**
     * Holds either the full Listener, in which case it is the same object as listener, or a plain
     * BaseListener. Most UI-facing events go through this field, and each use checks it for null
     * because destroy and unregisterListener clear it.
     */
    private BaseListener baseListener;
    private Listener listener;
    private ExtraListener extraListener;
    private RTCAudioEventListener audioEventListener;
    /**
     * Optional key/value pairs copied as top-level fields into each invite JSON when the map is
     * non-null and non-empty. They are written last, so a key such as status would replace the
     * value set before it.
     */
    private Map<String, String> extraInfo;
    /**
     * Created by createAudioLevelWindows from the detect mode. onWebRtcAudioRecordLevelReady feeds
     * every recorded level into it and forwards the returned active value.
     */
    private ThresholdWindow mAudioLevelWindow;
    /**
     * Participant count used by changeGroupVideoType and by the onRoomEmpty check. When a
     * participant list is available, control_subscribe roles are excluded through
     * getValidUserCounts.
     */
    private int mRoomUserCount;
    private String mSessionId;
    /**
     * The remote streams currently attached to the forward, screen and mixed renderers. Each is
     * set when a subscribe succeeds, and is cleared by a matching unsubscribe, by
     * resetStreamStatus, or by onServerDisconnected. getStats measures lastMixedStream when it
     * exists and lastForwardStream otherwise.
     */
    private RemoteStream2 lastForwardStream;
    private RemoteStream2 lastScreenStream;
    private RemoteStream2 lastMixedStream;
    /**
     * Remote streams announced by the room, grouped by kind in arrival order. When a mode needs a
     * kind that is not yet subscribed, the first entry of the matching list is subscribed.
     * CopyOnWriteArrayList lets onStreamRemoved remove entries while it iterates.
     */
    private List<RemoteStream2> forwardStreamLists = new CopyOnWriteArrayList<>();
    private List<RemoteStream2> screenStreamLists = new CopyOnWriteArrayList<>();
    private List<RemoteStream2> mixedStreamLists = new CopyOnWriteArrayList<>();
    /**
     * Ids of streams the room announced as this client's own publication. onStreamAdded drops any
     * later non-mixed stream whose id is in this list, so the client never subscribes to its own
     * video.
     */
    private List<String> selfForwardStreamIdLists = new CopyOnWriteArrayList<>();
    /**
     * Append-only record of every participant seen, filled on join success and in onUserJoined and
     * never pruned. getUserNameByChannelId can therefore still name a channel after its user has
     * left.
     */
    private List<Participant> historyUserLists = new CopyOnWriteArrayList<>();

    // 订阅类型设置
    private final int MIXED_SUB_MASK = 1;
    /**
     * Same bit values as SUBSCRIBE_OF_MIXED_STREAM, SUBSCRIBE_OTHER_CAMERA_STREAM and
     * SUBSCRIBE_SCREEN_SHARE_STREAM. The code tests subscribeState against those constants or
     * against the bare literals 1, 0x10 and 0x100.
     */
    private final int FORARD_SUB_MASK = 16;
    private final int SCREEN_SUB_MASK = 256;
    /**
     * Bit set of remote kinds currently subscribed: 1 for mixed, 16 for forward, 256 for screen. A
     * successful subscribe ORs its bit in. An unsubscribe clears the bit only when the stream is
     * still the last one of its kind. resetStreamStatus sets it to zero. Example: mixed and screen
     * both live gives 257.
     */
    private int subscribeState = 0;

    /**
     * 0 puts the local renderer in the media overlay layer and 1 puts the forward renderer there;
     * any other value changes neither renderer.
     */
    private int renderZorderType = 0; // default
    private WoogeenSurfaceRenderer localStreamRenderer;
    /**
     * Clear color for each renderer. 0 keeps the renderer's own default because initializeRenders
     * calls setClearColor only for non-zero values.
     */
    private int localBackgroundColor = 0x00000000;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private int forwardBackgroundColor = 0x00000000;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private int mixedBackgroundColor = 0x00000000;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private int remoteBackgroundColor = 0x00000000;

    /**
     * Room id. It also serves as the ASID and as the asid and roomId fields of every signalling
     * JSON. It comes from the options, from room creation in inviteInternal, or from a server
     * reconnRoom message.
     */
    private String mRoomId;
    private String mMyId;
    private String mRecorderId;
    /**
     * Channel id the server assigned to this client on join. onStreamAdded and onStreamRemoved
     * compare stream origins against it to recognise the client's own published camera or screen
     * stream.
     */
    private String mMyChannelId;

    /**
     * sendInviteMessageSingle sets this for each member it sends to, and self-directed cancel,
     * deny or accept force it to true. sendByeMessage reads it to choose between bye and bye_self.
     */
    private boolean isCallSelf;
    /**
     * Room join token fetched over HTTP, either by createToken ahead of time or inside MSG_LOGIN.
     * It is cleared after a successful join and after a join failure, so each new MSG_LOGIN
     * fetches a fresh one.
     */
    private String mEncodeToken;
    private AudioManager2 audioManager = null;

    /**
     * Id of this client's own published stream as reported by onStreamAdded. It is volatile
     * because onStreamAdded writes it, while UI runnables and setPublishStreamTransparency read it
     * from other threads.
     */
    private volatile String currentSelfStreamId;
    /**
     * The one local stream, of the capture kind chosen in initLocalStream. It is cast to Stream
     * for statistics, and every path that disposes it also sets it to null, so null means nothing
     * is available to publish.
     */
    private ResolutionParser localStream;
    /**
     * Fires getStats every interval once publishing succeeds. uplinkStats and downlinkStats keep
     * the latest local and remote results so that both reach the data logger and ping-back
     * together.
     */
    private Timer statsTimer;
    private ConnectionStats uplinkStats;
    private ConnectionStats downlinkStats;
    private ConferenceClient mRoom;

    private VideoDataLogger groupDataLogger;
    /**
     * roomThread runs every MSG_* one at a time, which keeps blocking work such as the HTTP token
     * fetch off the UI thread. mRenderThread is used only by switchVideoViews to serialize
     * renderer swaps.
     */
    private HandlerThread roomThread;
    private HandlerThread mRenderThread;
    private Handler mRenderThreadHandler;
    private RoomHandler roomHandler;

    private ConnectStatus mConnectStatus = ConnectStatus.DISCONNECTED;

    /**
     * Generated once as roomId_millis unless the options supplied one. It is pushed to the channel
     * on every setAsidAndCallId and written into signalling JSON.
     */
    private String mCallId = null;
    /**
     * True while the local stream is drawn in the forward renderer and the forward stream in the
     * local renderer. Every attach, detach, statistics reset or background change for the forward
     * stream checks it to pick the right view.
     */
    private boolean bRenderSwitched = false;
    /**
     * Lets only the first remotehandle event reach the listener. Receiving accept, deny or busy,
     * and sending cancel, deny, accept or bye, also clear it, so later remotehandle events are
     * ignored.
     */
    private boolean bAcceptRemoteHandler = true;
    /**
     * Makes the first invite carry Reset: true. joinInternal and sendAcceptMessage clear it first,
     * so a client that joined or accepted never sends Reset.
     */
    private boolean bInviteResetFlag = true;

    // 是否使用转发模式
    private boolean mUseForwardMode = false;

    // 仅转发模式标志
    private boolean mOnlyForwardMode = false;
    /**
     * Set by leaveRoom(true) and never cleared. Once set, it blocks automatic reconnect, makes a
     * join that succeeds afterwards leave again, and turns enterBackground and enterForeground
     * into no-ops.
     */
    private boolean mIsUserDisconnect = false;
    /**
     * Set when the server drops the connection and an automatic reconnect is allowed. The next
     * network-available event then reconnects if the client is still DISCONNECTED, and clears the
     * flag.
     */
    private boolean mWaitNetRecover = false;
    /**
     * Whether the user agreed to mobile data during this manager's life. Once it is true, later
     * invite, accept and join calls skip the prompt.
     */
    private boolean mAcceptMobileNet = false;
    private boolean mHasJoinRoom = false;

    // 共享屏幕模式
    private boolean mShareScreenMode = false;

    /**
     * Guards startSelfVideo so that only one MSG_PUBLISH is queued per connection. A successful
     * leave and a server drop reset it.
     */
    private boolean mHasStartSelfVideo = false;

    /**
     * Set while a server-requested leave-then-rejoin is in progress. Duplicate reconnRoom messages
     * are ignored until onServerDisconnected clears it and rejoins at once, without waiting for a
     * network event.
     */
    private boolean mServerReconnectRequest = false;
    private boolean isFrontCamera = true;
    /**
     * With mAutoMirror the renderers mirror front-camera preview automatically. Without it,
     * setLocalVideoEncodeMirror and setLocalVideoPreviewMirror apply, and mCustomEncodeMirror
     * keeps the encode choice so switchCamera can reapply it.
     */
    private boolean mAutoMirror = true;
    private boolean mCustomEncodeMirror = false;
    private boolean mEnableAudioStereo = false;
    private boolean mEnableAudioProcessing = true;
    private boolean mEnableAudioRecordData = false;
    private boolean mEnableAudioRecordActiveNotify = false;
    private boolean mEnableAutoReconnect = true;
    private boolean mReconnectDependOnNetChange = false;

    /**
     * True from onLiveShowStarted until onLiveShowEnded; isLiveShowRunning reports it.
     */
    private boolean isExternalOutputRunning = false;
    
    /**
     * Whether local video should be sending. It is first derived in initLocalCameraStream and then
     * updated by pause, play, startVideo and stopVideo. When the client's own stream appears in
     * onStreamAdded, this value decides whether startVideo or stopVideo runs.
     */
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

    /**
     * mSubscribeOnly skips local stream creation and publishing. mPublishOnly never subscribes
     * remote streams and never switches views. mPublishStreamVisible records the last
     * setPublishStreamVisible choice so pause and play leave a hidden stream hidden.
     */
    private boolean mSubscribeOnly = false;
    private boolean mPublishOnly = false;
    private boolean mPublishStreamVisible = true;
    /**
     * Mixed-stream layout to request. A negative value means no request, and a value missing from
     * the stream's layout list is ignored with a warning.
     */
    private int mMixedLayoutId = -1;
    /**
     * Id passed by removeExernalOutput. onLiveShowStarted sets it from the first subscription id,
     * and MSG_ADD_OUTPUT sets it from the added output's result.
     */
    private String mSubscriptionId = "";
    /**
     * callStartedTimeMs is the construction time. callConnectingTimeMs is stamped on the first
     * joinRoom only. Both go into every ping-back report.
     */
    private long callStartedTimeMs = 0;
    private long callConnectingTimeMs = 0;

    // 缩放因子
    private float mScaleFactor = 1.0f;

    // 当前流播放模式/渲染模式
    private GroupVideoType mGroupVideoType = GroupVideoType.NONE;

    /**
     * pendingCameraOperation is true while switchCamera waits for its callback. Flash and focus
     * requests fail at once during that time instead of changing camera parameters in the middle
     * of a switch.
     */
    private final Object pendingCameraOperationLock = new Object();
    private volatile boolean pendingCameraOperation = false;

    /**
     * pendingRenderSwitch is true while switchVideoViewInternal swaps renderers. switchVideoViews
     * rejects a new request with "pending" during that time.
     */
    private final Object pendingRenderSwitchLock = new Object();
    private volatile boolean pendingRenderSwitch = false;

    /**
     * Set by the first-frame callback and cleared by camera error, freeze, disconnect or close.
     * getCameraStatus reports it.
     */
    private boolean mCameraOpenStatus = false;

    /**
     * When true in the options, the constructor forces IMAGE_CAPTURE regardless of the requested
     * capture type.
     */
    @Deprecated
    private boolean mUseFakeCamera = false;

    /**
     * Image decoded into a single NV21 frame when IMAGE_CAPTURE mode is used.
     */
    private Uri mLocalFakeCameraImageUri = null;

    // 本地屏幕共享参数
    private RTCLocalScreenCaptureParameters mLocalScreenCaptureParameters = null;

    // 客户自定义视频输出帧提供接口
    private VideoFrameGeneratorInterface mCustomizedVideoFrameGenerator = null;
    // 客户自定义采集视频是否旋转
    private boolean mCustomCameraRotate = true;

    /**
     * Images drawn in place of video when the matching video is off. switchVideoViewInternal swaps
     * which renderer shows each image.
     */
    private Uri mLocalRenderBgImageUri = null;
    private Uri mForwardRenderBgImageUri = null;

    /**
     * mAutoRetryTimes counts MSG_LOGIN retries. retryJoinRoom allows three of them, and a
     * successful join resets the count to 0.
     */
    private boolean mAutoRetryEnable = true;
    private int mAutoRetryTimes = 0;
    /**
     * When set, the first camera frame detaches the preview and shows the local background image.
     * First frames after later camera opens reattach the preview to whichever renderer holds the
     * local stream.
     */
    private boolean mVideoOpenDelay = false;
    /**
     * mForwardZoomAIOn applies only to the renderer currently showing the forward stream, and only
     * when that view is the large one according to mForwardLarge.
     */
    private boolean mForwardZoomAIOn = false;
    private boolean mForwardLarge = true;
    /**
     * Remembers a user mute. playPublishedStream and republication of the client's own stream keep
     * the microphone paused while it is set.
     */
    private boolean mLocalAudioMute = false; // 本地音频传输是否mute

    /**
     * Minimum gap between two onGotRecordAudioActive notifications. mAudioRecordActiveDetectMode
     * selects the window size used by createAudioLevelWindows.
     */
    private long mAudioRecordActiveNotifyIntervalMS = 1000; // 监测间隔：1000ms
    private RTCAudioDetectMode mAudioRecordActiveDetectMode = RTCAudioDetectMode.NORMAL;

    /**
     * Passed to LocalCameraStreamParameters when the camera stream is created. setFilter turns it
     * off for a filter of type 102, which affects only camera streams created afterwards.
     */
    private boolean bCaptureToTexture = true; // 使用textrue进行采集编码
    /**
     * Makes reportAudioDeviceError deliver onError(303) at most once per manager, whatever mix of
     * record and track errors occurs.
     */
    private boolean bReportAudioDeviceError = false;

    private long recordAudioActiveLastTimestamp = 0; // 录制响度最后处理时间

    /**
     * Set when the user refuses mobile data during a reconnect. From then on, stream and user
     * events are ignored, and the join that follows exists only to leave again.
     */
    private boolean bUserDenyUseMobile = false; // 用户是否拒绝使用移动网络

    private RoomEventCallback mRoomEventCallback = null;
    private RTCActionCallback mRecordEventCallback = null;

    /**
     * Number of first-frame events seen so far. mVideoOpenDelay hides the preview only when this
     * is 0.
     */
    private int mCameraOpenCount = 0;
    private int mNetRetryCount = 0;

    private float mLastScaleFactor = 1.0f;

    private String mCreatorId;
    private String mGroupId;
    private String mPeerToGroupPeerId;
    private String mDeviceId;
    private boolean mIsAudioOnly;
    private int mRoomType;
    /**
     * Encode settings from the options. A value of 0 falls back to a default: encoder size from
     * MediaUtils, 15 fps for a non-positive fps, 300 max and 30 min bitrate, and half the max as
     * start bitrate.
     */
    private int videoOutWidth;
    private int videoOutHeight;
    private int videoOutMaxBitrate;
    private int videoOutMinBitrate;
    private int videoOutStartBitrate;
    private int videoOutMaxFps;
    private String mPtMessage;
    /**
     * When non-null, rootEglBase is created sharing this context. Otherwise a standalone EGL base
     * is created.
     */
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

    private static final String tag = "RTCGroupCallManager";

    /**
     * Bit values kept in subscribeState; the shifts give 1, 16 and 256.
     */
    private static final int SUBSCRIBE_OF_MIXED_STREAM = 1 << 0;    //mixedStream
    private static final int SUBSCRIBE_OTHER_CAMERA_STREAM = 1 << 4;//forwardStream
    private static final int SUBSCRIBE_SCREEN_SHARE_STREAM = 1 << 8;

    private EglBase rootEglBase;
    /**
     * Prefix of a plain-text message of the form user_will_rejoin-uid. onMessageReceived handles
     * it only after JSON parsing of the data fails.
     */
    private static final String RTC_USER_WILL_REJOIN = "user_will_rejoin";

    /**
     * 群聊专用构造函数
     */
    public RTCGroupCallManager(Context context, RTCGroupOptions options) {
        // Constructor without a signal channel. With channel null, no signalling JSON is ever
        // sent, and queued SIP messages and events are never fetched.
        this(context, null, options);
    }

    /**
     * Copies every option into fields first, because the init steps at the end read them:
     * renderers use scale types and colors, the conference client uses mRoomId, and the local
     * stream uses the capture settings.
     */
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
            mRtcCallCaptureType = RTCCallCaptureType.IMAGE_CAPTURE;
        }

        // 传入多个背景色的方式
        int[] colors = options.getBackgroundColors();
        // A non-null colors array is read as local, forward, mixed and screen at indexes 0 to 3,
        // so it must hold at least four entries. Otherwise a non-zero backgroundColor is applied
        // to all four renderers.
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
            // Example: local and forward containers with no mixed container force forward-only
            // mode. changeGroupVideoType then chooses SELF for one user and FORWARD for two or
            // more, and onStreamAdded never subscribes the mixed stream.
            mOnlyForwardMode = true;
            mUseForwardMode = true;
        }

        // 创建音量监测器
        createAudioLevelWindows();

        // Both volume scales start at 100 through static setters. setAudioPlayerVolume and
        // setAudioRecordVolume change them later.
        WebRtcAudioTrack.setAudioTrackVolumeScale(100);
        WebRtcAudioRecord.setAudioRecordVolumeScale(100);

        WebRtcAudioManager.setStereoOutput(mEnableAudioStereo);
        WebRtcAudioManager.setStereoInput(mEnableAudioStereo);
        // OpenSL ES is blacklisted unless the config enables it. Communication mode is on for both
        // playback and recording unless the config disables VoIP mode.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!RTCConfig.getInstance().isAudioOpenSLESFeatureEnable());
        WebRtcAudioTrack.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());

        WebRtcAudioRecord.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());

        // 设置音频数据回调

        WebRtcAudioRecord.setRecordDataCallback(mEnableAudioRecordData ? this : null);
        // 设置音频录制Level变化回调
        WebRtcAudioRecord.setRecordLevelCallback(mEnableAudioRecordActiveNotify ? this : null);

        // Data and level callbacks are registered only when the matching option is on. destroy
        // sets them back to null.
        WebRtcAudioRecord.enableAudioHwEffect(RTCConfig.getInstance().isAudioHwEffectEnable());

        // dump audio files during call
        if (RTCConfig.getInstance().isAudioDumpEnable()) {
            // Dump files go under the storage root joined with the configured log directory.
            String root = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance()
                    .getLogRootdir();
            WebRtcAudioRecord.enableRecordDump(true, root);
            WebRtcAudioTrack.enableTrackDump(true, root);
        }

        // 设置 AudioTrack 发生异常时的回调
        WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack
                .WebRtcAudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackError (String errorMessage){
                // Every playback failure reports bRecord false. Only the first audio error of
                // either kind reaches onError, because of bReportAudioDeviceError.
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
                // Record failures report bRecord true. For start errors the error code is ignored
                // and only the message is logged.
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
            // The texture encoder is mirrored only for a front camera in camera capture with auto
            // mirror off. The preview mirror is set separately in initializeRenders.
            CustomCapturerTextureHelper.setTextureEncodeMirror(true);
        } else {
            CustomCapturerTextureHelper.setTextureEncodeMirror(false);
        }

        // HW是否允许编码码流动态适应
        CustomCapturerTextureHelper.setHWCodecDynamicRatesEnable(true);

        // callId and roomId override the defaults only when non-empty. A room id present here
        // makes initializeConferenceClient fetch the token right away.
        if (!TextUtils.isEmpty(options.callId)) {
            mCallId = options.callId;
        }
        if (!TextUtils.isEmpty(options.roomId)) {
            mRoomId = options.roomId;
        }

        callStartedTimeMs = System.currentTimeMillis();

        // The ping-back and quality managers must exist before any join, because room callbacks
        // use them without null checks in several places.
        groupPingBack = new GroupCallPingBack(this.context, true);

        qualityDegreeManager = new QualityDegreeManager();
        qualityDegreeManager.setListener(this);

        // Create the audio manager and forward audio device changes to the listener.
        audioManager = AudioManager2.create(this.context, false,
                new AudioManager2.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(
                    final Set<AudioDevice> availableAudioDevices,
                    final AudioDevice selectedAudioDevice) {
                // Audio device changes are reposted to the UI thread and dropped while no
                // baseListener is registered.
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
        // The audio manager starts at construction, before any room is joined. joinRoom later sets
        // media or voice-call mode, and a successful join enables it.
        audioManager.start();
        // Marks SIP status as GROUPBUSY for this manager's whole life; destroy sets it back to
        // IDLE.
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);
        MediaUtils.applyHardwareCapabilities(this.context);
        if (channel != null) {
            channel.registerTelephoneCallListener(this);
        }
        // initializeLogger also loads the native rtc library and throws if that fails, which
        // aborts construction before any renderer or room thread exists. initLocalStream attaches
        // to localStreamRenderer, so renders must come first. Callers that are not the inviter get
        // their stream later from MSG_LOGIN.
        initializeLogger();
        initializeRenders();
        initializeConferenceClient();
        // Registers this object in RTCManagerContainer; destroy unregisters it.
        RTCManagerContainer.getInstance().setGroupManager(this);
        if (options.inviter) {
            initLocalStream();
        }
    }


    /**
     * Returns the name of the first history entry whose getId() equals channelId. Returns "" for an
     * empty id or when nothing matches.
     */
    private synchronized String getUserNameByChannelId(String channelId) {
        String userName = "";
        if (TextUtils.isEmpty(channelId)) {
            return userName;
        }

        if (historyUserLists == null) {
            return userName;
        }

        // The first match wins. Because the list is only appended to, a channel id recorded twice
        // returns the name stored first.
        for (Participant user:historyUserLists) {
            if (channelId.equals(user.getId())) {
                userName = user.getName();
                break;
            }
        }
        return userName;
    }

    //获取有效参会人数不能有重复人员
    private synchronized int getValidUserCounts(List<Participant> participants) {
        // Participant equals and hashCode decide which entries collapse as duplicates, and entries
        // with role control_subscribe are left out. Example: three participants, one of them
        // control_subscribe, give 2.
        HashSet<Participant> userLists = new HashSet<>();
        for (Participant user:participants) {
            LogUtil.d("VideoConf", tag, "getValidUserCounts role: " + user.getRole()
                    + "(" + user.getName() + ", " + user.getId() + ", " + user.getDeviceId() + ")");
            if (!"control_subscribe".equals(user.getRole())) {
                userLists.add(user);
            }else{
                LogUtil.w("VideoConf", tag, "Unsupported role " + user.getRole());
            }
        }
        return userLists.size();
    }

    private synchronized void changeGroupVideoType(int validSize, boolean existScreenRender) {
        // A screen share always wins. Without forward mode the mode is MIXED. Forward-only mode
        // uses FORWARD for 2 or more users and SELF for 1. Plain forward mode uses SELF for 1,
        // FORWARD for exactly 2 and MIXED for 3 or more. Example: forward mode with 3 users gives
        // MIXED.
        GroupVideoType currentType = GroupVideoType.NONE;
        if (existScreenRender) {
            currentType = GroupVideoType.SCREEN;
        } else if (!mUseForwardMode) {
            currentType = GroupVideoType.MIXED;
        } else if (mOnlyForwardMode) {
            if (validSize > 1) {
                currentType = GroupVideoType.FORWARD;
            } else {
                currentType = GroupVideoType.SELF;
            }
        } else {
            if (validSize > 1) {
                if (validSize == 2) {
                    currentType = GroupVideoType.FORWARD;
                } else {
                    currentType = GroupVideoType.MIXED;
                }
            } else {
                currentType = GroupVideoType.SELF;
            }
        }

        LogUtil.i("VideoConf", tag, "GroupVideoType : old type = " + mGroupVideoType + ", new type = " + currentType);
        LogUtil.d("VideoConf", tag, "changeGroupVideoType : UseForwardMode=" + mUseForwardMode + ", subscribeState=" + Integer.toBinaryString(subscribeState));
        // An unchanged mode returns at once, so repeated user events do not resubscribe or
        // reswitch views.
        if (currentType != mGroupVideoType) {
            mGroupVideoType = currentType;
        }else{
            return;
        }

        // Publish-only clients still record the mode, which visibleSurfaceRenders and
        // switchVideoViews read, but never subscribe or switch views.
        if (mPublishOnly) {
            LogUtil.i("VideoConf", tag, "GroupVideoType : publish only");
            return;
        }

        // Runs on the UI thread. If the needed kind is already subscribed, the view switches now.
        // Otherwise the first stream of that kind is subscribed, and the subscribe callback
        // performs the switch. If no stream of that kind was announced, nothing happens until one
        // is added.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mGroupVideoType) {
                    case FORWARD: {
                        if ((subscribeState & SUBSCRIBE_OTHER_CAMERA_STREAM) != 0) {
                            switchToForwardMode();
                        } else {
                            if (forwardStreamLists != null && forwardStreamLists.size() > 0) {
                                subscribeStream(forwardStreamLists.get(0));
                            }
                        }
                        break;
                    }
                    case MIXED: {
                        if ((subscribeState & SUBSCRIBE_OF_MIXED_STREAM) != 0) {
                            switchToMixedMode();
                        } else {
                            if (mixedStreamLists != null && mixedStreamLists.size() > 0) {
                                subscribeStream(mixedStreamLists.get(0));
                            }
                        }
                        break;
                    }
                    case SELF: {
                        // SELF still wants the mixed stream subscribed, except in forward-only
                        // mode, where onStreamAdded never subscribes mixed streams, so the view
                        // switches directly.
                        if (mOnlyForwardMode ||
                                (subscribeState & SUBSCRIBE_OF_MIXED_STREAM) != 0) {
                            switchToSelfMode();
                        } else {
                            if (mixedStreamLists != null && mixedStreamLists.size() > 0) {
                                subscribeStream(mixedStreamLists.get(0));
                            }
                        }
                        break;
                    }
                    case SCREEN: {
                        // Screen mode also needs the mixed stream. switchToScreenMode subscribes
                        // it if it is missing.
                        if ((subscribeState & SUBSCRIBE_SCREEN_SHARE_STREAM) != 0) {
                            switchToScreenMode();
                        } else {
                            if (screenStreamLists != null && screenStreamLists.size() > 0) {
                                subscribeStream(screenStreamLists.get(0));
                            }
                        }
                        break;
                    }
                }

            }
        });
    }


    private boolean checkNetType() {
        boolean retValue;
        // Network types 0 and -1 count as offline and any other value as usable. accept polls this
        // before trying acceptWithNet.
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 0
                || netType == -1) {
            retValue = false;
        } else {
            retValue = true;
        }
        return retValue;
    }

    private void acceptInternal(String peerId, String message, boolean acceptWithVideo) {
        // The accept message goes out before the join. joinRoom(null) does nothing unless the
        // status is DISCONNECTED, so accepting twice joins once.
        mAcceptWithVideo = acceptWithVideo;
        sendAcceptMessage(peerId, message);
        joinRoom(null);
    }

    private void acceptWithNet(String peerId, String message, boolean acceptWithVideo) {
        int netType = NetTypeUtils.GetNetType(context);
        // Types 1 and 3 accept at once. Type 2 needs mAcceptMobileNet or a yes from the listener,
        // prompted with code 102. Any other type does nothing.
        if (netType == 1 || netType == 3) {
            acceptInternal(peerId, message, acceptWithVideo);
        } else if (netType == 2) {
            if (mAcceptMobileNet) {
                acceptInternal(peerId, message, acceptWithVideo);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            // The accept continues only from the listener's onAccept, which also
                            // stores whether to remember the choice. onDeny records false and
                            // sends nothing to the inviter.
                            baseListener.onGroupCallUsingMobileData(102, new UserCallback() {
                                @Override
                                public void onAccept(boolean saveAsDefault) {
                                    mAcceptMobileNet = true;
                                    NetTypeUtils.savePermanentMobileDataInfo(context, saveAsDefault);
                                    acceptInternal(peerId, message, acceptWithVideo);
                                }

                                @Override
                                public void onDeny() {
                                    mAcceptMobileNet = false;
                                    NetTypeUtils.savePermanentMobileDataInfo(context, false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns max when x is above it and min when x is below it. If min is greater than max, the
     * max check runs first and wins.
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

    /**
     * Example: a 1080x1920 container, a tap at x=540, y=960 and coefficient 1 give areaSize 200
     * and halfSize 100. left = 0-100 = -100 and top = -0-100 = -100, so the Rect is
     * (-100,-100,100,100). Coefficient 1.5 gives a 300-wide square with an upper bound of 700 for
     * left and top.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        final int focusAreaSize = 200;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int width = localRenderContainer.getWidth();
        int height = localRenderContainer.getHeight();
        int halfSize = areaSize / 2;
        // 触摸点映射到 [-1000, 1000] 的对焦坐标，x 与 y 轴互换
        int left = clamp((int) ((y / height) * 2000 - 1000) - halfSize, -1000, 1000 - areaSize);
        int top = clamp(-(int) ((x / width) * 2000 - 1000) - halfSize, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Fetching the token early on the room thread lets MSG_LOGIN reuse it instead of fetching
     * during login.
     */
    private void createToken() {
        Message msg = new Message();
        msg.what = MSG_CREATE_TOKEN;
        roomHandler.sendMessage(msg);
    }

    /**
     * Sets the background image and draws it immediately. A null uri or a missing renderer leaves
     * the view unchanged.
     */
    private void drawLocalRenderNoFrameImage(Uri uri) {
        LogUtil.d("VideoConf", tag, "drawLocalRenderNoFrameImage: localStreamRenderer = " + localStreamRenderer);
        if (localStreamRenderer != null && uri != null) {
            localStreamRenderer.setmBackgroundImageUri(uri);
            localStreamRenderer.makeBackgroundImage();
        }
    }

    private void drawForwardRenderNoFrameImage(Uri uri) {
        LogUtil.d("VideoConf", tag, "drawForwardRenderNoFrameImage: forwardStreamRenderer = " + forwardStreamRenderer);
        if (forwardStreamRenderer != null && uri != null) {
            forwardStreamRenderer.setmBackgroundImageUri(uri);
            forwardStreamRenderer.makeBackgroundImage();
        }
    }

    /**
     * Runs on the stats Timer thread. The downlink query targets the mixed stream when one is
     * attached and the forward stream otherwise. The uplink query always targets localStream.
     * Results are stored for the loggers and posted to the listener with isLocal false or true.
     */
    private void getStats() {
        LogUtil.d("VideoConf", tag, "getStats");
        RemoteStream2 putStream;
        if (lastMixedStream != null) {
            putStream = lastMixedStream;
        } else {
            putStream = lastForwardStream;
        }

        // With no room, no local stream, or no remote stream on a client that is not publish-only,
        // the quality manager gets a null sample. The listener receives null status for whichever
        // side is missing, and no query is made.
        if ((mRoom == null || ((putStream == null) && !mPublishOnly)) || localStream == null) {
            LogUtil.d("VideoConf", tag, "getStats return");

            if (qualityDegreeManager != null) {
                qualityDegreeManager.updateStats((ConnectionStats)null, mIsAudioOnly);
            }

            final RemoteStream2 remoteStream = putStream;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (baseListener != null) {
                        if (remoteStream == null) {
                            baseListener.onConnectionStatus(null, false);
                        }
                        if (localStream == null) {
                            baseListener.onConnectionStatus(null, true);
                        }
                    }
                }
            });
            return;
        }

        // Publish-only clients skip the downlink query and report only the uplink.
        if (!mPublishOnly) {
            mRoom.getConnectionStats((Stream) putStream, new com.intel.webrtc.base.Callback2<ConnectionStats>() {
                @Override
                public void onFailure(ConferenceException e) {
                    LogUtil.w("VideoConf", tag, "getStats fails to get remote stream info");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null) {
                                baseListener.onConnectionStatus(null, false);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final ConnectionStats connectionStats) {
                    // The downlink result is stored so that the uplink callback can hand both
                    // sides to the data logger and ping-back together.
                    downlinkStats = connectionStats;

                    if (qualityDegreeManager != null) {
                        qualityDegreeManager.updateStats(connectionStats, mIsAudioOnly);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null && connectionStats != null) {
                                baseListener.onConnectionStatus(connectionStats, false);
                            }
                        }
                    });
                }
            });
        }

        mRoom.getConnectionStats((Stream) localStream, new com.intel.webrtc.base.Callback2<ConnectionStats>() {
            @Override
            public void onFailure(ConferenceException e) {
                LogUtil.w("VideoConf", tag, "getStats fails to get local stream info");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onConnectionStatus(null, true);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final ConnectionStats connectionStats) {
                // Loggers are updated only from the uplink callback, each time with the latest
                // downlink value, which may be from an earlier poll or still null.
                uplinkStats = connectionStats;

                if (groupDataLogger != null) {
                    groupDataLogger.updateStats(uplinkStats, downlinkStats);
                }

                if (groupPingBack != null) {
                    groupPingBack.updateStats(uplinkStats, downlinkStats);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null && connectionStats != null) {
                            baseListener.onConnectionStatus(connectionStats, true);
                        }
                    }
                });
            }
        });
    }

    private void fetchQueuedSipMessage() {
        if (channel != null) {
            // The queue is cleared before the loop, so a message is parsed only once. Each entry
            // goes through processReceivedSipMessage, which reposts to the UI thread.
            List<Pair<String, String>> messages = channel.getQueuedGroupSipMessages();
            channel.clearQueuedSipMessage();

            for(Pair<String, String> message : messages) {
                processReceivedSipMessage(message.first, message.second);
            }
        }
    }

    private void fetchQueuedSipEvent() {
        if (channel != null) {
            // Replays queued events. Only remotehandle is acted on, gated by bAcceptRemoteHandler
            // as in getEventListener, and listener is called on the caller's thread. The event
            // queue itself is cleared only in destroy.
            Set<RTCSignalChannel.SipEventEntity> events = channel.getQueuedSipEvents("");
            for (RTCSignalChannel.SipEventEntity event : events) {
                LogUtil.d("VideoConf", tag, "Got a queued sip event : "
                        + event.getEvent() + ", from : " + event.getPeerId());

                switch (event.getEvent()) {
                    case "remotehandle":
                        if (bAcceptRemoteHandler) {
                            listener.onGroupCallRemoteHandle();
                            bAcceptRemoteHandler = false;
                        } else {
                            LogUtil.w("VideoConf", tag, "Already got a remote handler/Already process the call, ignore.");
                        }
                        break;
                }
            }
        }
    }

    private synchronized void initExternalCameraStream() {
        try {
            if (false) {
                throw (ConferenceException) null;
            }

            // Wraps the caller's frame generator in a LocalCustomizedStream and attaches it to the
            // local renderer. On failure the partly built stream is disposed, so localStream ends
            // up null.
            localStream = new LocalCustomizedStream(mCustomizedVideoFrameGenerator, true);
            localStream.attach(localStreamRenderer);

            LogUtil.i("VideoConf", tag, "create LocalCustomizedStream");

        } catch (ConferenceException e) {
            LogUtil.e("VideoConf", tag, "create LocalCustomizedStream failed: " + e.getMessage());
            e.printStackTrace();
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
        }
    }

    private void generateAndSetCallId(String peerId) {
        if (channel != null) {
            // Example: peer id r1 at clock 1000 gives call id r1_1000. An existing id is kept and
            // only pushed to the channel again.
            if (TextUtils.isEmpty(mCallId)) {
                mCallId = peerId + "_" + System.currentTimeMillis();
                LogUtil.d("VideoConf", tag, "generate group call-id: " + mCallId);
            }
            channel.setGroupChatCallId(mCallId);

            LogUtil.d("VideoConf", tag, "set group call-id: " + mCallId);
        }
    }

    private void createAudioLevelWindows() {
        if (mAudioLevelWindow == null) {
            int seconds = 1;
            int window = 1;
            // VERY_SENSITIVE gives window 1 over 1 second, SENSITIVE window 1 over 2, SLOW window
            // 4 over 6, and any other mode window 3 over 5. The window is built only once, so
            // later mode changes have no effect.
            switch(mAudioRecordActiveDetectMode) {
                case VERY_SENSITIVE:
                    seconds = 1;
                    window = 1;
                    break;

                case SENSITIVE:
                    seconds = 2;
                    window = 1;
                    break;

                case SLOW:
                    seconds = 6;
                    window = 4;
                    break;
                default:
                    seconds = 5;
                    window = 3;
                    break;
            }

            mAudioLevelWindow = new ThresholdWindow(window, seconds, 100L);
        }
    }

    private void enableStatsEvents(boolean enable, int interval) {
        LogUtil.i("VideoConf", tag, "enableStatsEvents");

        // Enabling cancels any earlier timer first, so only one poll schedule exists. The first
        // getStats call runs immediately, then one runs every interval milliseconds.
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
                LogUtil.e("VideoConf", tag, "Can not schedule statistics timer : " + e.getMessage());
            }

        } else {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    private void closeDataLogger() {
        if (groupDataLogger != null) {
            // Nulling the field lets getStats and the join path skip the closed logger.
            groupDataLogger.closeLogFile();
            groupDataLogger = null;
        }
    }

    private synchronized void initLocalCameraStream() {
        try {
            LocalCameraStreamParameters.CameraType[] cameraFacings = LocalCameraStreamParameters.getCameraList();
            // An empty camera list disables video but still creates an audio-capable camera
            // stream.
            boolean hasCamera = cameraFacings.length > 0;
            LogUtil.i("VideoConf", "RTCGroupCallManager", "initLocalCameraStream isAudioOnly = " + mIsAudioOnly
                    + ", hasCamera = " + hasCamera + ", acceptWithVideo = " + mAcceptWithVideo);
            // Video needs a call that is not audio-only and at least one camera. isLocalVideoOn
            // also needs the accept-with-video choice. Example: a video call accepted with video
            // off creates a stream with video but sets isLocalVideoOn false, so onStreamAdded
            // later calls stopVideo.
            boolean hasVideo = !mIsAudioOnly && hasCamera;
            isLocalVideoOn = hasVideo && mAcceptWithVideo;
            useCamera = hasVideo;
            LogUtil.i("VideoConf", "RTCGroupCallManager", "LocalCameraStreamParameters hasVideo = " + hasVideo
                    + ", captureToTexture = " + bCaptureToTexture);
            LocalCameraStreamParameters cameraCapturer = new LocalCameraStreamParameters(hasVideo, true, bCaptureToTexture, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String errorDescription) {
                    mCameraOpenStatus = false;
                    LogUtil.e("VideoConf", "RTCGroupCallManager", "onCameraError : " + errorDescription);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Camera errors reach the listener as onError(302) and mark the camera
                            // closed.
                            if (baseListener != null)
                                baseListener.onError(302);
                        }
                    });
                }

                @Override
                public void onCameraDisconnected() {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "onCameraDisconnected");
                    mCameraOpenStatus = false;
                }

                @Override
                public void onCameraFreezed(String errorDescription) {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "onCameraFreezed");
                    mCameraOpenStatus = false;
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "onCameraOpening");
                }

                @Override
                public void onFirstFrameAvailable() {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onFirstFrameAvailable local stream");
                    mCameraOpenStatus = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null) {
                                baseListener.onFirstFrameAvailable(0);
                            }
                        }
                    });
                    // Only the first frame ever triggers the delay path: it detaches the preview,
                    // marks local video off and draws the background image. First frames after
                    // later opens reattach the preview to whichever renderer holds the local
                    // stream.
                    if (mVideoOpenDelay) {
                        if (mCameraOpenCount == 0) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "initLocalStream: mVideoOpenDelay");
                            localStream.detach();
                            isLocalVideoOn = false;
                            drawLocalRenderNoFrameImage(mLocalRenderBgImageUri);
                        } else {
                            try {
                                localStream.attach(bRenderSwitched ? forwardStreamRenderer : localStreamRenderer);
                            } catch (ConferenceException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Counted for every first frame, delayed or not, so a second camera open takes
                    // the reattach branch.
                    mCameraOpenCount++;
                }

                @Override
                public void onCameraClosed() {
                    mCameraOpenStatus = false;
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onCameraClosed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null)
                                baseListener.onCameraClosed(mIsUserDisconnect);
                        }
                    });
                }
            });
            int resWidth = 0, resHeight = 0, fps = 0;
            if (hasVideo) {
                LocalCameraStreamParameters.CameraType selectedCamera;
                // With exactly one camera it is used whatever isFrontCamera says. With several,
                // the flag picks front or back.
                if (cameraFacings.length == 1) {
                    selectedCamera = cameraFacings[0];
                } else {
                    selectedCamera = isFrontCamera ? LocalCameraStreamParameters.CameraType.FRONT : LocalCameraStreamParameters.CameraType.BACK;
                }
                cameraCapturer.setCamera(selectedCamera);
                // Example: videoOutWidth 0, height 480 and fps 0 give the MediaUtils encoder
                // width, a height of 480 and 15 fps.
                resWidth = videoOutWidth == 0 ? MediaUtils.getGroupEncoderWidth(context) : videoOutWidth;
                resHeight = videoOutHeight == 0 ? MediaUtils.getGroupEncoderHeight(context) : videoOutHeight;
                fps = videoOutMaxFps <= 0 ? 15 : videoOutMaxFps;
                cameraCapturer.setResolution(resWidth, resHeight);
                cameraCapturer.setFps(fps);
                cameraCapturer.setAudioProcessing(mEnableAudioProcessing);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "LocalCameraStreamParameters width = " + resWidth + " height = " + resHeight + ", fps = " + fps + ", enableAudioProcessing = " + mEnableAudioProcessing);
            }
            localStream = new LocalCameraStream(cameraCapturer);
            localStream.attach(localStreamRenderer);
        } catch (Exception e) {
            // Any failure, including one from the camera list, disposes the partial stream and
            // leaves localStream null. MSG_PUBLISH then returns without publishing.
            LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalCameraStream failed: " + e.getMessage());
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
            e.printStackTrace();
        }
    }

    private void initLocalFakeStream() {
        Bitmap bitmap = ImageUtils.getBitmapFromUri(context, mLocalFakeCameraImageUri);
        if (bitmap == null) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "initLocalFakeStream failed, invalid bitmap res.");
            return;
        }

        int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();
        // Width and height are rounded down to multiples of 16 before conversion. Example: a
        // 1000x750 image gives 992x736.
        final int round_w = bitmap.getWidth() / 16 * 16;
        final int round_h = bitmap.getHeight() / 16 * 16;
        final byte[] yuv = ImageUtils.getYUVByBitmap(bitmap, round_w, round_h, bitW, bitH);
        // The bitmap is no longer needed once the YUV buffer exists, because the generator keeps
        // only the byte array.
        if (!bitmap.isRecycled())
            bitmap.recycle();

        LogUtil.i("VideoConf", "RTCGroupCallManager", "initLocalFakeStream w=" + round_w + ", h=" + round_h);
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initLocalFakeStream oriW=" + bitW + ", oriH=" + bitH);

        // Returns the same NV21 buffer for every frame at 15 fps, so the published video is a
        // still image. dispose has nothing to release.
        VideoFrameGeneratorInterface videoGen = new VideoFrameGeneratorInterface() {
            @Override
            public VideoCapturer.ColorFormat getColorFormat() {
                return VideoCapturer.ColorFormat.NV21;
            }

            @Override
            public int getFps() {
                return 15;
            }

            @Override
            public byte[] generateNextFrame() {
                return yuv;
            }

            @Override
            public int getWidth() {
                return round_w;
            }

            @Override
            public int getHeight() {
                return round_h;
            }

            @Override
            public void dispose() {

            }
        };

        try {
            localStream = new LocalCustomizedStream(videoGen, true);
            localStream.attach(localStreamRenderer);
        } catch (ConferenceException e) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalCustomizedStream failed: " + e.getMessage());
            e.printStackTrace();
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
        }
    }

    private synchronized void initLocalScreenStream() {
        // Without screen capture parameters the error is only logged and localStream stays as it
        // was.
        if (mLocalScreenCaptureParameters != null) {
            try {
                localStream = new LocalScreenStream(mLocalScreenCaptureParameters);
                localStream.attach(localStreamRenderer);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "create LocalScreenStream " + mLocalScreenCaptureParameters.toString());
            } catch (ConferenceException e) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalScreenStream failed: " + e.getMessage());
                e.printStackTrace();
                if (localStream != null) {
                    localStream.dispose();
                    localStream = null;
                }
            }
        } else {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalScreenStream failed: parameters is null.");
        }
    }

    private synchronized void initLocalStream() {
        // Subscribe-only clients never create a local stream. The capture type then selects
        // screen, custom generator, still image, or the default camera path.
        if (mSubscribeOnly)
            return;

        if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE) {
            initLocalScreenStream();
        } else if (mRtcCallCaptureType == RTCCallCaptureType.CUSTOM_CAPTURE) {
            initExternalCameraStream();
        } else if (mRtcCallCaptureType == RTCCallCaptureType.IMAGE_CAPTURE) {
            initLocalFakeStream();
        } else {
            initLocalCameraStream();
        }
    }

    private void initializeConferenceClient() {
        IceServerConfig iceServerConfig = new IceServerConfig();
        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        // The STUN and TURN urls use the same stored server host, read from preferences, with
        // different scheme prefixes.
        String sturnUrl = "stun:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.videoconf.example");
        String turnUrl = "turn:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.videoconf.example");
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initializeConferenceClient, stun = " + sturnUrl);
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initializeConferenceClient, turn = " + turnUrl);
        PeerConnection.IceServer stun = new PeerConnection.IceServer(sturnUrl);
        iceServers.add(stun);
        // The TURN entry is added only when both the uid and the server token are non-empty.
        // Otherwise only STUN is configured.
        if (!TextUtils.isEmpty(RTCConfig.getInstance().getUid()) && !TextUtils.isEmpty(RTCConfig.getInstance().getServerToken())) {
            PeerConnection.IceServer turn = new PeerConnection.IceServer(turnUrl,
                    RTCConfig.getInstance().getUid(), RTCConfig.getInstance().getServerToken());
            iceServers.add(turn);
        }
        try {
            iceServerConfig.setIceServers(iceServers);
        } catch (ConferenceException e) {
            e.printStackTrace();
        }
        mRoom = new ConferenceClient(iceServerConfig);
        mRoom.addListener(this);
        // roomHandler exists only from here on, so createToken must come after it. Any MSG_* sent
        // earlier would have no handler to receive it.
        roomThread = new HandlerThread("Room Thread");
        roomThread.start();
        roomHandler = new RoomHandler(roomThread.getLooper());
        if (!TextUtils.isEmpty(mRoomId)) {
            createToken();
        }
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initializeConferenceClient, mcu = " + RTCConfig.getInstance().getMcuServerUrl());
    }

    private void initializeLogger() {
        // Any failure, checked or not, is rethrown unchanged through sneakyThrow, so the
        // constructor aborts.
        try {
            String format = "yyyyMMddHHmmss";
            String dateStr = new SimpleDateFormat(format, Locale.CHINESE).format(new Date());
            String logPathDir = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir() + File.separator + "hydra_log";
            // The file name has the pattern GV_myId_roomId_timestamp.appId.txt inside a hydra_log
            // folder under the configured log directory.
            String logPathName = logPathDir + File.separator + "GV_" + mMyId + "_" + mRoomId + "_" + dateStr + "." + RTCConfig.getInstance().getAppId() + ".txt";
            String APPENDER_NAME = "VideoConf";

            File dir = new File(logPathDir);
            if (!dir.exists())
                dir.mkdir();

            LogUtil.initLog4jConfigur();
            LogUtil.configureLog(logPathName, APPENDER_NAME, RTCConfig.getInstance().getLog4jLevel());

            if (!Logging.loadNativeLibrary())
                throw new Exception("failed to load rtc native lib.");

            Logging.enableLogRegister();
            LogUtil.i("VideoConf", "RTCGroupCallManager", "Start group video call log : <" + mRoomId + ">.");
            LogUtil.i("VideoConf", "RTCGroupCallManager", "Hydra WebRTC SDK Info : " + SdkUtils.getSdkInfo());
            if (channel != null)
                LogUtil.i("VideoConf", "RTCGroupCallManager", "Sip Stack Info : " + channel.sipStackInfo());
        } catch (Throwable thrown) {
            // propagate any failure to the caller unchanged
            throw sneakyThrow(thrown);
        }
    }

    private void initializeRenders() {
        // Renderers use the application context, so they do not keep an Activity alive. Each gets
        // a fixed view id and a render type that its FrameEvent callbacks report.
        localStreamRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        localStreamRenderer.setId(R.id.group_local_surface_render);
        localStreamRenderer.setRenderScaleType(localRenderScaleType);
        localStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);

        forwardStreamRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        forwardStreamRenderer.setId(R.id.group_forward_surface_render);
        forwardStreamRenderer.setRenderScaleType(forwardRenderScaleType);
        forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.FORWARD);

        mixedStreamRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        mixedStreamRenderer.setId(R.id.group_mixed_surface_render);
        mixedStreamRenderer.setRenderScaleType(mixRenderScaleType);
        mixedStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.MIX);

        remoteScreenRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        remoteScreenRenderer.setId(R.id.group_screen_surface_render);
        remoteScreenRenderer.setRenderScaleType(screenRenderScaleType);
        remoteScreenRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.SCREEN);
        // Handler thread used only by switchVideoViews for renderer swaps.
        mRenderThread = new HandlerThread("Render Operation Thread");
        mRenderThread.start();
        mRenderThreadHandler = new Handler(mRenderThread.getLooper());

        if (localBackgroundColor != 0) {
            localStreamRenderer.setClearColor(localBackgroundColor);
        }
        if (forwardBackgroundColor != 0) {
            forwardStreamRenderer.setClearColor(forwardBackgroundColor);
        }
        if (mixedBackgroundColor != 0){
            mixedStreamRenderer.setClearColor(mixedBackgroundColor);
        }

        if(remoteBackgroundColor != 0){
            remoteScreenRenderer.setClearColor(remoteBackgroundColor);
        }

        //EGL context
        if (eglShareContext != null) {
            // Every renderer is initialized with this one EGL context, so destroy releases the
            // renderers before releasing rootEglBase.
            rootEglBase = EglBase.create(eglShareContext);
        } else {
            rootEglBase = EglBase.create();
        }
        ClientContext.setApplicationContext(context.getApplicationContext());
        // ClientContext receives the same root context for both of its EGL slots.
        ClientContext.setEglContexts(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());
        // The local renderer reports onFirstFrameAvailable(2) only when the type it is given is
        // FORWARD. First-rendered events map LOCAL and FORWARD to their stream-type constants and
        // ignore other types.
        localStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent(){
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (type == WoogeenSurfaceRenderer.RenderType.FORWARD) {
                            LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable stream type = " + String.valueOf(type));
                            if (baseListener != null) {
                                baseListener.onFirstFrameAvailable(2);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case LOCAL:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(STREAM_TYPE_LOCAL_STREAM);
                                }
                                break;
                            case FORWARD:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(STREAM_TYPE_FORWARD_STREAM);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        // Same mapping as the local renderer: first-available reports 2 only for the FORWARD type,
        // and first-rendered maps LOCAL and FORWARD.
        forwardStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable stream type = " + type);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (type == WoogeenSurfaceRenderer.RenderType.FORWARD) {
                            if (baseListener != null) {
                                baseListener.onFirstFrameAvailable(2);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case LOCAL:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(STREAM_TYPE_LOCAL_STREAM);
                                }
                                break;
                            case FORWARD:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(STREAM_TYPE_FORWARD_STREAM);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        // Mixed renderer events always report stream type 1, whatever type is passed in.
        mixedStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable stream type = " + type);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameAvailable(1);
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameRendered(STREAM_TYPE_MIXED_STREAM);
                        }
                    }
                });
            }
        });

        // Screen renderer events always report stream type 3.
        remoteScreenRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable screen stream");
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameAvailable(3);
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered screen stream");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameRendered(STREAM_TYPE_SCREEN_STREAM);
                        }
                    }
                });
            }
        });

        // Only camera capture starts with a mirrored local preview, and only for the front camera.
        if (mRtcCallCaptureType == RTCCallCaptureType.CAMERA_CAPTURE) {
            localStreamRenderer.setMirror(isFrontCamera);
        }
        if (renderZorderType == 0) {
            localStreamRenderer.setZOrderMediaOverlay(true);
        } else if (renderZorderType == 1) {
            forwardStreamRenderer.setZOrderMediaOverlay(true);
        }
        // Each container is emptied before its renderer is added, so a reused layout never holds
        // leftover views.
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer.addView(localStreamRenderer);
        }
        if (forwardRenderContainer != null) {
            forwardRenderContainer.removeAllViews();
            forwardRenderContainer.addView(forwardStreamRenderer);
        }
        if (mixedRenderContainer != null){
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer.addView(mixedStreamRenderer);
        }

        if(screenRenderContainer != null){
            screenRenderContainer.removeAllViews();
            screenRenderContainer.addView(remoteScreenRenderer);
        }
    }

    private void invisibleSurfaceRenders() {
        if (localStreamRenderer != null) {
            localStreamRenderer.setVisibility(View.GONE);
        }
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setVisibility(View.GONE);
        }
        if(mixedStreamRenderer != null){
            mixedStreamRenderer.setVisibility(View.GONE);
        }
        if(remoteScreenRenderer != null){
            remoteScreenRenderer.setVisibility(View.GONE);
        }
    }

    private void inviteInternal(final List<String> uidList, final boolean supportMessage, final boolean passThrough,
                                final String deviceFilter) {

        // Already connected: only the invite signalling is needed.
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            sendInviteMessage(uidList, passThrough, deviceFilter);
            return;
        }

        // When supportMessage (the roomCreator flag of invite) is set, a new room is created
        // first. Its name is the user id plus a random number from 0 to 65535, and the result
        // replaces mRoomId.
        if (supportMessage) {
            int randomId = (int)(Math.random() * 0x10000);
            String roomName = mMyId + "_" + randomId ;
            LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "roomName = " + roomName);
            RTCConferenceManager.createRoom(context, roomName, new RTCConferenceManager.UIResponseCallback<String>() {
                @Override
                public void uiCallback(Context context, String result) {
                    LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "Created roomId = " + result);
                    mRoomId = result;
                    // In inviteOnly mode the invite is sent without joining, and the inviter joins
                    // when an accept arrives. Otherwise invites are sent from onPublishSuccess,
                    // after the local stream is published.
                    if (mInviteOnly) {
                        sendInviteMessage(uidList, passThrough, deviceFilter);
                    } else {
                        joinRoom(new RoomEventCallback() {
                            @Override
                            public void onJoinSuccess() {

                            }

                            @Override
                            public void onPublishSuccess() {
                                sendInviteMessage(uidList, passThrough, deviceFilter);
                            }

                            @Override
                            public void onSubscribeSuccess() {

                            }
                        });
                    }
                }

                @Override
                public void uiCallbackError(Context context, String errorCode, String errorMessage) {
                    LogUtil.e("VideoConf", RTCGroupCallManager.class.getSimpleName(), "Created room failed.");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.e("VideoConf", RTCGroupCallManager.class.getSimpleName(), "Error : 201");
                            if (baseListener != null) {
                                baseListener.onError(201);
                            }
                        }
                    });

                    // A room-creation failure is reported to the listener as onError(201) and to
                    // ping-back with the same code.
                    int networkType = NetTypeUtils.GetNetType(context);
                    groupPingBack.report(networkType, callStartedTimeMs, callConnectingTimeMs, mMyId,
                                         NetTypeUtils.getNetDetail(context), "201");

                }
            });
        } else {
            if (mInviteOnly) {
                sendInviteMessage(uidList, passThrough, deviceFilter);
            } else {
                joinRoom(new RoomEventCallback() {
                    @Override
                    public void onJoinSuccess() {

                    }

                    @Override
                    public void onPublishSuccess() {
                        sendInviteMessage(uidList, passThrough, deviceFilter);
                    }

                    @Override
                    public void onSubscribeSuccess() {

                    }
                });
            }
        }

    }

    private void joinInternal() {
        // Sets ASID and call id before building the JSON, so the join message carries current
        // values. The message is addressed to mMyId itself.
        setAsidAndCallId();
        // reset invite flag when join a room
        bInviteResetFlag = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "groupChat");
            jsonObject.put("roomId", mRoomId);
            jsonObject.put("callId", mCallId);
            jsonObject.put("asid", mRoomId);
            jsonObject.put("status", "join");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(mMyId, jsonObject.toString());
        }
        joinRoom(null);
    }

    private void joinRoom(RoomEventCallback mRoomEventCallback) {
        // Only a DISCONNECTED manager starts a join, so repeated calls while connecting or
        // connected only log a warning.
        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
            mConnectStatus = ConnectStatus.CONNECTING;
            LogUtil.i("VideoConf", RTCGroupCallManager.class.getSimpleName(), "joinRoom");
            // Stale remote streams and view state from a previous connection are cleared before
            // the new login.
            resetStreamStatus();
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            roomHandler.sendMessage(msg);
            // The callback passed here replaces any earlier one, including with null, and
            // RoomHandler reads it after join and publish.
            this.mRoomEventCallback = mRoomEventCallback;
            SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);

            if (audioManager != null){
                // Disabled VoIP mode selects media audio mode; otherwise voice-call mode is used.
                if (RTCConfig.getInstance().isDisableVoIPMode()){
                    audioManager.setMediaMode();
                } else {
                    audioManager.setVoiceCallMode();
                }
            }
            // Only the first join stamps the connecting time and opens the data logger; later
            // rejoins keep both.
            if (callConnectingTimeMs == 0) {
                callConnectingTimeMs = System.currentTimeMillis();
                openDataLogger();
            }
            if (groupPingBack != null) {
                groupPingBack.onJoinRoom(mRoomId);
            }
        } else {
            LogUtil.w("VideoConf", RTCGroupCallManager.class.getSimpleName(), "joinRoom failed: wrong state " + mConnectStatus);
        }
    }


    private void leaveRoom(boolean userDisconnect) {

        if (userDisconnect) {
            // mIsUserDisconnect is only ever set here, so after one user leave every later leave
            // also closes logging and uploads logs.
            mIsUserDisconnect = true;
        }
        Message msg = new Message();
        msg.what = MSG_ROOM_DISCONNECTED;
        // The actual leave runs on the room thread. Its success callback resets status on the UI
        // thread.
        roomHandler.sendMessage(msg);

        if (mIsUserDisconnect) {
            closeDataLogger();
            if (RTCConfig.getInstance().isNeedPingback()) {
                groupPingBack.flush();
            }
            uploadQoSLog();
        }
    }

    private void networkCheckBeforeConnect() {
        int networkType = NetTypeUtils.GetNetType(context);

        // Types 1 and 3 rejoin at once. Type 2 prompts with code 103 when a baseListener exists.
        // Other types do nothing, and the reconnect waits for the next network event.
        switch (networkType) {
            case 1:
            case 3:
                joinRoom(null);
                break;
            case 2:
                if (baseListener != null) {
                    baseListener.onGroupCallUsingMobileData(103, new UserCallback() {
                        @Override
                        public void onAccept(boolean keepAlways) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context, keepAlways);
                            joinRoom(null);
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context, false);
                            // A refusal still joins, with a callback that leaves right after join
                            // success. bUserDenyUseMobile makes stream and user events be ignored
                            // in the meantime.
                            bUserDenyUseMobile = true;
                            joinRoom(new RoomEventCallback() {
                                @Override
                                public void onJoinSuccess() {
                                    leaveRoom(true);
                                }

                                @Override
                                public void onPublishSuccess() {

                                }

                                @Override
                                public void onSubscribeSuccess() {

                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void openDataLogger() {
        LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "openDataLogger ");
        LogHeader logHeader = new LogHeader();
        logHeader.sdkVersion = ClientTypeHelper.getClientCode();
        logHeader.userId = getCallASID();
        logHeader.roomId = mMyId;
        groupDataLogger = new VideoDataLogger(logHeader, RTCConfig.getInstance().getLogRootdir());
        // If the log file cannot be opened, the logger is dropped, and getStats and
        // closeDataLogger then skip it.
        if (!groupDataLogger.openLogFile()) {
            groupDataLogger = null;
        }
    }

    private void processAfterNetWorkChanged(final boolean available) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onReceiveNetChanged available=" + available);
                // Availability reconnects only after a server drop set mWaitNetRecover. Loss
                // leaves the room only when reconnect depends on network changes.
                if (available) {
                    if (mWaitNetRecover) {
                        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
                            networkCheckBeforeConnect();
                        }
                        mWaitNetRecover = false;
                    }
                } else {
                    if (mReconnectDependOnNetChange) {
                        leaveRoom(false);
                    }
                }
            }
        });
    }

    private void processReceivedSipMessage(final String GroupPeerId, final String SipMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Bad JSON is caught and printed. Messages without a type are dropped.
                    JSONObject message = new JSONObject(SipMessage);
                    String type = message.optString("type");
                    if (TextUtils.isEmpty(type)) {
                        return;
                    }
                    if(type.equals("reconnRoom")) {
                        String uid = message.optString("uid");
                        String roomID = message.optString("roomID");
                        String role = message.optString("role");
                        // A reconnRoom is acted on only when uid and roomID are non-empty and role
                        // equals this user's id. When connected it leaves first and
                        // onServerDisconnected rejoins. When already disconnected it adopts the
                        // new room id and joins at once.
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(roomID) && mMyId.equals(role)) {
                            if(mServerReconnectRequest) {
                                LogUtil.i("VideoConf", "RTCGroupCallManager", "server reconnect request already run");
                                return;
                            }
                            if (mConnectStatus != ConnectStatus.DISCONNECTED) {
                                //reconnect - leave->rejoin
                                mServerReconnectRequest = true;
                                LogUtil.i("VideoConf", "RTCGroupCallManager", "server reconnect request start : leave->rejoin");
                                leaveRoom(false);
                            } else {
                                //reconnect - rejoin
                                LogUtil.i("VideoConf", "RTCGroupCallManager", "server reconnect request start : rejoin");
                                mRoomId = roomID;
                                setAsidAndCallId();
                                joinRoom(null);
                            }
                        }
                        return;
                    }
                    if (!type.equals("groupChat")) {
                        return;
                    }
                    String asid = message.optString("asid");
                    String status = message.optString("status");
                    JSONObject extra = message.optJSONObject("extra");
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "Got a group chat event(asid=" + asid + ", status=" + status + "): " + message);

                    String groupChatASID = getCallASID();
                    // Events whose asid differs from the current room id are dropped. If either
                    // value is empty the event is accepted.
                    if (!TextUtils.isEmpty(asid) && !TextUtils.isEmpty(groupChatASID) && !asid.equals(groupChatASID)) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "Invalid asid, ignore this event");
                        return;
                    }
                    String contentStatus;
                    if (!TextUtils.isEmpty(status)) {
                        switch (status) {
                            case "accept":
                            case "accept_self":
                                if (extra != null) {
                                    contentStatus = extra.optString("ptMessage");
                                } else {
                                    contentStatus = "";
                                }
                                bAcceptRemoteHandler = false;
                                if (listener != null) {
                                    listener.onGroupCallAccepted(GroupPeerId, contentStatus);
                                }
                                // An invite-only inviter joins on the first accept only; later
                                // accepts just notify the listener.
                                if (mInviteOnly && !mAcceptOnce) {
                                    mAcceptOnce = true;
                                    joinRoom(null);
                                }
                                break;
                            case "deny":
                            case "deny_self":
                                if (extra != null) {
                                    contentStatus = extra.optString("ptMessage");
                                } else {
                                    contentStatus = "";
                                }
                                bAcceptRemoteHandler = false;
                                if (listener != null) {
                                    listener.onGroupCallRejected(GroupPeerId, contentStatus);
                                }
                                break;
                            case "cancel":
                            case "cancel_self":
                                if (extra != null) {
                                    contentStatus = extra.optString("ptMessage");
                                } else {
                                    contentStatus = "";
                                }
                                if (listener != null) {
                                    listener.onGroupCallCancel(GroupPeerId, contentStatus);
                                }
                                break;
                            case "busy":
                            case "busy_self":
                                bAcceptRemoteHandler = false;
                                if (listener != null) {
                                    listener.onGroupCallBusy(GroupPeerId);
                                }
                                break;
                            // Only the self variant of bye is forwarded to the listener; a plain
                            // bye status matches no case.
                            case "bye_self":
                                if (listener != null) {
                                    listener.onGroupCallUserByeSelf();
                                }
                                break;
                            case "message":
                                contentStatus = message.optString("content");
                                if (listener != null) {
                                    listener.onCustomMessageReceived(GroupPeerId, contentStatus);
                                }
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void subscribeStream(RemoteStream2 rstream) {
        // The stream is carried in msg.obj; the subscribe and its callbacks run on the room
        // thread.
        Message message = Message.obtain();
        message.obj = rstream;
        message.what = MSG_SUBSCRIBE;
        roomHandler.sendMessage(message);
    }

    private synchronized void switchToSelfMode() {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "switchToSelfMode");
        // The forward stream is about to go, so swapped views are restored first. Screen and
        // forward subscriptions are dropped and the mixed one is kept.
        if (bRenderSwitched) {
            switchVideoViewInternal(null);
        }
        if ((subscribeState & 0x100) != 0 && lastScreenStream != null) {
            unsubscribeStream(lastScreenStream);
        }
        if ((subscribeState & 0x10) != 0 && lastForwardStream != null) {
            unsubscribeStream(lastForwardStream);
        }
        if (mAutoRenderControl) {
            if (remoteScreenRenderer != null) {
                remoteScreenRenderer.setVisibility(View.GONE);
            }
            if (forwardStreamRenderer != null) {
                forwardStreamRenderer.setVisibility(View.GONE);
            }
            if (mixedStreamRenderer != null) {
                mixedStreamRenderer.setVisibility(View.GONE);
            }
            if (localStreamRenderer != null) {
                localStreamRenderer.setVisibility(View.VISIBLE);
            }
        }
        if (baseListener != null) {
            baseListener.onSwitchToSelfMode();
        }
    }

    private synchronized void switchToForwardMode() {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "switchToForwardMode");
        // Swapped views are kept in forward mode. Only the screen and mixed subscriptions are
        // dropped.
        if ((subscribeState & 0x100) != 0 && lastScreenStream != null) {
            unsubscribeStream(lastScreenStream);
        }
        if ((subscribeState & 1) != 0 && lastMixedStream != null) {
            unsubscribeStream(lastMixedStream);
        }
        if (mAutoRenderControl) {
            if (remoteScreenRenderer != null) {
                remoteScreenRenderer.setVisibility(View.GONE);
            }
            if (mixedStreamRenderer != null) {
                mixedStreamRenderer.setVisibility(View.GONE);
            }
            if (localStreamRenderer != null) {
                localStreamRenderer.setVisibility(View.VISIBLE);
            }
            if (forwardStreamRenderer != null) {
                forwardStreamRenderer.setVisibility(View.VISIBLE);
            }
        }
        if (baseListener != null) {
            baseListener.onSwitchToForwardMode();
        }
    }

    private synchronized void switchToMixedMode() {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "switchToMixedMode");
        // Swapped views are restored, then screen and forward subscriptions are dropped. Only the
        // mixed renderer stays visible when auto render control is on.
        if (bRenderSwitched) {
            switchVideoViewInternal(null);
        }
        if ((subscribeState & 0x100) != 0 && lastScreenStream != null) {
            unsubscribeStream(lastScreenStream);
        }
        if ((subscribeState & 0x10) != 0 && lastForwardStream != null) {
            unsubscribeStream(lastForwardStream);
        }
        if(mAutoRenderControl) {
            if (remoteScreenRenderer != null) {
                remoteScreenRenderer.setVisibility(View.GONE);
            }
            if (localStreamRenderer != null) {
                localStreamRenderer.setVisibility(View.GONE);
            }
            if (forwardStreamRenderer != null) {
                forwardStreamRenderer.setVisibility(View.GONE);
            }
            if (mixedStreamRenderer != null) {
                mixedStreamRenderer.setVisibility(View.VISIBLE);
            }
        }
        if (baseListener != null) {
            baseListener.onSwitchToMixedMode();
        }
    }

    private synchronized void switchToScreenMode() {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "switchToScreenMode");
        // Screen mode keeps or starts the mixed subscription alongside the screen stream. The
        // visibility changes here are applied regardless of mAutoRenderControl.
        if ((subscribeState & 0x10) != 0 && lastForwardStream != null) {
            unsubscribeStream(lastForwardStream);
        }
        if ((subscribeState & 1) == 0 && mixedStreamLists != null && mixedStreamLists.size() > 0){
            subscribeStream(mixedStreamLists.get(0));
        }
        if (localStreamRenderer != null) {
            localStreamRenderer.setVisibility(View.GONE);
        }
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setVisibility(View.GONE);
        }
        if (mixedStreamRenderer != null) {
            mixedStreamRenderer.setVisibility(View.VISIBLE);
        }
        if (remoteScreenRenderer != null) {
           remoteScreenRenderer.setVisibility(View.VISIBLE);
        }
        if (baseListener != null) {
            baseListener.onSwitchToScreenMode();
        }
    }

    private void stopAudioInternal(boolean bUser) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "stopAudioInternal userAction=" + bUser);
        // Mutes the audio manager's microphone and asks the room thread to pause the published
        // audio. bUser is only logged.
        if (audioManager != null)
            audioManager.setMicrophoneMute(true);
        Message message = new Message();
        message.what = MSG_PAUSE_LOCAL_AUDIO;
        roomHandler.sendMessage(message);

    }

    private void startAudioInternal(boolean bUser) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "startAudioInternal userAction=" + bUser);
        // Unmutes the audio manager's microphone and asks the room thread to resume the published
        // audio.
        if (audioManager != null)
            audioManager.setMicrophoneMute(false);
        Message message = new Message();
        message.what = MSG_PLAY_LOCAL_AUDIO;
        roomHandler.sendMessage(message);
    }

    private boolean retryJoinRoom() {
        if (!mAutoRetryEnable) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "No retry Mechanism!");
            return false;
        }
        // Allows three retries: counts 0, 1 and 2 queue another MSG_LOGIN, and the fourth failure
        // returns false so the caller reports the error. A successful join resets the count.
        if (mAutoRetryTimes < 3) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "retryJoinRoom times="+mAutoRetryTimes);
            Message message = new Message();
            message.what = MSG_LOGIN;
            roomHandler.sendMessage(message);
            mAutoRetryTimes++;
            return true;
        } else {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "retryJoinRoom 3 times, all failed!");
            return false;
        }

    }

    private void setAsidAndCallId() {
        // Needs both a channel and a room id. The call id is derived from the room id when none
        // exists yet.
        if (channel != null && !TextUtils.isEmpty(mRoomId)) {
            channel.setGroupChatASID(mRoomId);
            LogUtil.d("VideoConf", "RTCGroupCallManager", "set group ASID: " + mRoomId);
            generateAndSetCallId(mRoomId);
        }
    }

    private void sendInviteMessage(List<String> members, boolean bSingleTalkMode, String ptMessage) {
        setAsidAndCallId();
        // When pass-through is set and the designated peer is among the members, only that peer's
        // invite carries the single-talk flag. Otherwise every member gets the same flag. The
        // third argument is the deviceFilter from inviteInternal.
        if (bSingleTalkMode && members.contains(mPeerToGroupPeerId)) {
            for (String member : members) {
                sendInviteMessageSingle(member, members, member.equals(mPeerToGroupPeerId), ptMessage);
            }
        } else {
            for (String member : members) {
                sendInviteMessageSingle(member, members, bSingleTalkMode, ptMessage);
            }
        }
    }

    private void sendInviteMessageSingle(String member, List<String> members, boolean bSingleTalkMode, String ptMessage) {
        if (channel == null || TextUtils.isEmpty(member)) {
            return;
        }
        // Recomputed per member, so after the loop it reflects the last member processed.
        isCallSelf = member.equals(mMyId);
        JSONObject message = new JSONObject();
        try {

            message.put("type", "groupChat");
            message.put("callId", mCallId);
            message.put("roomId", mRoomId);
            message.put("groupId", mGroupId);
            message.put("creator", mCreatorId);
            message.put("asid", mRoomId);
            // Only the first invite after construction carries Reset, and only if no join or
            // accept cleared the flag earlier.
            if (bInviteResetFlag) {
                bInviteResetFlag = false;
                message.put("Reset", true);
            }
            // A self invite carries inviteMessage_self and no member list. Others get
            // inviteMessage plus the full member array.
            if (isCallSelf) {
                message.put("status", "inviteMessage_self");
            } else {
                message.put("status", "inviteMessage");
                message.put("members", new JSONArray(members));
            }

            JSONObject extra = new JSONObject();
            extra.put("type", mIsAudioOnly ? "audio" : "video");
            if (bSingleTalkMode) {
                extra.put("single-talk-reserve-room-id", mRoomId);
            }
            if (!TextUtils.isEmpty(mPtMessage)) {
                extra.put("ptMessage", mPtMessage);
            }
            message.put("extra", extra);

            if ((extraInfo != null) && !extraInfo.isEmpty()) {
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    message.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sipContent = message.toString();

        // Every recipient, self included, is recorded so a later cancel knows whom to cover.
        inviteMembers.add(member);
        if (isCallSelf) {
            if (channel != null) {
                // A self invite goes through sendMessage with the device filter. Others go through
                // the pass-through sender with the single-talk flag.
                channel.sendMessage(member, sipContent, ptMessage, false);
            }
        } else {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "send invite to user = " + member);
            if (!member.equals(mMyId) && channel != null) {
                channel.sendMessageWithPassThrough(member, sipContent, bSingleTalkMode, false);
            }
        }
    }

    private void sendCancelMessage(List<String> members, String ptMessage) {
        // Nothing is sent unless at least one invite went out. The cancel is addressed to mMyId,
        // and the member list inside names who is cancelled.
        if (channel == null || inviteMembers.size() <= 0) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "groupChat");
            message.put("roomId", mRoomId);
            message.put("callId", mCallId);
            message.put("asid", mRoomId);
            if (inviteMembers.size() == 1 && inviteMembers.contains(mMyId)) {
                isCallSelf = true;
                message.put("status", "cancel_self");
            } else {
                message.put("status", "cancel");
            }

            // A null list cancels every invitee; an empty explicit list sends no members field at
            // all.
            if (members == null) {
                if (inviteMembers.size() > 0) {
                    JSONArray array = new JSONArray(inviteMembers);
                    message.put("members", array);
                }
            } else {
                if (members.size() > 0) {
                    JSONArray array = new JSONArray(members);
                    message.put("members", array);
                }

            }

            JSONObject extra = new JSONObject();
            if (!TextUtils.isEmpty(ptMessage)) {
                extra.put("ptMessage", ptMessage);
            }
            message.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(mMyId, message.toString());
            bAcceptRemoteHandler = false;
        }
    }

    private void sendDenyMessage(String inviterId, String ptMessage) {
        if (channel == null) {
            return;
        }
        if (TextUtils.isEmpty(inviterId)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "groupChat");
            message.put("roomId", mRoomId);
            message.put("callId", mCallId);
            message.put("asid", mRoomId);
            // A deny to one's own id uses deny_self. reject passes its second argument here as the
            // ptMessage.
            if (!inviterId.equals(mMyId)) {
                message.put("status", "deny");
            } else {
                isCallSelf = true;
                message.put("status", "deny_self");
            }
            JSONObject extra = new JSONObject();
            if (!TextUtils.isEmpty(ptMessage)) {
                extra.put("ptMessage", ptMessage);
            }
            message.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(inviterId, message.toString());
            bAcceptRemoteHandler = false;
        }
    }

    private void sendAcceptMessage(String inviterId, String ptMessage) {
        // ASID and call id are set before the channel check, so they are registered even if the
        // message cannot be sent.
        setAsidAndCallId();
        if (channel == null) {
            return;
        }
        if (TextUtils.isEmpty(inviterId)) {
            return;
        }
        bInviteResetFlag = false;
        JSONObject message = new JSONObject();
        try {
            message.put("type", "groupChat");
            message.put("roomId", mRoomId);
            message.put("callId", mCallId);
            message.put("asid", mRoomId);
            if (!inviterId.equals(mMyId)) {
                message.put("status", "accept");
            } else {
                isCallSelf = true;
                message.put("status", "accept_self");
            }
            JSONObject extra = new JSONObject();
            if (!TextUtils.isEmpty(ptMessage)) {
                extra.put("ptMessage", ptMessage);
            }
            message.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(inviterId, message.toString());
            bAcceptRemoteHandler = false;
        }
    }

    private void sendByeMessage() {
        if (channel == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "groupChat");
            message.put("roomId", mRoomId);
            message.put("callId", mCallId);
            message.put("asid", mRoomId);
            // The bye is addressed to mMyId. Its status follows isCallSelf.
            if (!isCallSelf) {
                message.put("status", "bye");
            } else {
                message.put("status", "bye_self");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(mMyId, message.toString());
            bAcceptRemoteHandler = false;
        }
    }

    private void sendCustomMessageInternal(String message, List<String> receivers) {
        // A null or empty receiver list sends nothing. Otherwise one message per receiver is sent
        // with status message and the text in content, which the receiving side forwards to
        // onCustomMessageReceived.
        if (receivers == null || receivers.size() == 0)
            return;

        JSONObject json = new JSONObject();
        try {
            json.put("type", "groupChat");
            json.put("roomId", mRoomId);
            json.put("asid", mRoomId);
            json.put("status", "message");
            json.put("content", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (channel != null) {
            for (String receiver : receivers) {
                channel.sendMessage(receiver, json.toString());
            }
        }
    }

    private void resetStreamStatus() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "resetStreamStatus");
        try {
            if (lastForwardStream != null) {
                // The forward stream is detached from whichever renderer holds it, according to
                // bRenderSwitched.
                if (bRenderSwitched) {
                    if (localStreamRenderer != null) {
                        lastForwardStream.detach(localStreamRenderer);
                    }
                } else {
                    if (forwardStreamRenderer != null) {
                        lastForwardStream.detach(forwardStreamRenderer);
                    }
                }
                lastForwardStream = null;
            }

            if (lastScreenStream != null) {
                if (remoteScreenRenderer != null) {
                    lastScreenStream.detach(remoteScreenRenderer);
                }

                lastScreenStream = null;
            }

            if (lastMixedStream != null) {
                if (mixedStreamRenderer != null) {
                    lastMixedStream.detach(mixedStreamRenderer);
                }

                lastMixedStream = null;
            }
        } catch (ConferenceException e) {
            e.printStackTrace();
        }

        // Lists, bits, mode and swap state are all cleared, so the next join starts from NONE with
        // unswapped views.
        forwardStreamLists.clear();
        screenStreamLists.clear();
        mixedStreamLists.clear();
        subscribeState = 0;
        mGroupVideoType = GroupVideoType.NONE;
        bRenderSwitched = false;
    }

    private void reportAudioDeviceError(final boolean bRecord,final String ErrMsg){
        // Only the first audio device error is reported; later ones are dropped for this manager's
        // life.
        if (bReportAudioDeviceError) {
            return;
        }
        bReportAudioDeviceError=true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "onAudioError " + (bRecord ? "Record : " : "Track : ") + ErrMsg);
                if(baseListener != null){
                    baseListener.onError(303);
                }
            }
        });
    }

    private void reportNetworkError(){
        // Network failures at invite, inviteSelf, join or accept time reach the listener as
        // onError(301).
        LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 301");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(baseListener != null){
                    baseListener.onError(301);
                }
            }
        });
    }

    private synchronized void startSelfVideo() {
        // The guard prevents a second publish when both the join callback and another path request
        // it. It is reset on disconnect.
        if (mHasStartSelfVideo) {
            return;
        }
        mHasStartSelfVideo = true;
        Message message = new Message();
        message.what = MSG_PUBLISH;
        roomHandler.sendMessage(message);
    }

    private void switchVideoViewInternal(final RTCActionCallback<Boolean> callback) {
        // Swapping needs both a local stream and an attached forward stream; otherwise the
        // callback gets "no streams".
        if (localStream == null || lastForwardStream == null) {
            if (callback != null) {
                callback.onFailure("no streams");
            }
            LogUtil.w("VideoConf", "RTCGroupCallManager", "switch video views failed: no streams.");
            return;
        }
        synchronized (pendingRenderSwitchLock) {
            pendingRenderSwitch = true;
        }
        try {
            // Render statistics are read before any detach and then handed to the renderer that
            // takes over each stream, so counters follow the stream rather than the view.
            WoogeenSurfaceRenderer.RenderStatistics localRenderStatistics = null;
            if (localStreamRenderer != null) {
                localRenderStatistics = localStreamRenderer.getStatistics();
            }
            WoogeenSurfaceRenderer.RenderStatistics forwardRenderStatistics = null;
            if (forwardStreamRenderer != null) {
                forwardRenderStatistics = forwardStreamRenderer.getStatistics();
            }

            if (bRenderSwitched) {
                // 恢复为未交换
                localStream.detach();
                if (localStreamRenderer != null) {
                    localStream.attach(localStreamRenderer);
                    localStreamRenderer.setStatistics(forwardRenderStatistics);
                    localStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);
                    localStreamRenderer.setRenderScaleType(localRenderScaleType);
                    localStreamRenderer.setZoomAIOn(false);
                }

                lastForwardStream.detach();
                if (forwardStreamRenderer != null) {
                    lastForwardStream.attach(forwardStreamRenderer);
                    forwardStreamRenderer.setStatistics(localRenderStatistics);
                    forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.FORWARD);
                    forwardStreamRenderer.setRenderScaleType(forwardRenderScaleType);
                    // Zoom AI goes only to the renderer showing the forward stream, and only when
                    // that view is the large one; the local stream never gets it.
                    if (mForwardLarge) {
                        forwardStreamRenderer.setZoomAIOn(mForwardZoomAIOn);
                    } else {
                        forwardStreamRenderer.setZoomAIOn(false);
                    }
                }
            } else {
                // 切换为交换
                localStream.detach();
                if (forwardStreamRenderer != null) {
                    localStream.attach(forwardStreamRenderer);
                    forwardStreamRenderer.setStatistics(localRenderStatistics);
                    forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);
                    forwardStreamRenderer.setRenderScaleType(localRenderScaleType);
                    forwardStreamRenderer.setZoomAIOn(false);
                }

                lastForwardStream.detach();
                if (localStreamRenderer != null) {
                    lastForwardStream.attach(localStreamRenderer);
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

            // With auto mirror the renderer holding the local stream mirrors front-camera video.
            // Example: front camera, swapping on makes the forward renderer mirrored and the local
            // renderer unmirrored.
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
        } catch (ConferenceException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("exception");
            }
        }
        // The pending flag is cleared after the swap attempt whether it succeeded or threw a
        // ConferenceException.
        synchronized (pendingRenderSwitchLock) {
            pendingRenderSwitch = false;
        }
    }

    private void swithRenderBgImageInternal() {
        // Nothing happens when neither background image is set. The draw-background flags are read
        // before the images move.
        if (mForwardRenderBgImageUri == null && mLocalRenderBgImageUri == null) {
            return;
        }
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
        // Each renderer stops drawing frames when the image it now carries was being drawn in the
        // other view before the swap.
        localStreamRenderer.setDisableFrameRender(bForwardBg);
        forwardStreamRenderer.setDisableFrameRender(bLocalBg);
    }

    // 交给房间线程取消订阅远端流
    private void unsubscribeStream(RemoteStream2 remoteStream) {
        Message message = Message.obtain();
        message.obj = remoteStream;
        message.what = MSG_UNSUBSCRIBE;
        roomHandler.sendMessage(message);
    }

    private void uploadQoSLog() {
        DataLogger.uploadLogs(context, RTCConfig.getInstance().getLogRootdir(), true);
    }

    private void visibleSurfaceRenders() {
        // Publish-only clients show only the local view.
        if (mPublishOnly) {
            if (localStreamRenderer != null) {
                localStreamRenderer.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (localStreamRenderer != null) {
            // Local is visible in SELF and FORWARD, forward only in FORWARD, mixed only in MIXED
            // and screen only in SCREEN. With mode NONE everything is hidden.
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

    public void accept(String inviterUid) {
        accept(inviterUid, null);
    }

    public void accept(String inviterUid, String extraMessage) {
        accept(inviterUid, extraMessage, true);
    }

    public void accept(String inviterUid, String extraMessage, boolean acceptWithVideo) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose accept.");
        // Polls the network every 500 ms from a Timer started on a new thread. Example: five
        // failed checks at 0 to 2000 ms raise the count to 5, and the sixth at 2500 ms resets it,
        // stops the timer and reports onError(301). The first usable check accepts.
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
        Message message = new Message();
        message.what = MSG_ADD_OUTPUT;
        // The url travels in msg.obj. The handler adds the output only when a mixed stream has
        // been announced.
        message.obj = outputUrl;
        roomHandler.sendMessage(message);
    }

    public void cancel() {
        cancel(null);
    }

    public void cancel(String msg) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose cancel.");
        // Leaves first, then sends cancel and bye. The cancel is skipped when no invite was sent.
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

    @Override
    public void destroy() {
        // Renderers are released before rootEglBase and the containers are emptied. Threads,
        // timer, audio manager and channel hooks are then stopped.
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
            rootEglBase.release();
            rootEglBase = null;
        }
        if (roomThread != null) {
            roomThread.quit();
            roomThread = null;
        }
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (mRenderThread != null) {
            mRenderThread.quit();
            mRenderThread = null;
            mRenderThreadHandler = null;
        }
        if (audioManager != null) {
            audioManager.stop();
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
        // Listeners are cleared before localStream is disposed, so callbacks arriving during
        // teardown find no listener.
        baseListener = null;
        listener = null;
        audioEventListener = null;
        extraListener = null;
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
        removeFilter();
        // Static audio state such as microphone mute and the error, data and level callbacks
        // persists in the process, so it is reset here.
        WebRtcAudioRecord.setMicrophoneMute(false);

        WebRtcAudioTrack.setErrorCallback(null);
        WebRtcAudioRecord.setErrorCallback(null);
        WebRtcAudioRecord.setRecordDataCallback(null);
        WebRtcAudioRecord.setRecordLevelCallback(null);

        // Global status is restored only after the local resources are gone.
        RTCManagerContainer.getInstance().unsetGroupManager();
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);
        CallSessionManager.getInstance().reset();

        super.destroy();
    }

    @Override
    public void enterBackground() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "enterBackground");
        // After a user disconnect nothing happens. Camera capture pauses only when video was on,
        // and screen capture keeps running.
        if (mIsUserDisconnect) {
            return;
        }
        // Video is disabled on the stream itself, not paused in the room, so isLocalVideoOn stays
        // true for enterForeground.
        if (mRtcCallCaptureType != RTCCallCaptureType.SCREEN_CAPTURE && localStream != null && isLocalVideoOn) {
            localStream.disableVideo();
        }
        invisibleSurfaceRenders();
    }

    @Override
    public void enterForeground() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "enterForeground");
        if (mIsUserDisconnect) {
            return;
        }
        // Visibility is restored from the current mode. Camera video resumes if it was on;
        // otherwise the local background image is drawn in whichever renderer holds the local
        // stream.
        visibleSurfaceRenders();
        if (mRtcCallCaptureType != RTCCallCaptureType.SCREEN_CAPTURE) {
            if (localStream != null && isLocalVideoOn) {
                localStream.enableVideo();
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
     * The ASID is the room id; setAsidAndCallId registers the same value with the channel.
     */
    public String getCallASID() {
        return mRoomId;
    }

    public synchronized void flashLightOff(RTCActionCallback<Void> callback) {
        // Front camera, no camera stream, or a pending camera switch fail at once with a message.
        // Otherwise the flash mode is set through the static camera parameters.
        if (isFrontCamera) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light: front camera.");
            if (callback != null) {
                callback.onFailure("Can't operation flash in front camera");
            }
            return;
        }
        if (localStream == null || !(localStream instanceof LocalCameraStream)) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light. Local stream is null.");
            if (callback != null) {
                callback.onFailure("Camera not open");
            }
            return;
        }
        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to turn off flash light: camera in operation.");
                if (callback != null) {
                    callback.onFailure("Can't operation flash when camera in operation");
                }
                return;
            }
        }
        Camera.Parameters mParams = LocalCameraStream.getCameraParameters();
        if (mParams != null) {
            String flashMode = Camera.Parameters.FLASH_MODE_OFF;
            mParams.setFlashMode(flashMode);
            LocalCameraStream.setCameraParameters(mParams);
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
        // Same preconditions as flashLightOff. Success sets torch mode, which keeps the light on
        // rather than flashing.
        if (isFrontCamera) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Failed to turn on flash light: front camera.");
            if (callback != null) {
                callback.onFailure("Can't operation flash in front camera");
            }
            return;
        }
        if (localStream == null || !(localStream instanceof LocalCameraStream)) {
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
        Camera.Parameters mParams = LocalCameraStream.getCameraParameters();
        if (mParams != null) {
            String flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            mParams.setFlashMode(flashMode);
            LocalCameraStream.setCameraParameters(mParams);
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

    public void focusLocalRenderer(MotionEvent event, final CameraFocusListener listener) {
        // A pending camera switch drops the request without calling the listener.
        synchronized (pendingCameraOperationLock) {
            if (pendingCameraOperation) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Failed to focus: camera in operation.");
                return;
            }
        }
        String errorMessage = "Failed to focus: camera not open.";
        if (localStream != null && localStream instanceof LocalCameraStream) {
            float x = event.getX();
            float y = event.getY();
            Camera.Parameters mParams = LocalCameraStream.getCameraParameters();
            if (mParams != null) {
                List<String> focusModes = mParams.getSupportedFocusModes();
                // Both areas are taken only when auto focus is supported. Focus uses the plain tap
                // square and metering a square 1.5 times larger, each with weight 600, and only
                // when the camera allows at least one area of that kind.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Rect focusRect = calculateTapArea(x, y, 1f);
                    Rect meteringRect = calculateTapArea(x, y, 1.5f);

                    if (mParams.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                        focusAreas.add(new Camera.Area(focusRect, 600));

                        mParams.setFocusAreas(focusAreas);
                    }

                    if (mParams.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                        meteringAreas.add(new Camera.Area(meteringRect,600));

                        mParams.setMeteringAreas(meteringAreas);
                    }

                    if (listener != null) {
                        listener.onFocusBegin();
                    }

                    // Any running auto focus is cancelled before new parameters are set, and then
                    // a new auto focus starts. onFocusEnd reports the camera's result.
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    LocalCameraStream.cancelAutoFocus();
                    LocalCameraStream.setCameraParameters(mParams);

                    LocalCameraStream.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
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
        // Reached for no camera stream, no parameters, or no auto focus support; only the matching
        // message is logged.
        LogUtil.e("VideoConf", "RTCGroupCallManager", errorMessage);
    }

    public int getCameraCurrentZoomFactor() {
        // Returns -1 without a camera stream, 0 when zoom is unsupported, and otherwise the
        // current zoom index.
        if (localStream != null && localStream instanceof LocalCameraStream) {
            Camera.Parameters mParams = LocalCameraStream.getCameraParameters();
            if (mParams != null && mParams.isZoomSupported()) {
                return mParams.getZoom();
            }
            return 0;
        }
        return -1;
    }

    @Override
    protected Emitter.Listener getEventListener() {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // deliver sip events on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // args hold the event name, the triggering peer and the data string, in
                        // that order.
                        String event = (String) args[0];
                        String trigger = (String) args[1];
                        String data = (String) args[2];
                        LogUtil.d("VideoConf", TAG, "Got a sip event : " + event + ", from : " + trigger);
                        if (listener != null) {
                            switch (event) {
                                // A call failure passes its data through CallFailureParser to get
                                // the code for onGroupCallRequestFailure.
                                case "callfailure":
                                    listener.onGroupCallRequestFailure(trigger, CallFailureParser.parse(data));
                                    break;
                                case "remotehandle":
                                    if (bAcceptRemoteHandler) {
                                        listener.onGroupCallRemoteHandle();
                                        bAcceptRemoteHandler = false;
                                    } else {
                                        LogUtil.w("VideoConf", TAG, "Already got a remote handler/Already process the call, ignore.");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    protected Emitter.Listener getNetworkStatusListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // args[0] is the reachability flag; processAfterNetWorkChanged does the rest on
                // the UI thread.
                boolean reachable = (boolean) args[0];
                processAfterNetWorkChanged(reachable);
            }
        };
    }

    @Override
    protected Emitter.Listener getMessageListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // args hold the sender and the JSON text. Casting errors are caught and
                    // printed.
                    String trigger = (String) args[0];
                    String data = (String) args[1];

                    processReceivedSipMessage(trigger, data);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
    }

    @Override
    protected void onNetworkReachable(boolean reachable) {
        processAfterNetWorkChanged(reachable);
    }

    @Override
    protected void onListenersRegistered() {

    }

    public void invite(final List<String> uidList, final boolean roomCreator, final boolean passThrough) {
        LogUtil.i("VideoConf", TAG, "User start invite.");
        int netType = NetTypeUtils.GetNetType(context);
        // 2: mobile data
        if (netType == 2) {
            if (mAcceptMobileNet) {
                inviteInternal(uidList, roomCreator, passThrough, "");
            } else {
                if (baseListener != null) {
                    baseListener.onGroupCallUsingMobileData(101, new UserCallback() {
                        @Override
                        public void onAccept(boolean hasChecked) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context, hasChecked);
                            inviteInternal(uidList, roomCreator, passThrough, "");
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context, false);
                        }
                    });
                }
            }
        } else if (netType == 1 || netType == 3) {
            inviteInternal(uidList, roomCreator, passThrough, "");
        } else {
            reportNetworkError();
        }
    }

    public void inviteSelf(final List<String> uidList, final boolean roomCreator, final List<String> deviceList) {
        LogUtil.i("VideoConf", TAG, "User start invite.");
        // Only a list holding exactly this user's id is accepted. The device list is formatted
        // into the filter string sent with the self invite, and pass-through is always off.
        if (uidList != null && uidList.size() == 1 && uidList.get(0).equals(mMyId)) {
            final String finalJsonDevices = StringUtils.formatDeviceListString(deviceList);
            int netType = NetTypeUtils.GetNetType(context);
            // 2: mobile data
            if (netType == 2) {
                if (mAcceptMobileNet) {
                    inviteInternal(uidList, roomCreator, false, finalJsonDevices);
                } else {
                    if (baseListener != null) {
                        baseListener.onGroupCallUsingMobileData(101, new UserCallback() {
                            @Override
                            public void onAccept(boolean hasChecked) {
                                mAcceptMobileNet = true;
                                NetTypeUtils.savePermanentMobileDataInfo(context, hasChecked);
                                inviteInternal(uidList, roomCreator, false, finalJsonDevices);
                            }

                            @Override
                            public void onDeny() {
                                mAcceptMobileNet = false;
                                NetTypeUtils.savePermanentMobileDataInfo(context, false);
                            }
                        });
                    }
                }
            } else if (netType == 1 || netType == 3) {
                inviteInternal(uidList, roomCreator, false, finalJsonDevices);
            } else {
                reportNetworkError();
            }
        } else {
            LogUtil.d("VideoConf", TAG, "uidList invalid.");
        }
    }

    public void join() {
        LogUtil.d("VideoConf", TAG, "User start join.");
        int netType = NetTypeUtils.GetNetType(context);
        // 2: mobile data
        if (netType == 2) {
            if (mAcceptMobileNet) {
                joinInternal();
            } else {
                if (baseListener != null) {
                    baseListener.onGroupCallUsingMobileData(104, new UserCallback() {
                        @Override
                        public void onAccept(boolean hasChecked) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context, hasChecked);
                            joinInternal();
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context, false);
                        }
                    });
                }
            }
        } else if (netType == 1 || netType == 3) {
            joinInternal();
        } else {
            reportNetworkError();
        }
    }

    public void hangup() {
        LogUtil.i("VideoConf", TAG, "User choose hangup.");
        // Marks a user disconnect before leaving, so automatic reconnect is blocked and logs are
        // flushed. Then it sends bye.
        leaveRoom(true);
        sendByeMessage();
    }

    public void leave() {
        LogUtil.i("VideoConf", TAG, "User choose leave.");
        // Leaves without marking a user disconnect, so no bye is sent and logs are neither closed
        // nor uploaded.
        leaveRoom(false);
    }

    public boolean isRoomConnected() {
        return mConnectStatus == ConnectStatus.CONNECTED;
    }

    public void mute() {
        LogUtil.i("VideoConf", TAG, "mute");
        // Mutes at the static WebRtcAudioRecord level and in the audio manager. Unlike stopAudio,
        // it neither pauses the published stream nor sets mLocalAudioMute.
        WebRtcAudioRecord.setMicrophoneMute(true);
        if (audioManager != null) {
            audioManager.setMicrophoneMute(true);
        }
    }

    public boolean getCameraStatus() {
        return mCameraOpenStatus;
    }

    public boolean getCurrentCamera() {
        return isFrontCamera;
    }

    /**
     * 获取摄像头的最大变焦倍数
     *
     * @return 最大变焦倍数, 若不支持变焦则返回0, 若没有摄像头流则返回-1
     */
    public int getCameraMaxZoomFactor() {
        // Returns -1 without a camera stream, 0 when zoom is unsupported, and otherwise the
        // camera's maximum zoom index.
        if (localStream != null && localStream instanceof LocalCameraStream) {
            Camera.Parameters param = LocalCameraStream.getCameraParameters();
            if (param != null && param.isZoomSupported()) {
                return param.getMaxZoom();
            }
            return 0;
        }
        return -1;
    }

    public int getRemoteStreamStatus(String userId, String type) {
        int result = -1;
        // The user is matched by name, and the last match wins. Streams whose origin equals that
        // channel id are then checked, and the last matching stream decides. The result is 1 or 0
        // for video or audio, and -1 for unknown input or no match.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(type) && mRoom != null) {
            String streamId = null;
            // Find user streamId
            for (Participant p : mRoom.getUsers()) {
                if (userId.equals(p.getName())) {
                    streamId = p.getId();
                }
            }

            // Find streamId status
            if (!TextUtils.isEmpty(streamId)) {
                for (RemoteStream2 stream : mRoom.getRemoteStreams()) {
                    if (streamId.equals(stream.getOrigin())) {
                        switch (type) {
                            case "video":
                                result = stream.isVideoEnabled() ? 1 : 0;
                                break;
                            case "audio":
                                result = stream.isAudioEnabled() ? 1 : 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public int getRoomUserCount() {
        return mRoomUserCount;
    }

    /**
     * Returns raw participant names, including duplicates and control_subscribe roles, unlike
     * mRoomUserCount.
     */
    public List<String> getRoomUsers() {
        List<String> usersList = new ArrayList<>();
        if (mRoom != null) {
            for (Participant user : mRoom.getUsers()) {
                usersList.add(user.getName());
            }
        }

        LogUtil.d("VideoConf", TAG, "getRoomUsers = " + usersList);
        return usersList;
    }

    public synchronized boolean getSwitchVideoViewsStatus() {
        return bRenderSwitched;
    }

    public boolean isLiveShowRunning() {
        return isExternalOutputRunning;
    }

    @Override
    public void onQualityDegreeReady(final int degree) {
        // Degrees from QualityDegreeManager are forwarded to the extra listener on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (extraListener != null) {
                    extraListener.onQualityUpdate(degree);
                }
            }
        });
    }

    @Override
    public void onRecordStarted(final String uid) {
        LogUtil.d("VideoConf", TAG, "onRecordStarted by " + uid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onRecordStarted(uid);
                }
            }
        });
    }

    @Override
    public void onRecordStoped(final String uid) {
        LogUtil.d("VideoConf", TAG, "onRecordStoped by " + uid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onRecordStoped(uid);
                }
            }
        });
    }

    @Override
    public void onLiveShowStarted(Set<String> subscriptions) {
        // Only the first id of the set is kept as mSubscriptionId, and the flag is set only when
        // the set is non-empty.
        LogUtil.d("VideoConf", TAG, "onLiveShowStarted, subscription id size = " + subscriptions.size());
        if (subscriptions.size() > 0) {
            Iterator<String> it = subscriptions.iterator();
            while (it.hasNext()) {
                mSubscriptionId = it.next();
                isExternalOutputRunning = true;
                break;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (extraListener != null) {
                        extraListener.onLiveShowStarted();
                    }
                }
            });
        }
    }

    @Override
    public void onLiveShowEnded(String subscriptionId) {
        LogUtil.d("VideoConf", TAG, "onLiveShowEnded, subscription id = " + subscriptionId);
        // The flag clears whatever id ended, and mSubscriptionId is left unchanged.
        isExternalOutputRunning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (extraListener != null) {
                    extraListener.onLiveShowEnded();
                }
            }
        });
    }

    @Override
    public void onMessageReceived(String peerId, String data, boolean sent) {
        LogUtil.d("VideoConf", TAG, "onMessageReceived from " + peerId + ", msg=" + data);
        try {
            // Expects an outer JSON whose value field is itself JSON text containing message. Only
            // open-pad is acted on, and it reaches onEtherpadOpened.
            JSONObject outerObject = new JSONObject(data);
            String value = outerObject.optString("value");
            JSONObject valueObj = new JSONObject(value);
            String message = valueObj.optString("message");
            if (!TextUtils.isEmpty(message)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (message) {
                            case "open-pad":
                                if (extraListener != null) {
                                    extraListener.onEtherpadOpened();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // if MessageType is "user_will_rejoin", the data is as below:
            // user_will_rejoin-{uid}
            if (!TextUtils.isEmpty(data) && data.startsWith(RTC_USER_WILL_REJOIN)) {
                final String[] s = data.split("-");
                if (s.length >= 2) {
                    final String rejoin_uid = s[1];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("VideoConf", TAG, "onUserWillRejoin " + rejoin_uid);
                            if (baseListener != null) {
                                baseListener.onGroupCallUserWillRejoin(rejoin_uid);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onServerDisconnected() {
        LogUtil.i("VideoConf", TAG, "onServerDisconnected lastStatus=" + mConnectStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("VideoConf", TAG, "onRoomDisconnected ConnectStatus=" + mConnectStatus);
                // Only a drop while CONNECTED is handled. Drops during connecting or after a leave
                // are ignored.
                if (mConnectStatus != ConnectStatus.CONNECTED) {
                    return;
                }
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }
                // Both sides get a null status first so the UI clears its statistics.
                if (baseListener != null) {
                    baseListener.onConnectionStatus(null, false);
                    baseListener.onConnectionStatus(null, true);
                }

                lastScreenStream = null;
                lastMixedStream = null;
                lastForwardStream = null;
                mConnectStatus = ConnectStatus.DISCONNECTED;
                mHasStartSelfVideo = false;

                LogUtil.i("VideoConf", TAG, "listener.onRoomDisconnected userAction="
                        + mIsUserDisconnect + ", cameraStatus=" + (useCamera && mCameraOpenStatus));
                if (baseListener != null) {
                    baseListener.onRoomDisconnected(mIsUserDisconnect, useCamera && mCameraOpenStatus);
                }

                // Reconnect automatically unless the user disconnected or auto reconnect is off.
                if (mIsUserDisconnect || !mEnableAutoReconnect) {
                    if (localStream != null) {
                        localStream.dispose();
                        localStream = null;
                    }
                } else {
                    if (extraListener != null) {
                        extraListener.onQualityUpdate(0);
                    }
                    // A server-requested reconnect rejoins at once. Otherwise the client
                    // reconnects now if a network exists, and waits for the next available event
                    // when the type is 0.
                    if (mServerReconnectRequest) {
                        mServerReconnectRequest = false;
                        joinRoom(null);
                    } else {
                        int netType = NetTypeUtils.GetNetType(context);
                        if (netType == 0) {
                            LogUtil.i("VideoConf", TAG, "server disconnect and wait reconnect.");
                        } else {
                            networkCheckBeforeConnect();
                        }
                        mWaitNetRecover = true;
                    }
                }
            }
        });
    }

    @Override
    public void onStatusReported(String type, String message, String code, String baseUrl, String userId) {
        // Only logs the report; nothing else reacts to it.
        LogUtil.e("VideoConf", TAG, "Receive statusReport code="
                + type + " scenario=" + message + " message=" + code
                + " event=" + baseUrl + " callId=" + userId);
    }

    @Override
    public synchronized void onStreamAdded(RemoteStream2 stream) {
        // After a refusal of mobile data, stream events are ignored.
        if (bUserDenyUseMobile) return;

        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded: streamId = " + stream.getId() + ", from " + stream.getOrigin());
        boolean needSubscribe = true;
        if (stream instanceof ScreenStream) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteScreenStream");
            // The client's own screen stream is announced to the listener as published and is
            // never subscribed. Other screen streams turn on share mode and wait for
            // changeGroupVideoType or this method to subscribe them.
            if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE && TextUtils.equals(stream.getOrigin(), mMyChannelId)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self screen stream, ignore it");
                currentSelfStreamId = stream.getId();
                selfForwardStreamIdLists.add(currentSelfStreamId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onLocalStreamPublished(currentSelfStreamId);
                        }
                    }
                });
                needSubscribe = false;
            } else {
                mShareScreenMode = true;
                screenStreamLists.add(stream);
            }
        } else if (stream instanceof RemoteMixedStream) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteMixedStream");
            mixedStreamLists.add(stream);
            // Mixed streams are always listed, but are not subscribed in forward-only mode or
            // while FORWARD is shown.
            if (mOnlyForwardMode || mGroupVideoType == GroupVideoType.FORWARD) {
                needSubscribe = false;
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteMixedStream no need to subscribe. Reason: mOnlyForwardMode="
                        + mOnlyForwardMode + ", mGroupVideoType=" + mGroupVideoType);
            }
        } else {
            // 如果是转发流为自己的，则不用订阅，不再处理
            if (!TextUtils.isEmpty(stream.getOrigin()) && stream.getOrigin().equals(mMyChannelId)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self forward stream, ignore it");
                currentSelfStreamId = stream.getId();
                selfForwardStreamIdLists.add(currentSelfStreamId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onLocalStreamPublished(currentSelfStreamId);
                        }
                    }
                });

                // Restore the local video and audio state for the published stream.
                if (!mIsAudioOnly) {
                    if (!mPublishStreamVisible) {
                        setPublishStreamVisible(false);
                    } else if (isLocalVideoOn) {
                        startVideo();
                    } else {
                        stopVideo();
                    }
                }

                if (mLocalAudioMute) {
                    stopAudioInternal(false);
                }
                return;
            }

            // 已经增加过的转发流，不再增加过始转发流
            if (selfForwardStreamIdLists.contains(stream.getId())) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self history forward stream, ignore it");
                return;
            }

            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteForwardStream");
            forwardStreamLists.add(stream);

            // A new forward stream from the same user already shown in FORWARD mode is subscribed
            // as a replacement. Otherwise it is subscribed only in FORWARD mode when no forward
            // stream is subscribed yet.
            String lastUserName = "";
            if (lastForwardStream != null) {
                lastUserName = getUserNameByChannelId(lastForwardStream.getOrigin());
            }
            String userName;
            userName = getUserNameByChannelId(stream.getOrigin());

            if (mGroupVideoType == GroupVideoType.FORWARD && !TextUtils.isEmpty(lastUserName)
                    && !TextUtils.isEmpty(userName) && lastUserName.equals(userName)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded " + lastForwardStream.getOrigin() + " update stream");
            } else if (mGroupVideoType != GroupVideoType.FORWARD || (subscribeState & 0x10) != 0) {
                needSubscribe = false;
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteForwardStream no need to subscribe. Reason: mGroupVideoType="
                        + mGroupVideoType + ", subscribeState=" + subscribeState);
            }
        }

        // Publish-only clients never subscribe, whatever was decided above.
        if (mPublishOnly) {
            LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded event: no need to subscribe. Reason: publish only");
            needSubscribe = false;
        }

        if (needSubscribe) {
            subscribeStream(stream);
        }
    }

    @Override
    public synchronized void onStreamRemoved(RemoteStream2 stream) {
        // After a refusal of mobile data, removals are ignored.
        if (bUserDenyUseMobile)
            return;

        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamRemoved: streamId = " + stream.getId());
        if (stream instanceof ScreenStream) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamRemoved event: RemoteScreenStream");

            // Removal of the client's own screen stream is ignored, so share mode stays unchanged.
            if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE && TextUtils.equals(stream.getOrigin(), mMyChannelId)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self screen stream, ignore it");
                return;
            }

            mShareScreenMode = false;
            // Removing inside the for-each is allowed because a CopyOnWriteArrayList iterator
            // walks a snapshot. Every entry with an equal getId() is dropped.
            for (RemoteStream2 stream2 : screenStreamLists) {
                if (stream2.getId().equals(stream.getId())) {
                    screenStreamLists.remove(stream2);
                }
            }

            // The mode is recomputed only when the removed stream is the one attached. A removed
            // stream that was never shown only leaves the list.
            if (lastScreenStream != null && !TextUtils.isEmpty(stream.getId()) && stream.getId().equals(lastScreenStream.getId())) {
                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
            }
        } else if (stream instanceof RemoteMixedStream) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamRemoved event: RemoteMixedStream");

            for (RemoteStream2 stream2 : mixedStreamLists) {
                if (stream2.getId().equals(stream.getId())) {
                    mixedStreamLists.remove(stream2);
                }
            }

            if (lastMixedStream != null && !TextUtils.isEmpty(stream.getId()) && stream.getId().equals(lastMixedStream.getId())) {
                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
            }
        } else {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamRemoved event: RemoteForwardStream");

            for (RemoteStream2 stream2 : forwardStreamLists) {
                if (stream2.getId().equals(stream.getId())) {
                    forwardStreamLists.remove(stream2);
                }
            }

            if (lastForwardStream != null && !TextUtils.isEmpty(stream.getId()) && stream.getId().equals(lastForwardStream.getId())) {
                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
            }
        }
    }

    @Override
    public void onStreamError(final Stream stream, ConferenceException exception) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamError, streamId=" + (stream != null ? stream.getId() : "null"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 206");
                if (baseListener != null) {
                    // Stream errors reach the listener as onError(206), whatever the stream.
                    baseListener.onError(206);
                }
            }
        });
    }

    @Override
    public void onSyncDataReceived(final String fromUser, final String data, boolean whiteboard) {
        // Only the data reaches the listener; the sender and the whiteboard flag are only logged
        // or ignored.
        LogUtil.d("VideoConf", "RTCGroupCallManager", "onSyncDataReceived from " + fromUser + ", data=" + data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onSyncDataReceived(data);
                }
            }
        });
    }

    @Override
    public void onTelephoneCallIdle() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onTelephoneCallIdle");
        // A local copy lets a concurrent unregister clear the field without causing a null call.
        ExtraListener extra = this.extraListener;
        if (extra != null) {
            extra.onTelephoneCallStateChanged(0);
        }
    }

    @Override
    public void onTelephoneCallOffHook() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onTelephoneCallOffHook");
        ExtraListener extra = this.extraListener;
        if (extra != null) {
            extra.onTelephoneCallStateChanged(2);
        }
    }

    @Override
    public void onTelephoneCallRinging() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onTelephoneCallRinging");
        ExtraListener extra = this.extraListener;
        if (extra != null) {
            extra.onTelephoneCallStateChanged(1);
        }
    }

    @Override
    public void onUserJoined(Participant user, int userCount, List<Participant> userList) {
        if (bUserDenyUseMobile)
            return;

        // Every joiner, including control_subscribe roles and this client, is kept for name
        // lookups.
        historyUserLists.add(user);
        // A zero userCount falls back to the room's own list size, and a non-empty userList
        // overrides both. Example: userCount 0, three entries in mRoom.getUsers(), userList null gives 3.
        mRoomUserCount = userCount == 0 ? mRoom.getUsers().size() : userCount;
        if (userList != null && userList.size() > 0) {
            mRoomUserCount = getValidUserCounts(userList);
        }
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onUserJoined name=" + user.getName() + ", role=" + user.getRole() + ", userCount=" + mRoomUserCount);
        changeGroupVideoType(mRoomUserCount, mShareScreenMode);

        // Control-subscribe roles still count toward the mode decision above, through the list or
        // userCount, but are not announced.
        if ("control_subscribe".equals(user.getRole())) {
            return;
        }

        final String uid = user.getName();
        final String deviceId = user.getDeviceId();
        // This same user on this same device is not announced. The same user on another device is.
        if (uid.equals(mMyId) && !TextUtils.isEmpty(deviceId) && deviceId.equals(mDeviceId)) {
            // Ignore self
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }

                    if (baseListener != null) {
                        baseListener.onGroupCallUserJoined(uid);
                    }
                }
            });
        }
    }

    @Override
    public void onUserLeft(Participant user, int userCount, List<Participant> userList) {
        if (bUserDenyUseMobile)
            return;

        // Same count rule as onUserJoined. Leavers stay in historyUserLists so later lookups still
        // resolve.
        mRoomUserCount = userCount == 0 ? mRoom.getUsers().size() : userCount;
        if (userList != null && userList.size() > 0) {
            mRoomUserCount = getValidUserCounts(userList);
        }
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onUserLeft name=" + user.getName() + ", role=" + user.getRole() + ", userCount=" + mRoomUserCount);
        changeGroupVideoType(mRoomUserCount, mShareScreenMode);

        if ("control_subscribe".equals(user.getRole())) {
            return;
        }

        final String uid = user.getName();
        final String deviceId = user.getDeviceId();
        if (uid.equals(mMyId) && !TextUtils.isEmpty(deviceId) && deviceId.equals(mDeviceId)) {
            // Ignore self
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }
                    if (baseListener != null)
                        baseListener.onGroupCallUserLeft(uid);

                    // Inside this branch the test passes only for other users. When one of them
                    // leaves and the count is 1, onRoomEmpty fires.
                    if (!uid.equals(mMyId) || (uid.equals(mMyId) && !TextUtils.isEmpty(deviceId) && deviceId.equals(mDeviceId))) {
                        if (mRoomUserCount == 1) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "Room only has one person : ME.");
                            if (baseListener != null)
                                baseListener.onRoomEmpty();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onVADEvent(Map<String, Integer> vadMap) {
        if (vadMap != null && vadMap.size() > 0) {
            // 将通道 ID 转换为用户名
            Map<String, Integer> userVadMap = new ConcurrentHashMap<>();
            for (Map.Entry<String, Integer> entry : vadMap.entrySet()) {
                String userName = getUserNameByChannelId(entry.getKey());
                Integer value = entry.getValue();
                if (!TextUtils.isEmpty(userName) && value != null) {
                    userVadMap.put(userName, value);
                }
            }
            if (userVadMap.size() > 0) {
                // VadStateManager returns only the entries it reports back. The listener then gets
                // true for state 1 and false for state 0, and other values are ignored.
                final Map result = VadStateManager.getInstance().updateVadStates(userVadMap);
                if (result.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 1 表示正在说话，0 表示停止说话
                            for (Object item : result.entrySet()) {
                                Map.Entry vadEntry = (Map.Entry) item;
                                int state = (Integer) vadEntry.getValue();
                                if (state == 1) {
                                    if (baseListener != null) {
                                        baseListener.onServerVadEvent((String) vadEntry.getKey(), true);
                                    }
                                } else if (state == 0) {
                                    if (baseListener != null) {
                                        baseListener.onServerVadEvent((String) vadEntry.getKey(), false);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStreamOnOff(RemoteStream2 stream, String type) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamOnOff streamId=" + stream.getId());
        String channelId = stream.getOrigin();
        if (mRoom != null) {
            String uid1 = "";
            String uDeviceId1 = "";
            List<Participant> participantList = mRoom.getUsers();
            // The origin channel is looked up among current users. The first match gives the name
            // and device, and no match leaves both empty.
            for (Participant p : participantList) {
                if (p.getId().equals(channelId)) {
                    uid1 = p.getName();
                    uDeviceId1 = p.getDeviceId();
                    break;
                }
            }

            if (uid1.equals(mMyId) && !TextUtils.isEmpty(uDeviceId1) && uDeviceId1.equals(mDeviceId)) {
                // Ignore self
                return;
            } else {
                if ("video".equals(type)) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamOnOff uid=" + uid1 + ", video_status=" + stream.isVideoEnabled());
                    final boolean video_status = stream.isVideoEnabled();
                    final String finalUid1 = uid1;
                    // 视频重新开启时，重置渲染统计
                    if (video_status && lastForwardStream != null && (lastForwardStream.getId()).equals(stream.getId())) {
                        if (bRenderSwitched) {
                            if (localStreamRenderer != null) {
                                localStreamRenderer.resetStatistics();
                            }
                        } else if (forwardStreamRenderer != null) {
                            forwardStreamRenderer.resetStatistics();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0 表示视频开启，1 表示视频关闭
                            if (baseListener != null)
                                baseListener.onStreamChanged(finalUid1, video_status ? STREAM_CHANGE_VIDEO_ON : STREAM_CHANGE_VIDEO_OFF);
                        }
                    });

                    // Video on re-enables frame drawing on the forward stream's renderer. Video
                    // off draws the forward background image there instead.
                    if (video_status) {
                        if (bRenderSwitched) {
                            if (localStreamRenderer != null) {
                                localStreamRenderer.setDisableFrameRender(false);
                            }
                        } else if (forwardStreamRenderer != null) {
                            forwardStreamRenderer.setDisableFrameRender(false);
                        }
                    } else {
                        if (bRenderSwitched) {
                            drawLocalRenderNoFrameImage(mForwardRenderBgImageUri);
                        } else {
                            drawForwardRenderNoFrameImage(mForwardRenderBgImageUri);
                        }
                    }
                } else if ("audio".equals(type)) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamOnOff uid=" + stream.getOrigin() + ", audio_status=" + stream.isAudioEnabled());
                    final boolean audio_status = stream.isAudioEnabled();
                    final String finalUid1 = uid1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 2 表示音频开启，3 表示音频关闭
                            if (baseListener != null)
                                baseListener.onStreamChanged(finalUid1, audio_status ? STREAM_CHANGE_AUDIO_ON : STREAM_CHANGE_AUDIO_OFF);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onWebRtcAudioRecordDataReady(byte[] buffer, int bytesRead, int sampleRate,
                                             int channels, int type) {
        // Called directly from the recorder callback without posting to the UI thread, so the
        // listener must return quickly and be thread-safe.
        if (audioEventListener != null) {
            audioEventListener.onGotRecordAudioData(buffer, bytesRead, sampleRate, channels, type);
        }
    }

    @Override
    public void onWebRtcAudioRecordLevelReady(int level) {

        if (mAudioLevelWindow == null) {
            createAudioLevelWindows();
        }
        // Get voice active state from the audio level window.
        int active = mAudioLevelWindow.getActive(level);

        long now = System.currentTimeMillis();
        // The active value is computed for every level, but delivered at most once per interval.
        // Example: with a 1000 ms interval, levels at 0, 400 and 1000 ms notify at 0 and 1000
        // only, and the first level always notifies because the timestamp starts at 0.
        if (now - recordAudioActiveLastTimestamp >= mAudioRecordActiveNotifyIntervalMS) {
            recordAudioActiveLastTimestamp = now;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (audioEventListener != null) {
                        audioEventListener.onGotRecordAudioActive(active);
                    }
                }
            });
        }
    }

    public void pausePublishedStream() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "pausePublishedStream");
        // Hidden publications stay hidden and are not touched. Audio is paused in every case.
        if (mPublishStreamVisible) {
            stopVideo();
            invisibleSurfaceRenders();
        }
        stopAudioInternal(false);
    }

    public void playPublishedStream() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "playPublishedStream");
        // Video and renderers return only when the publication is visible. Audio follows
        // mLocalAudioMute, so a user mute survives pause and play.
        if (mPublishStreamVisible) {
            visibleSurfaceRenders();
            startVideo();
        }
        if (mLocalAudioMute) {
            stopAudioInternal(false);
        } else {
            startAudioInternal(false);
        }
    }

    public void removeFilter() {
        // The filter is static on LocalCameraStream, so removal affects the whole process; destroy
        // calls this too.
        LocalCameraStream.removeFilter();
    }

    public void registerListener(Listener listener) {
        // A different BaseListener already registered makes this throw. Registering replays queued
        // SIP messages and events at once.
        if (baseListener != null && !(baseListener instanceof Listener)) {
            throw new IllegalStateException("BaseListener and Listener could only choose one.");
        }
        this.baseListener = listener;
        this.listener = listener;
        fetchQueuedSipMessage();
        fetchQueuedSipEvent();
    }

    public void registerBaseListener(BaseListener baseListener) {
        // A full Listener already registered makes this throw, so the two registration paths
        // cannot be mixed.
        if (listener != null) {
            throw new IllegalStateException("BaseListener and Listener could only choose one.");
        }
        this.baseListener = baseListener;
    }

    public void registerExtraListener(ExtraListener extraListener) {
        this.extraListener = extraListener;
    }

    public void registerAudioEventListener(RTCAudioEventListener listener) {
        this.audioEventListener = listener;
    }

    public void removeExernalOutput() {
        // external output
        Message message = new Message();
        message.what = MSG_REMOVE_OUTPUT;
        // Removes the output recorded in mSubscriptionId; the id goes to the room thread in
        // msg.obj.
        message.obj = mSubscriptionId;
        roomHandler.sendMessage(message);
    }

    public void reject(String userId) {
        reject(userId, null);
    }

    public void reject(String userId, String deviceId) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose reject.");
        sendDenyMessage(userId, deviceId);
    }

    /**
     * @param localRender                   the FrameLayout which used to contain the render for local
     * @param topPositionRelativeToParent   the top start position
     * @param rightPositionRelativeToParent right end position
     */
    public void resetLocalRenderContainer(FrameLayout localRender, int topPositionRelativeToParent, int rightPositionRelativeToParent) {
        // The old container is emptied before the renderer moves. The renderer's layout params get
        // the given top and right margins, and it is placed in the media overlay layer.
        if (localRender == null) {
            return;
        }
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer = null;
        }

        FrameLayout.LayoutParams localParams = (FrameLayout.LayoutParams) localStreamRenderer.getLayoutParams();
        if (localParams == null) {
            localParams = new FrameLayout.LayoutParams(localRender.getWidth(), localRender.getHeight());
        }
        localParams.topMargin = topPositionRelativeToParent;
        localParams.rightMargin = rightPositionRelativeToParent;
        if (localStreamRenderer != null) {
            localStreamRenderer.setLayoutParams(localParams);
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

        // The old container is emptied and the screen renderer moves into the new one without
        // layout changes.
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
        // type becomes the content field and args the receiver list; see
        // sendCustomMessageInternal.
        sendCustomMessageInternal(type, args);
    }

    public void sendSyncData(String jsonData) {
        Message msg = new Message();
        msg.what = MSG_SEND_SYNC_DATA;
        // Sync data goes to the room on the room thread; failures are only logged.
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
        // Filter type 102 turns off texture capture, which affects only camera streams created
        // afterwards. The filter itself is installed statically on LocalCameraStream.
        if (null != filter && filter.filterType() == 102) {
            this.bCaptureToTexture = false;
            LogUtil.i("VideoConf", "RTCGroupCallManager", "VideoFrameFilterInterface use byte buffer, CaptureToTexture=" + bCaptureToTexture);
        }
        LocalCameraStream.setFilter(filter);
    }

    public void setForwardRenderBgImage(Uri imgUri) {
        // Takes effect the next time a background is drawn or views are switched.
        this.mForwardRenderBgImageUri = imgUri;
    }

    public synchronized void setForwardRenderScaleType(int scaleType) {
        forwardRenderScaleType = scaleType;
        // The type is applied to whichever renderer currently shows the forward stream.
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
        // Both settings are stored even when no renderer changes. Zoom is applied only when the
        // forward stream sits in the view marked large: the local renderer when swapped and
        // forward is small, the forward renderer when not swapped and forward is large.
        mForwardLarge = isForwardLarge;
        mForwardZoomAIOn = enable;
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
        // The type is applied to whichever renderer currently shows the local stream.
        if (bRenderSwitched) {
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
        // Ignored in auto mirror mode. The texture helper receives the negated value, and
        // switchCamera reapplies that same negation for a front camera.
        if (mAutoMirror) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to setLocalVideoEncodeMirror, in auto mirror mode.");
            return;
        }
        mCustomEncodeMirror = mirror;
        CustomCapturerTextureHelper.setTextureEncodeMirror(!mirror);
    }


    public void setLocalVideoPreviewMirror(boolean mirror) {
        // Ignored in auto mirror mode. The local renderer receives the negated value.
        if (mAutoMirror) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to setLocalVideoPreviewMirror, in auto mirror mode.");
            return;
        }
        if (null != localStreamRenderer) {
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
        // Needs the client's own published stream id. The command JSON carries the action
        // transparency and the params streamId and alpha, and is sent to the room on the room
        // thread.
        if (TextUtils.isEmpty(currentSelfStreamId)) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "setPublishStreamTransparency failed: no local stream.");
            return;
        }
        try {
            JSONObject customMessage = new JSONObject();
            JSONObject args = new JSONObject();
            args.put("streamId", currentSelfStreamId);
            args.put("alpha", alpha);
            customMessage.put("action", "transparency");
            customMessage.put("params", args);

            Message msg = new Message();
            msg.what = MSG_SEND_CMD_DATA;
            msg.obj = customMessage.toString();
            roomHandler.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setPublishStreamVisible(boolean visible) {
        // Showing starts video before restoring full opacity and renderers. Hiding sets zero
        // opacity first, then stops video and hides the renderers.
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
            // Choosing a device by hand turns off automatic routing, so later device changes no
            // longer reroute audio.
            audioManager.selectAudioDevice(on ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE);
            audioManager.setAutoRouting(false);
        }
    }

    public void setVideoOpenDelay(boolean videoOpenDelay) {
        // Affects only first-frame events that arrive after the call.
        this.mVideoOpenDelay = videoOpenDelay;
    }

    public void startAudio() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "startAudio");
        // Records the user mute state before unmuting, so republication and playPublishedStream
        // keep audio on.
        mLocalAudioMute = false;
        startAudioInternal(true);
    }

    public void startRecord(RTCActionCallback<String> callback) {
        Message msg = new Message();
        msg.what = MSG_START_RECORD;
        roomHandler.sendMessage(msg);
        // Each start or stop replaces the one record callback; results arrive on the UI thread.
        mRecordEventCallback = callback;
    }

    public void startRemoteAudio() {
        // Resumes audio of the attached mixed stream only; without one, the handler does nothing.
        Message msg = new Message();
        msg.what = MSG_PLAY_REMOTE_AUDIO;
        roomHandler.sendMessage(msg);
    }

    public void startVideo() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "startVideo: mConnectStatus = " + mConnectStatus);
        // When connected, the room is asked to resume video and the handler updates state and
        // renderers. Otherwise capture restarts directly on the stream, and frame drawing resumes
        // on whichever renderer holds the local stream.
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            Message msg = new Message();
            msg.what = MSG_PLAY_LOCAL_VIDEO;
            roomHandler.sendMessage(msg);
        } else {
            if (localStream != null) {
                localStream.enableVideo();//start capture
                isLocalVideoOn = true;
                (bRenderSwitched ? forwardStreamRenderer : localStreamRenderer).enableFrameRender();
            }
        }
    }

    public void stopAudio() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "stopAudio");
        // Records the user mute state before pausing, so republication and playPublishedStream
        // keep the microphone paused.
        mLocalAudioMute = true;
        stopAudioInternal(true);
    }

    public void stopRecord(RTCActionCallback<String> callback) {
        Message msg = new Message();
        msg.what = MSG_STOP_RECORD;
        roomHandler.sendMessage(msg);
        mRecordEventCallback = callback;
    }

    public void stopRemoteAudio() {
        // Pauses audio of the attached mixed stream only.
        Message msg = new Message();
        msg.what = MSG_PAUSE_REMOTE_AUDIO;
        roomHandler.sendMessage(msg);
    }

    public void stopVideo() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "stopVideo: mConnectStatus = " + mConnectStatus);
        // When connected, the room is asked to pause video and the handler draws the background.
        // Otherwise capture stops directly, and the local background image, if set, is drawn in
        // whichever renderer holds the local stream.
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            Message msg = new Message();
            msg.what = MSG_PAUSE_LOCAL_VIDEO;
            roomHandler.sendMessage(msg);
        } else {
            if (localStream != null) {
                localStream.disableVideo();//stop capture
                isLocalVideoOn = false;

                LogUtil.d("VideoConf", "RTCGroupCallManager", "stopVideo: mLocalRenderBgImageUri = " + mLocalRenderBgImageUri + ", bRenderSwitched = " + bRenderSwitched);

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
            // The pending flag is raised before the stream check and cleared on every path, so
            // flash and focus are blocked only while a switch is in flight.
            pendingCameraOperation = true;
        }

        // A switch is attempted only when localStream is a LocalCameraStream; otherwise the caller gets "Camera
        // not open".
        if (localStream != null && localStream instanceof LocalCameraStream) {
            LocalCameraStream.switchCamera(new com.intel.webrtc.base.Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "switchCamera: " + success);

                    if (null != callback) {
                        callback.onSuccess(success);
                    }

                    synchronized (pendingCameraOperationLock) {
                        pendingCameraOperation = false;
                    }

                    // The Boolean result is stored as isFrontCamera. The renderer holding the
                    // local stream mirrors when it is true.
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
                public void onFailure(ConferenceException e) {
                    LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to switchCamera : " + e.getMessage());
                    e.printStackTrace();

                    synchronized (pendingCameraOperationLock) {
                        pendingCameraOperation = false;
                    }

                    if (null != callback)
                        callback.onFailure(e.getMessage());
                }
            });
        } else {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "Fail to switchCamera : no local stream");
            synchronized (pendingCameraOperationLock) {
                pendingCameraOperation = false;
            }
            if (null != callback)
                callback.onFailure("Camera not open");
        }
    }

    public void switchVideoViews() {
        switchVideoViews(null);
    }

	/**
	 * 切换多画面的视图顺序
	 * @param callback 切换后的回调
	 */
	public void switchVideoViews(final RTCActionCallback<Boolean> callback){
		// A swap still in progress fails at once with "pending". Otherwise the work is posted to
		// the render thread, and after destroy, when the handler is null, nothing happens and the
		// callback is never called.
		synchronized (pendingRenderSwitchLock){
			if(pendingRenderSwitch){
				if (callback != null) callback.onFailure("pending");
				LogUtil.w("VideoConf",TAG,"Switch video views failed: pending.");
				return;
			}
		}
		if(mRenderThreadHandler != null){
			mRenderThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("VideoConf",TAG,"switchVideoViews start.");
					// Swapping is allowed only in FORWARD mode; other modes report "wrong state".
					if (mGroupVideoType == GroupVideoType.FORWARD){
						switchVideoViewInternal(callback);
					} else {
						if (callback != null) callback.onFailure("wrong state");
						LogUtil.w("VideoConf",TAG,"Switch video views failed: wrong video modes.");
					}
					LogUtil.d("VideoConf",TAG,"switchVideoViews end.");
				}
			});
		}
	}

	/**
	 * 取消麦克风静音
	 */
	public void unmute(){
        LogUtil.i("VideoConf",TAG,"unmute");
		// Clears the static recorder mute and the audio manager mute, but does not resume a stream
		// paused by stopAudio.
		WebRtcAudioRecord.setMicrophoneMute(false);
		if(audioManager != null)audioManager.setMicrophoneMute(false);
	}

	/**
	 * 取消回调
	 */
	public void unregisterListener(){
        LogUtil.i("VideoConf",TAG,"unregisterListener");
		// mRoomEventCallback and mRecordEventCallback are not cleared here.
		baseListener = null;
		listener = null;
		audioEventListener = null;
		extraListener = null;
	}

	/**
	 * 缩放本端视频流
	 * @param factor 当前缩放指数
	 */
	public void zoomLocalRenderer(int factor) {
        // Negative factors become 0, and values above the camera's maximum are capped. Example:
        // factor 80 with a maximum of 60 sets 60. Without a camera stream or zoom support, nothing
        // changes.
        if (localStream != null && localStream instanceof LocalCameraStream) {
        	LogUtil.i("VideoConf",TAG,"zoom camera: " + factor);
            if (factor < 0) {
                factor = 0;
            }
			Camera.Parameters cameraParameters = LocalCameraStream.getCameraParameters();
            if (cameraParameters != null && cameraParameters.isZoomSupported()) {
                int maxZoomFactor = getCameraMaxZoomFactor();
                cameraParameters.setZoom(factor > maxZoomFactor ? maxZoomFactor : factor);
                LocalCameraStream.setCameraParameters(cameraParameters);
            }
        }
    }

	/**
	 * 以非受检方式重新抛出任意异常
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is inferred as RuntimeException at the call site and the cast is erased, the
		// original exception, checked or not, is thrown unchanged. The declared return type only
		// lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

	/**
	 * Turns pinch gestures into camera zoom. Each scale step multiplies mScaleFactor, which is
	 * kept between 1 and 3. Zoom is applied only after a change of at least 0.2 since the last
	 * applied value, or when pinching in at 1. The factor maps to zoom index (factor-1)*30.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			// The 0.1 to 5 clamp is then narrowed to 1 to 3, so the effective range is 1 to 3.
			// Example: 0.8 becomes 1 and 3.4 becomes 3.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

			if ( mScaleFactor < 1.0f ){
				mScaleFactor = 1.0f;
			} else if ( mScaleFactor > 3.0f ){
				mScaleFactor = 3.0f;
			}

			if (Math.abs(mScaleFactor - mLastScaleFactor) >= 0.2 ||
					(Math.abs(mScaleFactor - 1.0f) < 1e-05 && detector.getScaleFactor() < 1.0f)) {
				// Reached when pinching in at 1 with less than 0.2 change; the factor is pinned to
				// 1, which resets zoom to index 0.
				if (Math.abs(mScaleFactor - mLastScaleFactor) < 0.2){
					mScaleFactor = 1.0f;
				}
				// The factor is scaled before the cast, so 1.5 gives 15, 2.5 gives 45 and 3.0 gives 60.
				zoomLocalRenderer((int) ((mScaleFactor - 1.0f) * 30));
				mLastScaleFactor = mScaleFactor;
			}

			localStreamRenderer.invalidate();
			return true;
		}
	}

    /**
     * Listener for room, stream, device, statistics and recording events. Both registration paths
     * store into baseListener, and most calls arrive on the UI thread.
     */
    public interface BaseListener {
        void onRoomConnected();

        void onGroupCallUserWillRejoin(String userId);

        void onGroupCallUserLeft(String userId);

        void onGroupCallUserJoined(String userId);

        void onRoomEmpty();

        void onLocalStreamPublished(String streamId);

        void onRemoteStreamSubscribed(String streamId, int streamType);

        void onStreamChanged(String msg, int type);

        void onError(int errorCode);

        void onRoomDisconnected(boolean isUserDisconnect, boolean cameraStatus);

        void onOutputStreamAdded();

        void onOutputStreamRemoved();

        void onCameraClosed(boolean closed);

        void onSwitchToSelfMode();

        void onSwitchToMixedMode();

        void onSwitchToForwardMode();

        void onSwitchToScreenMode();

        void onServerVadEvent(String msg, boolean voiceActivityStatus);

        void onAudioDeviceChanged(Set<AudioDevice> availableAudioDevices, AudioDevice selectedAudioDevice);

        /**
         * Called with null stats when a side is missing or its query failed, and with isLocal true
         * for uplink and false for downlink.
         */
        void onConnectionStatus(ConnectionStats stats, boolean isLocal);

        /**
         * networkType is the request code of the waiting action, 101 to 104; the callback's
         * onAccept or onDeny resumes or drops it.
         */
        void onGroupCallUsingMobileData(int networkType, UserCallback listener);

        void onSyncDataReceived(String msg);

        void onFirstFrameRendered(int streamType);

        void onFirstFrameAvailable(int streamType);

        void onRecordStarted(String url);

        void onRecordStoped(String url);
    }

    // Handles room messages: token, join/leave, publish/subscribe, output streams, recording,
    // local/remote audio and video control, and data/command sending.
    private class RoomHandler extends Handler {

        /**
         * Bound to roomThread's looper, so every case runs serially on that thread. Callbacks from
         * the conference client post back to the UI thread where listeners are involved.
         */
        RoomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "RoomHandler msg == " + msg.what);
            switch(msg.what) {
            case MSG_CREATE_TOKEN:
                // Blocking HTTP fetch, safe here because this runs off the UI thread. The log
                // shows only whether a token arrived.
                mEncodeToken = HttpRequester.getToken(mRoomId, mMyId, mDeviceId);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "get token = " + (TextUtils.isEmpty(mEncodeToken) ? "empty" : "***"));
                break;
            case MSG_ROOM_DISCONNECTED:
                // The stream stays published until the leave completes. A failed leave also
                // disposes the local stream and reports onRoomDisconnected itself.
                mRoom.leave(new com.intel.webrtc.base.Callback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "leave room success.");
                        // State changes after leaving run on the UI thread. A successful leave
                        // resets status and the self-video flag and stops the stats timer, while
                        // a failed leave releases the local stream and reports onRoomDisconnected.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (statsTimer != null) {
                                    statsTimer.cancel();
                                    statsTimer = null;
                                }
                                mConnectStatus = ConnectStatus.DISCONNECTED;
                                mHasStartSelfVideo = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        e.printStackTrace();
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "leave room failed:" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (localStream != null) {
                                        localStream.dispose();
                                        localStream = null;
                                    }
                                    if (baseListener != null) {
                                        LogUtil.d("VideoConf", "RTCGroupCallManager", "listener.onRoomDisconnected cameraStatus=" + (useCamera && mCameraOpenStatus));
                                        baseListener.onRoomDisconnected(mIsUserDisconnect, useCamera && mCameraOpenStatus);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                });
                break;
            case MSG_PUBLISH:
                // Without a local stream nothing is published, and the mHasStartSelfVideo guard
                // stays set until the next disconnect.
                if (localStream == null) {
                    return;
                }

                ConferencePublishOptions publishOptions = new ConferencePublishOptions();
                // Zero settings fall back to defaults. Example: all zero gives max 300, min 30 and
                // start 150. A max of 800 with no start bitrate gives start 400. Audio is capped
                // at 64.
                int maxBitrate = videoOutMaxBitrate == 0 ? 300 : videoOutMaxBitrate;
                int minBitrate = videoOutMinBitrate == 0 ? 30 : videoOutMinBitrate;
                int startBitrate = videoOutStartBitrate == 0 ? maxBitrate / 2 : videoOutStartBitrate;
                publishOptions.setMaxVideoBitrate(maxBitrate);
                publishOptions.setMinVideoBitrate(minBitrate);
                publishOptions.setStartVideoBitrate(startBitrate);
                publishOptions.setMaxAudioBitrate(64);
                // Any codec name other than H264 selects VP8.
                MediaCodec.VideoCodec encoderCodec = !MediaUtils.getGroupEncoderCodecName(context).equals("H264") ? MediaCodec.VideoCodec.VP8 : MediaCodec.VideoCodec.H264;
                publishOptions.setVideoCodec(encoderCodec);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "Publish rotate=" + mCustomCameraRotate);
                publishOptions.setCameraRotate(mCustomCameraRotate);
                mRoom.publish(localStream, publishOptions, new com.intel.webrtc.base.Callback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamPublished");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Statistics polling starts only after publishing, every 1000 ms.
                                // The publish hook then lets waiting invites go out.
                                enableStatsEvents(true, 1000);
                                if (mRoomEventCallback != null) {
                                    mRoomEventCallback.onPublishSuccess();
                                }
                            }
                        });
                        groupPingBack.sendPublishSuccess(NetTypeUtils.GetNetType(context),
                                        callStartedTimeMs, callConnectingTimeMs, mMyId,
                                        NetTypeUtils.getNetDetail(context));
                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "onStreamPublish failed:" + e.getMessage());
                        // Failures whose message starts with "Left conference before" come from
                        // leaving mid-publish and are not reported. Other failures, and failures
                        // with no message, are reported as onError(205) and ping-back code 205,
                        // except that a null message skips reporting.
                        if (e.getMessage() != null && !e.getMessage().startsWith("Left conference before")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 205");
                                    if (baseListener != null) {
                                        baseListener.onError(205);
                                    }

                                }
                            });
                            groupPingBack.sendCallError(NetTypeUtils.GetNetType(context),
                                            callStartedTimeMs, callConnectingTimeMs,
                                            mMyId, NetTypeUtils.getNetDetail(context), "205");
                        }
                        e.printStackTrace();
                    }
                });
                break;
            case MSG_LOGIN:
                // A missing token is fetched now. If it is still empty, the login is retried up to
                // three times; after that the status returns to DISCONNECTED and onError(202) and
                // ping-back 202 are reported.
                if (TextUtils.isEmpty(mEncodeToken)) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "token is empty");
                    mEncodeToken = HttpRequester.getToken(mRoomId, mMyId, mDeviceId);
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "get token = " + (TextUtils.isEmpty(mEncodeToken) ? "empty" : "***"));
                    if (TextUtils.isEmpty(mEncodeToken)) {
                        if (!retryJoinRoom()) {
                            mConnectStatus = ConnectStatus.DISCONNECTED;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 202");
                                    if (baseListener != null) {
                                        baseListener.onError(202);
                                    }

                                }
                            });
                            groupPingBack.sendCallError(NetTypeUtils.GetNetType(context),
                                            callStartedTimeMs, callConnectingTimeMs,
                                            mMyId, NetTypeUtils.getNetDetail(context), "202");
                        }

                        return;
                    }
                } else {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "original token = ***");
                }

                // Clients that did not create their stream at construction create it here on the
                // room thread. Subscribe-only clients still get none.
                if (localStream == null) {
                    initLocalStream();
                }

                mRoom.join(mEncodeToken, new com.intel.webrtc.base.Callback2<Participant>() {
                    @Override
                    public void onSuccess(Participant result) {
                        // A hangup that raced the join makes the join success leave again at once.
                        if (mIsUserDisconnect) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "User already disconnect, redo leave");
                            leaveRoom(true);
                        } else {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "My channel Id: " + result.getId());
                            mMyChannelId = result.getId();
                            // The token is single-use, so it is cleared, and the retry counter
                            // restarts.
                            mConnectStatus = ConnectStatus.CONNECTED;
                            mEncodeToken = null;
                            mAutoRetryTimes = 0;
                            // After a refusal of mobile data, only the join hook runs, which
                            // leaves again. No mode, publish or listener work happens.
                            if (bUserDenyUseMobile) {
                                if (mRoomEventCallback != null) {
                                    mRoomEventCallback.onJoinSuccess();
                                }

                            } else {
                                // mRoom.getUsers() may be null. History users are then left unchanged,
                                // but the count below is still taken from it.
                                if (mRoom.getUsers() != null) {
                                    Iterator<Participant> iterator = mRoom.getUsers().iterator();

                                    while(iterator.hasNext()) {
                                        Participant user = iterator.next();
                                        historyUserLists.add(user);
                                    }
                                }

                                mRoomUserCount = getValidUserCounts(mRoom.getUsers());
                                LogUtil.i("VideoConf", "RTCGroupCallManager", "join success, userCount " + mRoomUserCount);
                                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
                                if (audioManager != null) {
                                    audioManager.setEnabled(true);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (baseListener != null) {
                                            baseListener.onRoomConnected();
                                        }

                                        if (mRoomEventCallback != null) {
                                            mRoomEventCallback.onJoinSuccess();
                                        }

                                        // Publishing is queued from the UI runnable after the
                                        // listener hears onRoomConnected; subscribe-only clients
                                        // skip it.
                                        if (!mSubscribeOnly) {
                                            startSelfVideo();
                                        }

                                    }
                                });
                                // When a mapping listener is configured, the room id is exchanged
                                // for a session id and type. The type replaces mRoomType, and both
                                // reach onGotSessionId.
                                if (RTCConfig.getInstance().getConfIdMappingListener() != null) {
                                    RTCConfig.getInstance().getConfIdMappingListener().onRoomIdTransfUniqueId(mRoomId, mIsAudioOnly, String.valueOf(mRoomType), new RTCActionCallback<SessionIDEntity>() {
                                        @Override
                                        public void onFailure(String error) {
                                            LogUtil.e("VideoConf", "RTCGroupCallManager", "Get session ID failed: " + error);
                                        }

                                        @Override
                                        public void onSuccess(final SessionIDEntity entity) {
                                            mSessionId = entity.getSessionId();
                                            mRoomType = entity.getSessionType();
                                            LogUtil.d("VideoConf", "RTCGroupCallManager", "Get sessionID = " + mSessionId + " sessionType = " + mRoomType);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (extraListener != null) {
                                                        extraListener.onGotSessionId(mSessionId, mRoomType);
                                                    }

                                                }
                                            });
                                        }
                                    });
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        LogUtil.e("VideoConf", "RTCGroupCallManager", "join failure: " + e.getMessage());
                        // The status returns to DISCONNECTED before any retry. The retry bypasses
                        // joinRoom, so state and callbacks from the first attempt are kept. After
                        // three retries onError(203) is reported. A user disconnect suppresses
                        // both the retry and the report.
                        mConnectStatus = ConnectStatus.DISCONNECTED;
                        if (!mIsUserDisconnect) {
                            mEncodeToken = null;
                            if (!retryJoinRoom()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 203");
                                        if (baseListener != null) {
                                            baseListener.onError(203);
                                        }

                                    }
                                });
                                groupPingBack.sendCallError(NetTypeUtils.GetNetType(context),
                                                callStartedTimeMs, callConnectingTimeMs, mMyId,
                                                NetTypeUtils.getNetDetail(context), "203");
                            }
                        }

                    }
                });
                break;
            case MSG_SUBSCRIBE:
                com.intel.webrtc.conference.SubscribeOptions2 subscribeOptions = new com.intel.webrtc.conference.SubscribeOptions2();
                // Audio is always requested, and video only for video calls. The decoder choice
                // follows the same H264-or-VP8 rule as publishing.
                subscribeOptions.setAudioEnabled(true);
                subscribeOptions.setVideoEnabled(!mIsAudioOnly);
                MediaCodec.VideoCodec decoderCodec = !MediaUtils.getGroupDecoderCodecName(context).equals("H264") ? MediaCodec.VideoCodec.VP8 : MediaCodec.VideoCodec.H264;
                subscribeOptions.setVideoCodec(decoderCodec);
                final RemoteStream2 remoteStream = (RemoteStream2)msg.obj;
                if (remoteStream instanceof RemoteMixedStream) {
                    // The first region size in the list is requested as the resolution, for video
                    // calls only. An empty list leaves the resolution to the server.
                    List regionSizes = ((RemoteMixedStream)remoteStream).getRegionSizes();
                    if (regionSizes.size() != 0) {
                        for(int i = 0; i < regionSizes.size(); ++i) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "SupportedResolutions[" + i + "] width = "
                                    + ((Hashtable)regionSizes.get(i)).get("width") + " height = " + ((Hashtable)regionSizes.get(i)).get("height"));
                        }

                        int width = (Integer)((Hashtable)regionSizes.get(0)).get("width");
                        int height = (Integer)((Hashtable)regionSizes.get(0)).get("height");
                        if (!mIsAudioOnly) {
                            subscribeOptions.setResolution(width, height);
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "Require Resolutions width = " + width + " height = " + height);
                        }
                    }

                    // A requested layout is applied only if the stream lists it; otherwise the
                    // default layout stays.
                    if (mMixedLayoutId >= 0) {
                        List layoutIds = ((RemoteMixedStream)remoteStream).getLayoutIds();
                        boolean layoutFound = false;
                        if (layoutIds.size() != 0) {
                            for(int j = 0; j < layoutIds.size(); ++j) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "SupportedLayoutIds[" + j + "] id = " + layoutIds.get(j));
                                if (mMixedLayoutId == (Integer)layoutIds.get(j)) {
                                    layoutFound = true;
                                    break;
                                }
                            }
                        }

                        if (layoutFound) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "Require layout id = " + mMixedLayoutId);
                            subscribeOptions.setLayoutId(mMixedLayoutId);
                        } else {
                            LogUtil.w("VideoConf", "RTCGroupCallManager",
                                      "Require layout id = " + mMixedLayoutId + " not found, use default");
                        }
                    }
                }

                groupPingBack.markSubscribeStart();
                LogUtil.i("VideoConf", "RTCGroupCallManager", "Subscribe Stream streamId=" + remoteStream.getId());
                mRoom.subscribe(remoteStream, subscribeOptions, new com.intel.webrtc.base.Callback2<RemoteStream2>() {
                    @Override
                    public void onSuccess(final RemoteStream2 result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamSubscribed streamId=" + result.getId());

                        try {
                            // A subscribe result with the local stream's id is ignored.
                            if (localStream != null && result.getId().equals(localStream.getId())) {
                                return;
                            }

                            final int streamType;
                            if (result instanceof RemoteMixedStream) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamSubscribed RemoteMixedStream");
                                streamType = 1;
                                lastMixedStream = result;
                                if (mixedStreamRenderer != null) {
                                    mixedStreamRenderer.resetStatistics();
                                    lastMixedStream.attach(mixedStreamRenderer);
                                }

                                // The subscribed kind is recorded as its bit, and the stream is
                                // attached to its renderer. A forward stream goes to the local
                                // renderer while views are swapped.
                                subscribeState |= 1;
                            } else if (result instanceof ScreenStream) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamSubscribed RemoteScreenStream");
                                streamType = 3;
                                mShareScreenMode = true;
                                lastScreenStream = result;
                                if (remoteScreenRenderer != null) {
                                    remoteScreenRenderer.resetStatistics();
                                    lastScreenStream.attach(remoteScreenRenderer);
                                }

                                subscribeState |= 256;
                                // A screen subscription switches the mode decision to SCREEN at
                                // once.
                                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
                            } else {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamSubscribed ForwardStream");
                                streamType = 2;
                                lastForwardStream = result;
                                if (bRenderSwitched) {
                                    if (localStreamRenderer != null) {
                                        localStreamRenderer.resetStatistics();
                                        lastForwardStream.attach(localStreamRenderer);
                                    }
                                } else if (forwardStreamRenderer != null) {
                                    forwardStreamRenderer.resetStatistics();
                                    lastForwardStream.attach(forwardStreamRenderer);
                                }

                                subscribeState |= 16;
                            }

                            LogUtil.i("VideoConf", "RTCGroupCallManager", "Remote stream is attached to a view.");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (baseListener != null) {
                                        baseListener.onRemoteStreamSubscribed(result.getId(), streamType);
                                    }

                                    // The view switches only if the subscribed kind still fits the
                                    // current mode. Mixed fits SELF or MIXED, forward fits
                                    // FORWARD, and screen fits SCREEN. Example: a forward stream
                                    // arriving after the mode moved to MIXED only logs a warning.
                                    if ((streamType != 1 || mGroupVideoType == GroupVideoType.MIXED || mGroupVideoType == GroupVideoType.SELF) &&
                                            (streamType != 2 || mGroupVideoType == GroupVideoType.FORWARD) &&
                                            (streamType != 3 || mGroupVideoType == GroupVideoType.SCREEN)) {
                                        switch(mGroupVideoType) {
                                        case SELF:
                                            switchToSelfMode();
                                            break;
                                        case MIXED:
                                            switchToMixedMode();
                                            break;
                                        case FORWARD:
                                            switchToForwardMode();
                                            break;
                                        case SCREEN:
                                            switchToScreenMode();
                                        }
                                    } else {
                                        LogUtil.w("VideoConf", "RTCGroupCallManager", "onStreamSubscribed stream type has changed, "
                                                + streamType + "->" + String.valueOf(mGroupVideoType));
                                    }
                                }
                            });
                            groupPingBack.sendSubscribeSuccess(NetTypeUtils.GetNetType(context),
                                            callStartedTimeMs, callConnectingTimeMs,
                                            System.currentTimeMillis(), mMyId, NetTypeUtils.getNetDetail(context));
                        } catch (ConferenceException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "onStreamSubscribe failed streamId=" + remoteStream.getId() + ", err=" + e.getMessage());
                        // Failures from leaving mid-subscribe, or from a subscribe already in
                        // progress, are not reported. Others become onError(204) and ping-back
                        // 204.
                        if (e.getMessage() != null && !e.getMessage().startsWith("Left conference before") && !e.getMessage().startsWith("Stream is in subscribing")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 204");
                                    if (baseListener != null) {
                                        baseListener.onError(204);
                                    }

                                }
                            });
                            groupPingBack.sendCallError(NetTypeUtils.GetNetType(context),
                                            callStartedTimeMs, callConnectingTimeMs,
                                            mMyId, NetTypeUtils.getNetDetail(context), "204");
                        }

                        e.printStackTrace();
                    }
                });
                break;
            case MSG_UNSUBSCRIBE:
                final RemoteStream2 sStream = (RemoteStream2)msg.obj;
                LogUtil.i("VideoConf", "RTCGroupCallManager", "UnSubscribe Stream streamId=" + sStream.getId());
                mRoom.unsubscribe(sStream, new com.intel.webrtc.base.Callback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed streamId=" + sStream.getId());

                        try {
                            if (sStream instanceof ScreenStream) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed RemoteScreenStream");
                                if (remoteScreenRenderer != null) {
                                    sStream.detach(remoteScreenRenderer);
                                }

                                // The bit is cleared only if this stream is still the attached
                                // one. An older stream replaced by a newer subscription leaves the
                                // newer one's bit set. -257, -2 and -17 are the complements of
                                // 256, 1 and 16.
                                if (lastScreenStream == sStream) {
                                    lastScreenStream = null;
                                    subscribeState &= -257;
                                }
                            } else if (sStream instanceof RemoteMixedStream) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed RemoteMixedStream");
                                if (mixedStreamRenderer != null) {
                                    sStream.detach(mixedStreamRenderer);
                                }

                                if (lastMixedStream == sStream) {
                                    lastMixedStream = null;
                                    subscribeState &= -2;
                                }
                            } else {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed ForwardStream");
                                // The forward stream is detached from whichever renderer holds it,
                                // according to bRenderSwitched.
                                if (bRenderSwitched) {
                                    if (localStreamRenderer != null) {
                                        sStream.detach(localStreamRenderer);
                                    }
                                } else if (forwardStreamRenderer != null) {
                                    sStream.detach(forwardStreamRenderer);
                                }

                                if (lastForwardStream == sStream) {
                                    lastForwardStream = null;
                                    subscribeState &= -17;
                                }
                            }
                        } catch (ConferenceException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed failed streamId=" + sStream.getId() + ", err=" + e.getMessage());
                        e.printStackTrace();
                    }
                });
                break;
            case MSG_UNPUBLISH:
                if (localStream != null) {
                    mRoom.unpublish(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnPublished");
                            // The local stream is disposed and nulled once the unpublish succeeds.
                            localStream.dispose();
                            localStream = null;
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.w("VideoConf", "RTCGroupCallManager", "onStreamUnPublished failed:" + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    });
                }
                break;
            case MSG_ADD_OUTPUT:
                String outputUrl = (String)msg.obj;
                // An output is added only when a mixed stream has been announced. The current time
                // is sent as extra info.
                if (mixedStreamLists != null && mixedStreamLists.size() > 0 && mixedStreamLists.get(0) != null) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_ADD_OUTPUT url = " + outputUrl + " streamId = " + ((RemoteStream2)mixedStreamLists.get(0)).getId());
                    com.intel.webrtc.conference.SubscribeOptions outputOptions = new com.intel.webrtc.conference.SubscribeOptions();
                    outputOptions.setExtraInfo(String.valueOf(System.currentTimeMillis()));
                    mRoom.addExternalOutput(outputUrl, outputOptions, new com.intel.webrtc.base.Callback2<com.intel.webrtc.conference.AuthCredentials>() {
                        @Override
                        public void onSuccess(com.intel.webrtc.conference.AuthCredentials result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "StartRtspOut succeed: " + result.getAuthToken());
                            // The id kept for the added output comes from the result's
                            // getAuthSecret(), not the getAuthToken() value that is logged.
                            mSubscriptionId = result.getAuthSecret();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (baseListener != null) {
                                        baseListener.onOutputStreamAdded();
                                    }

                                }
                            });
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                        }
                    });
                }
                break;
            case MSG_REMOVE_OUTPUT:
                // msg.obj holds the subscription id from removeExernalOutput, which the room takes
                // as the output to remove.
                String removeUrl = (String)msg.obj;
                LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_REMOVE_OUTPUT url = " + removeUrl);
                mRoom.removeExternalOutput(removeUrl, new com.intel.webrtc.base.Callback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (baseListener != null) {
                                    baseListener.onOutputStreamRemoved();
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                    }
                });
                break;
            case MSG_PAUSE_LOCAL_VIDEO:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PAUSE_LOCAL_VIDEO pause local video");
                mRoom.pauseVideo(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "pause local video succeed.");
                        if (localStream != null) {
                            localStream.disableVideo();
                        }

                        isLocalVideoOn = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In FORWARD mode the local background image is drawn in whichever
                                // renderer holds the local stream. Without an image, that renderer
                                // is hidden when auto render control is on. In other modes only
                                // the image is drawn, if set.
                                if (mGroupVideoType == GroupVideoType.FORWARD) {
                                    if (bRenderSwitched) {
                                        if (mLocalRenderBgImageUri != null) {
                                            drawForwardRenderNoFrameImage(mLocalRenderBgImageUri);
                                        } else if (forwardStreamRenderer != null && mAutoRenderControl) {
                                            forwardStreamRenderer.setVisibility(View.GONE);
                                        }
                                    } else if (mLocalRenderBgImageUri != null) {
                                        drawLocalRenderNoFrameImage(mLocalRenderBgImageUri);
                                    } else if (localStreamRenderer != null && mAutoRenderControl) {
                                        localStreamRenderer.setVisibility(View.GONE);
                                    }
                                } else if (mLocalRenderBgImageUri != null) {
                                    drawLocalRenderNoFrameImage(mLocalRenderBgImageUri);
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "pause local video failed:" + e.getMessage());
                    }
                });
                break;
            case MSG_PLAY_LOCAL_VIDEO:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PLAY_LOCAL_VIDEO play local video");
                mRoom.playVideo(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "play local video succeed.");
                        if (localStream != null) {
                            localStream.enableVideo();
                        }

                        isLocalVideoOn = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In FORWARD mode the renderer holding the local stream is shown
                                // again when auto render control is on, and frame drawing resumes.
                                // In other modes only frame drawing on the local renderer resumes.
                                WoogeenSurfaceRenderer renderer;
                                if (mGroupVideoType == GroupVideoType.FORWARD) {
                                    if (bRenderSwitched) {
                                        if (forwardStreamRenderer != null) {
                                            if (mAutoRenderControl) {
                                                forwardStreamRenderer.setVisibility(View.VISIBLE);
                                            }

                                            renderer = forwardStreamRenderer;
                                            renderer.enableFrameRender();
                                        }
                                    } else if (localStreamRenderer != null) {
                                        if (mAutoRenderControl) {
                                            localStreamRenderer.setVisibility(View.VISIBLE);
                                        }

                                        renderer = localStreamRenderer;
                                        renderer.enableFrameRender();
                                    }
                                } else if (localStreamRenderer != null) {
                                    renderer = localStreamRenderer;
                                    renderer.enableFrameRender();
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(ConferenceException e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "play local video failed:" + e.getMessage());
                    }
                });
                break;
            case MSG_START_RECORD:
                LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_START_RECORD");
                mRoom.startRecorder(new com.intel.webrtc.base.Callback2<com.intel.webrtc.conference.ConnectionInfo>() {
                    @Override
                    public void onSuccess(com.intel.webrtc.conference.ConnectionInfo result) {
                        // The recorder's stream id is kept. MSG_STOP_RECORD needs it, and both
                        // callbacks report it.
                        mRecorderId = result.getStreamId();
                        LogUtil.d("VideoConf", "RTCGroupCallManager", "startRecorder success, recordId = " + mRecorderId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecordEventCallback != null) {
                                    mRecordEventCallback.onSuccess(mRecorderId);
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(final ConferenceException e) {
                        LogUtil.d("VideoConf", "RTCGroupCallManager", "startRecorder failed:" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecordEventCallback != null) {
                                    mRecordEventCallback.onFailure(e.getMessage());
                                }

                            }
                        });
                    }
                });
                break;
            case MSG_STOP_RECORD:
                LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_STOP_RECORD");
                // Without an earlier successful start, the stop fails with "no record" and nothing
                // is sent to the room.
                if (TextUtils.isEmpty(mRecorderId)) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "RecorderId is null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordEventCallback != null) {
                                mRecordEventCallback.onFailure("no record");
                            }

                        }
                    });
                } else {
                    com.intel.webrtc.conference.StreamOptions stopOptions = new com.intel.webrtc.conference.StreamOptions();
                    stopOptions.setServerUrl(mRecorderId);
                    mRoom.stopRecorder(stopOptions, new com.intel.webrtc.base.Callback2<com.intel.webrtc.conference.ConnectionInfo>() {
                        @Override
                        public void onSuccess(com.intel.webrtc.conference.ConnectionInfo result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "stopRecorder success");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRecordEventCallback != null) {
                                        mRecordEventCallback.onSuccess(mRecorderId);
                                    }

                                }
                            });
                        }

                        @Override
                        public void onFailure(final ConferenceException e) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "stopRecorder failed:" + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRecordEventCallback != null) {
                                        mRecordEventCallback.onFailure(e.getMessage());
                                    }

                                }
                            });
                        }
                    });
                }
                break;
            case MSG_PAUSE_REMOTE_AUDIO:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PAUSE_REMOTE_AUDIO");
                // Remote audio control targets only the attached mixed stream. Forward and screen
                // audio are not affected.
                if (lastMixedStream != null) {
                    mRoom.pauseAudio(lastMixedStream, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "pause remote audio success.");
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "pause remote audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case MSG_PLAY_REMOTE_AUDIO:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PLAY_REMOTE_AUDIO");
                if (lastMixedStream != null) {
                    mRoom.playAudio(lastMixedStream, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "play remote audio success.");
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "play remote audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case MSG_PAUSE_LOCAL_AUDIO:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PAUSE_LOCAL_AUDIO");
                // Local audio pause and resume act on the published stream. The audio manager mute
                // is handled separately by the caller.
                if (localStream != null) {
                    mRoom.pauseAudio(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "pause local audio success.");
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "pause local audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case MSG_PLAY_LOCAL_AUDIO:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PLAY_LOCAL_AUDIO");
                if (localStream != null) {
                    mRoom.playAudio(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "play local audio success.");
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "play local audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case MSG_SEND_SYNC_DATA:
                if (mRoom != null) {
                    // msg.obj holds the JSON text from sendSyncData; results are only logged.
                    String syncData = (String)msg.obj;
                    mRoom.sendSyncData(syncData, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "send sync data success");
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.w("VideoConf", "RTCGroupCallManager", "send sync data failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case MSG_SEND_CMD_DATA:
                if (mRoom != null) {
                    // msg.obj holds the command JSON from setPublishStreamTransparency; results
                    // are only logged.
                    String command = (String)msg.obj;
                    mRoom.sendCommand(command, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "send cmd data success");
                        }

                        @Override
                        public void onFailure(ConferenceException e) {
                            LogUtil.w("VideoConf", "RTCGroupCallManager", "send cmd data failed:" + e.getMessage());
                        }
                    });
                }
                break;
            default:
                break;
            }

            // Passes every message on to the base Handler after the switch, including the unknown
            // codes that reach the default case.
            super.handleMessage(msg);
        }
    }
}
