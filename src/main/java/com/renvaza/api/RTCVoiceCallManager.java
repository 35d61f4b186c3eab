/*
 * Runs one group voice call: the constructor configures the WebRTC audio capture and playback
 * paths, starts an audio-routing manager, and creates a conference client together with a
 * dedicated room thread. Joining, publishing the local audio stream, subscribing to other users'
 * audio, pausing, and leaving are posted as messages to RoomHandler, which runs them one at a time
 * on that thread. Conference results are posted back through runOnUiThread before they change
 * state or reach the listeners. Invites, accepts, denies, cancels, byes and custom messages go out
 * as JSON over the signal channel, and incoming JSON is parsed in processReceivedSipMessage.
 * mConnectStatus controls when joinRoom may start a login, and server disconnects, network changes
 * and a server "reconnRoom" message all lead back into joinRoom to reconnect. destroy quits the
 * room thread, so room messages posted after it are not handled.
 */
package com.renvaza.api;

import org.bradarex.apprtc.AudioManager2;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.renvaza.bean.AudioDevice;
import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.common.utils.PPPrefHelper;
import com.renvaza.datalog.ClientTypeHelper;
import com.renvaza.datalog.DataLogger;
import com.renvaza.datalog.LogHeader;
import com.renvaza.datalog.VideoDataLogger;
import com.renvaza.status.CallFailureParser;
import com.renvaza.http.HttpRequester;
import com.renvaza.media.MediaUtils;
import com.renvaza.pingback.GroupCallPingBack;
import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.utils.Cons;
import com.renvaza.utils.SdkUtils;
import com.renvaza.utils.StringUtils;
import com.renvaza.utils.ThresholdWindow;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConferencePublishOptions;
import com.intel.webrtc.conference.RemoteMixedStream;
import com.intel.webrtc.conference.Participant;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.ResolutionParser;
import com.intel.webrtc.base.ScreenStream;
import com.intel.webrtc.base.RemoteStream2;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.ConferenceException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * Acts as the conference event listener, telephone-state listener, quality-degree listener and
 * microphone data/level callback target all at once, so one instance holds the state for every one
 * of those paths.
 */
public class RTCVoiceCallManager extends RTCBaseManager
        implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener,
        ConferenceClient.ConferenceListener,
        WebRtcAudioRecord.WebRtcAudioRecordDataCallback,
        WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    /**
     * Every log line is written under this tag plus SUB_TAG, and initializeLogger configures the
     * log file for the same tag.
     */
    private final static String TAG = "VideoConf";             // log 标签
    private final static String SUB_TAG = "RTCVoiceCallManager";
    /**
     * The 'what' codes that RoomHandler.handleMessage switches on; the values are distinct, and
     * any code not listed there falls through the switch and is ignored.
     */
    private static final int MSG_CREATE_TOKEN = 97;
    private static final int MSG_ROOM_DISCONNECTED = 98;
    private static final int MSG_PUBLISH = 99;
    private static final int MSG_LOGIN = 100;
    private static final int MSG_SUBSCRIBE = 101;
    private static final int MSG_UNSUBSCRIBE = 102;
    private static final int MSG_UNPUBLISH = 103;
    private static final int MSG_PAUSE_LOCAL_AUDIO = 112;
    private static final int MSG_PLAY_LOCAL_AUDIO = 113;

    /**
     * Routing manager for speaker, earpiece and other devices; it is created and started in the
     * constructor and nulled in destroy, which is why every use checks it for null.
     */
    private AudioManager2 audioManager = null;
    /**
     * Per-call stats log, opened by openDataLogger on the first joinRoom and closed by
     * closeDataLogger when the user leaves; it stays null if the file could not be opened.
     */
    private VideoDataLogger groupDataLogger;

    /**
     * joinRoom starts a login only from DISCONNECTED, moving to CONNECTING; join success sets
     * CONNECTED; onServerDisconnected acts only when the status is CONNECTED; a failed login or a
     * completed leave returns it to DISCONNECTED.
     */
    private enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    private String mRoomId;
    /**
     * Room token from HttpRequester; it is fetched ahead of time by MSG_CREATE_TOKEN when the room
     * id is known at construction, and it is nulled after each join success or failure so that a
     * retry fetches a fresh one.
     */
    private String mEncodeToken;
    /**
     * The conference client is created once in initializeConferenceClient and reused for every
     * join and leave of this manager.
     */
    private ConferenceClient mRoom;
    /**
     * The most recently subscribed remote stream; getStats measures downlink on this one stream
     * only, and onServerDisconnected clears it.
     */
    private RemoteStream2 lastForwardStream;
    /**
     * Number of participants excluding the "control_subscribe" role when a user list is available;
     * otherwise it is the count the server passed or the size of mRoom.getUsers().
     */
    private int mRoomUserCount;
    /**
     * Every participant seen since joining; entries are added but not removed in this class, so
     * getUserNameByChannelId can still resolve a user after that user has left.
     */
    private List<Participant> historyUserLists;

    // 本地流和远端流
    private ResolutionParser localStream;
    /**
     * Entries are added in onStreamAdded and removed by id in onStreamRemoved; mixed streams,
     * screen streams and this user's own forwarded stream are never added.
     */
    private List<RemoteStream2> forwardStreamLists;    // 远端的流
    /**
     * Ids of this user's own stream as forwarded back by the server; a later onStreamAdded with
     * one of these ids is ignored instead of being subscribed.
     */
    private List<String> selfForwardStreamIdLists;    // 自身的流

    /**
     * Latest uplink and downlink stats from getStats; the data logger and ping-back receive them
     * only once both sides hold a value.
     */
    private ConnectionStats uplinkStats;
    private ConnectionStats downlinkStats;
    /**
     * At most one timer is alive at a time, because enableStatsEvents cancels any existing timer
     * before it schedules a new one.
     */
    private Timer statsTimer;
    private QualityDegreeManager qualityDegreeManager;
    /**
     * Written both on the caller's thread in joinRoom and on the UI thread in the runnables that
     * handle join results and disconnects.
     */
    private ConnectStatus mConnectStatus = ConnectStatus.DISCONNECTED;

    /**
     * Set only by registerListener; when it is set, baseListener refers to the same object, and
     * the signalling callbacks (accept, deny, cancel and the rest) are delivered only through this
     * field.
     */
    private Listener listener;
    private BaseListener baseListener;
    private ExtraListener extraListener;
    private RTCAudioEventListener audioEventListener;

    /**
     * When non-empty, each entry is copied to the top level of every invite JSON in
     * sendInviteMessageSingle.
     */
    private Map<String, String> extraInfo;
    private String mCreatorId;
    private String mGroupId;
    private String mMyId;
    private String mDeviceId;
    /**
     * Comes from the options or is generated once by generateCallId; once it is non-null,
     * generateCallId leaves it unchanged.
     */
    private String mCallId = null;
    private int mRoomType;
    private String mPtMessage;            // 邀请消息中的扩展透传消息

    /**
     * True once a message has been addressed to this user's own id; it turns the status of
     * sendByeMessage into "bye_self".
     */
    private boolean isCallSelf;
    /**
     * One-shot gate for the "remotehandle" SIP event; it is cleared after the first such event and
     * whenever an accept, deny, bye or cancel is sent or a busy, accept or deny arrives.
     */
    private boolean bAcceptRemoteHandler = true;
    /**
     * The first invite sent carries "Reset": true; sending an accept or a join clears the flag
     * first, so that later invites omit it.
     */
    private boolean bInviteResetFlag = true;
    /**
     * Set by leaveRoom(true) and not reset in this class; it stops join retries, makes a late join
     * success leave again, and turns off auto-reconnect in onServerDisconnected.
     */
    private boolean mIsUserDisconnect = false;
    private boolean mWaitNetRecover = false;        // 标志位，是否需要等待网络恢复后重连
    private boolean mAcceptMobileNet = false;        // 是否使用流量标记位
    private boolean mHasJoinRoom = false;            // 标记是否已经加入了房间
    /**
     * Set when a server "reconnRoom" message arrives while connected; the leave it triggers ends
     * in onServerDisconnected, which clears the flag and rejoins at once instead of waiting for
     * the network.
     */
    private boolean mServerReconnectRequest = false; // 标记服务器重连状态
    private String mMyChannelId;

    // 音频相关配置
    private boolean mEnableAudioStereo = false;                         // 是否开启双声道语音
    private boolean mEnableAudioProcessing = true;                      // 是否开启语音处理，默认true
    private boolean mEnableAudioRecordData = false;                     // 是否回调话音数据，默认不回调
    private boolean mEnableAudioRecordActiveNotify = false;             // 是否通知语音活跃的强度，默认不通知
    private boolean mEnableAutoReconnect = true;                        // 是否在掉线后自动重连
    private boolean mReconnectDependOnNetChange = false;                // 网络断开时是否离开房间，等网络恢复后再重连
    private long   mAudioRecordActiveNotifyIntervalMS = 1000;           // 通知语音活跃的强度间隔，默认1000ms
    private RTCAudioDetectMode mAudioRecordActiveDetectMode = RTCAudioDetectMode.NORMAL; // 通知语音活跃的强度的高低敏模式
    private ThresholdWindow mAudioLevelWindow;                          // 麦克音量下限设置，用于有效音量判定
    private boolean mInviteOnly = false;    // 加入正式Room之前是否只先发送邀请
    private boolean mAcceptOnce = false;    // 仅邀请模式下，是否已因收到接听而加入正式Room
    private boolean mRoomJoined = false;                                // 标志位，当前是否已经加入了正式的Room
    private String mSubscriptionId = "";
    /**
     * callStartedTimeMs is stamped in the constructor and callConnectingTimeMs on the first
     * joinRoom; both go into every ping-back report.
     */
    private long callStartedTimeMs = 0;
    private long callConnectingTimeMs = 0;
    /**
     * Guards startSelfAudio so that one connection posts MSG_PUBLISH only once; a successful leave
     * or a server disconnect resets it.
     */
    private boolean mHasStartSelAudio = false;
    private boolean mAutoRetryEnable = true;                            // 是否在加入房间失败的时候，重试
    /**
     * Counts logins posted by retryJoinRoom; join success resets it to 0, so each new connection
     * gets a fresh allowance of 3.
     */
    private int mAutoRetryTimes = 0;                                    // 当前重试次数 - 最多3次
    /**
     * Latches after the first audio device error, so later track or record errors are logged
     * nowhere and error 303 reaches the listener at most once per manager.
     */
    private boolean bReportAudioDeviceError = false;                    // 是否上报Audio设备错误
    /**
     * Starts at 0, so the first level callback is always past the interval and notifies at once.
     */
    private long recordAudioActiveLastTimestamp = 0;
    /**
     * Set when the user refuses mobile data on a reconnect; the join that follows then skips the
     * normal setup, and user and stream events are ignored.
     */
    private boolean bUserDenyUseMobile = false;
    /**
     * Every uid that was sent an invite; as a set it holds each uid once, and sendCancelMessage
     * uses it as the default cancel list and as the test for a self-only cancel.
     */
    private Set<String> inviteMembers = new HashSet<>();
    private RoomHandler roomHandler;
    private HandlerThread roomThread;
    private HandlerThread mRenderThread;
    private RoomEventCallback mRoomEventCallback = null;
    private RTCActionCallback mRecordEventCallback = null;
    /**
     * Counts the 500 ms network polls started by accept; it is reset to 0 when the network is
     * found or when the retries run out.
     */
    private int mNetRetryCount = 0;
    /**
     * Ping-back reporter created in the constructor; join failures report with a code string, and
     * a successful publish or subscribe reports without one.
     */
    private GroupCallPingBack groupPingBack;

    /**
     * Passed to onGroupCallUsingMobileData to say which action triggered the mobile-data prompt:
     * an invite, an accept, a reconnect after a network change, or a join.
     */
    public static final int GROUP_CALL_INVITE = 101;
    public static final int GROUP_CALL_ACCEPT = 102;
    public static final int GROUP_CALL_NETCHANGE = 103;
    public static final int GROUP_CALL_JOIN = 104;

    /**
     * Status values for onStreamChanged; onStreamOnOff sends only the two audio values,
     * STREAM_CHANGE_AUDIO_ON and STREAM_CHANGE_AUDIO_OFF.
     */
    public static final int STREAM_CHANGE_VIDEO_ON = 0;
    public static final int STREAM_CHANGE_VIDEO_OFF = 1;
    public static final int STREAM_CHANGE_AUDIO_ON = 2;
    public static final int STREAM_CHANGE_AUDIO_OFF = 3;

    /**
     * Callbacks for room and media events; most are posted through runOnUiThread, but
     * onGroupCallUsingMobileData in networkCheckBeforeConnect is called directly on whatever
     * thread runs that method.
     */
    public interface BaseListener {
        void onRoomDisconnected(boolean isUserDisconnect, boolean cameraStatus);

        void onLocalStreamPublished(String streamId);

        void onRemoteStreamSubscribed(String uid, int status);

        void onConnectionStatus(ConnectionStats connectionStats, boolean local);

        void onAudioDeviceChanged(Set<AudioDevice> availableAudioDevices, AudioDevice selectedAudioDevice);

        void onError(int errCode);

        void onRoomConnected();

        void onStreamChanged(String uid, int status);

        void onRecordStarted(String streamId);

        void onRecordStoped(String streamId);

        void onGroupCallUserJoined(String userId);

        void onGroupCallUserLeft(String userId);

        void onGroupCallUserWillRejoin(String userId);

        void onGroupCallUsingMobileData(int type, UserCallback userCallback);

        void onRoomEmpty();
    }

    /**
     * Telephone state is reported as 0 for idle, 1 for ringing and 2 for off-hook; quality is the
     * degree from QualityDegreeManager, or 0 when the server connection drops.
     */
    public interface ExtraListener {
        void onTelephoneCallStateChanged(int state);

        void onQualityUpdate(int quality);
    }

    /**
     * Adds the signalling callbacks that processReceivedSipMessage and the SIP event listener
     * deliver; a plain BaseListener never receives them.
     */
    public interface Listener extends BaseListener {
        void onGroupCallCancel(String from, String ptMessage);

        void onGroupCallBusy(String from);

        void onGroupCallRemoteHandle();

        void onGroupCallAccepted(String from, String ptMessage);

        void onGroupCallRejected(String from, String ptMessage);

        void onGroupCallRequestFailure(String from, int errCode);

        void onGroupCallUserByeSelf();

        void onCustomMessageReceived(String from, String msg);
    }

    /**
     * Throws if a full Listener is already registered, so the two registration styles cannot be
     * mixed; a second call with another BaseListener simply replaces the first.
     */
    public void registerBaseListener(BaseListener listener) {
        if (this.listener != null) {
            // listener will be null if not Listener mode
            throw new IllegalStateException("BaseListener and Listener could only choose one.");
        }

        baseListener = listener;
    }

    public void registerExtraListener(ExtraListener listener) {
        extraListener = listener;
    }

    public void registerAudioEventListener(RTCAudioEventListener listener) {
        audioEventListener = listener;
    }

    /**
     * Rejects a call after a plain BaseListener was registered, but allows replacing a previous
     * Listener; after registering, it replays SIP messages and events that the channel queued
     * before any listener existed.
     */
    public void registerListener(Listener listener) {
        if (baseListener != null && baseListener instanceof Listener == false) {
            throw new IllegalStateException("BaseListener and Listener could only choose one.");
        }

        baseListener = listener;
        this.listener = listener;

        // Queued messages are replayed before queued events; each message is parsed later on the
        // UI thread, while the events are handled within this call.
        fetchQueuedSipMessage();
        fetchQueuedSipEvent();
    }

    /**
     * Clears all four listener fields; callbacks that are already posted still run, but they find
     * null and do nothing.
     */
    public void unregisterListener() {
        LogUtil.d(TAG, SUB_TAG, "unregisterListener");
        baseListener = null;
        listener = null;
        audioEventListener = null;
        extraListener = null;
    }

    /**
     * With no signal channel, every invite, accept, deny, bye, cancel and custom message method
     * returns early, so only room joining and media work.
     */
    public RTCVoiceCallManager(Context context, RTCVoiceCallOptions audioCallOptions) throws Exception {
        this(context, null, audioCallOptions);
    }

    /**
     * Order matters here: the options are copied first because createAudioLevelWindows and the
     * WebRTC static setup read them; the logger must load the native library before the conference
     * client is built; and the local stream is created last, only for the inviter.
     */
    public RTCVoiceCallManager(Context context, RTCSignalChannel channel, RTCVoiceCallOptions audioCallOptions) throws Exception {
        super(context, channel);

        historyUserLists = new CopyOnWriteArrayList<>();
        forwardStreamLists = new CopyOnWriteArrayList<>();
        selfForwardStreamIdLists = new CopyOnWriteArrayList<>();

        mCreatorId = audioCallOptions.creatorId;
        mGroupId = audioCallOptions.groupId;
        mMyId = audioCallOptions.myId;
        mDeviceId = audioCallOptions.deviceId;
        mEnableAudioStereo = audioCallOptions.enableAudioStereo;
        mEnableAudioProcessing = audioCallOptions.enableAudioProcessing;
        mEnableAudioRecordData = audioCallOptions.enableAudioRecordData;
        mEnableAudioRecordActiveNotify = audioCallOptions.enableAudioRecordActiveNotify;
        mAudioRecordActiveNotifyIntervalMS = audioCallOptions.audioRecordActiveNotifyIntervalMS;
        mAudioRecordActiveDetectMode = audioCallOptions.audioRecordActiveDetectMode;
        mAutoRetryEnable = audioCallOptions.enableAutoRetryMechanism;
        mEnableAutoReconnect = audioCallOptions.enableAutoReconnect;
        mReconnectDependOnNetChange = audioCallOptions.reconnectDependOnNetChange;
        mRoomType = audioCallOptions.roomType;
        mPtMessage = audioCallOptions.ptMessage;
        mInviteOnly = audioCallOptions.inviteOnly;

        // Must follow the copy of mAudioRecordActiveDetectMode, because the mode decides the
        // window sizes.
        createAudioLevelWindows();

        // Set the audio manager parameters as required.
        WebRtcAudioTrack.setAudioTrackVolumeScale(100);
        WebRtcAudioRecord.setAudioRecordVolumeScale(100);                    // MIC工作音量调节
        WebRtcAudioManager.setStereoOutput(mEnableAudioStereo);              // 播放双声道设置
        WebRtcAudioManager.setStereoInput(mEnableAudioStereo);               // 采集双声道设置，须与播放一致

        // OpenSL ES usage depends on the config.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!RTCConfig.getInstance().isAudioOpenSLESFeatureEnable());

        // audioTrack communicationMode unless VoIP mode is disabled
        WebRtcAudioTrack.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());

        // mic communicationMode unless VoIP mode is disabled
        WebRtcAudioRecord.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());

        // Set the callbacks for recorded mic data and mic level
        WebRtcAudioRecord.setRecordDataCallback(mEnableAudioRecordData ? this : null);
        // The level callback is installed only when active-voice notification is enabled, so
        // onWebRtcAudioRecordLevelReady is otherwise not driven by capture.
        WebRtcAudioRecord.setRecordLevelCallback(mEnableAudioRecordActiveNotify ? this : null);
        WebRtcAudioRecord.enableAudioHwEffect(RTCConfig.getInstance().isAudioHwEffectEnable());

        // When dumping is enabled, captured and played audio are both written under the same log
        // root directory that the text log uses.
        if (RTCConfig.getInstance().isAudioDumpEnable()) {
            String logPath = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir();
            WebRtcAudioRecord.enableRecordDump(true, logPath);
            WebRtcAudioTrack.enableTrackDump(true, logPath);
        }

        // Every track error reports with bRecord false, and reportAudioDeviceError turns only the
        // first error of either kind into error 303.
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

        // Record errors report with bRecord true; the start-error code is dropped and only the
        // message is passed on.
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

        // An empty callId leaves mCallId null so generateCallId can create one later; an empty
        // roomId leaves mRoomId unset, which skips the token prefetch in
        // initializeConferenceClient.
        if (!TextUtils.isEmpty(audioCallOptions.callId)) {
            mCallId = audioCallOptions.callId;
        }

        if (!TextUtils.isEmpty(audioCallOptions.roomId)) {
            mRoomId = audioCallOptions.roomId;
        }

        // Measured from construction, not from joining, so ping-back durations include the time
        // before the call connects.
        callStartedTimeMs = System.currentTimeMillis();
        groupPingBack = new GroupCallPingBack(this.context, true);
        qualityDegreeManager = new QualityDegreeManager();
        qualityDegreeManager.setListener(this);

        // Create and audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        audioManager = AudioManager2.create(this.context,
                false, new AudioManager2.AudioManagerEvents() {
                    // The routing manager may report device changes off the UI thread, so the
                    // change is posted before it reaches the listener.
                    @Override
                    public void onAudioDeviceChanged(final Set<AudioDevice> availableAudioDevices, final AudioDevice selectedAudioDevice) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (baseListener != null) {
                                    baseListener.onAudioDeviceChanged(availableAudioDevices, selectedAudioDevice);
                                }
                            }
                        });
                    }
                });

        // Initializing the audio manager
        LogUtil.d(TAG, SUB_TAG, "Initializing the audio manager...");
        // Started here and stopped only in destroy, so routing stays active across leaves and
        // rejoins of the same manager.
        audioManager.start();
        // Marks this user as busy in a group call for as long as the manager exists; destroy sets
        // the status back to IDLE.
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);

        // Apply hw capabilities for audio/video codec
        MediaUtils.applyHardwareCapabilities(this.context);

        // Registered only with a channel; through it extraListener learns of phone ring and
        // off-hook states.
        if (channel != null) {
            channel.registerTelephoneCallListener(this);
        }
        // initializeLogger throws if the native library fails to load, which aborts construction
        // before the room thread is created.
        initializeLogger();
        initializeConferenceClient();
        // Makes this instance the one the shared container reports as the current voice call
        // manager until destroy unsets it.
        RTCManagerContainer.getInstance().setVoiceCallManager(this);

        // The inviter creates its local stream now; an invitee gets one when MSG_LOGIN finds
        // localStream still null.
        if (audioCallOptions.inviter) {
            initLocalStream();
        }
    }

    /**
     * Tears the manager down: it stops the room thread and stats timer, stops routing, detaches
     * from the channel, clears the listeners, disposes the local stream, removes the static audio
     * callbacks, and resets the SIP status. It does not post a leave, so callers leave the room
     * first.
     */
    @Override
    public void destroy() {
        LogUtil.d(TAG, SUB_TAG, "destroy");
        // HandlerThread.quit discards messages still queued, so a leave or publish posted just
        // before destroy may never run.
        if (roomThread != null) {
            roomThread.quit();
            roomThread = null;
        }

        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }

        if (audioManager != null) {
            // Stop and release the audio manager.
            audioManager.stop();
            audioManager = null;
        }

        // Drops SIP events and messages the channel had queued, so a later registerListener will
        // not replay them.
        if (channel != null) {
            channel.unregisterTelephoneCallListener();
            channel.clearQueuedSipEvent();
            channel.clearQueuedSipMessage();
        }

        // The quality manager is released but not nulled, so a stats callback still in flight only
        // checks it for null.
        if (qualityDegreeManager != null) {
            qualityDegreeManager.release();
        }

        baseListener = null;
        listener = null;
        audioEventListener = null;
        extraListener = null;

        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }

        // Reset the audio callbacks
        WebRtcAudioTrack.setErrorCallback(null);
        WebRtcAudioRecord.setErrorCallback(null);
        WebRtcAudioRecord.setRecordDataCallback(null);
        WebRtcAudioRecord.setRecordLevelCallback(null);
        RTCManagerContainer.getInstance().unsetVoiceCallManager();
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);
        // Base-class teardown runs last, after all of this manager's own resources are released.
        super.destroy();
    }

    /**
     * Only logged; the call keeps running in the foreground and in the background alike.
     */
    @Override
    public void enterForeground() {
        LogUtil.d(TAG, SUB_TAG, "enterForeground");
    }

    @Override
    public void enterBackground() {
        LogUtil.d(TAG, SUB_TAG, "enterBackground");
    }

    /**
     * Reachability changes go through the same path as the network status emitter, so both sources
     * are handled identically.
     */
    @Override
    protected void onNetworkReachable(boolean reachable) {
        processAfterNetWorkChanged(reachable);
    }

    /**
     * The degree is computed off the UI thread from stats and is posted before it reaches
     * extraListener.
     */
    @Override
    public void onQualityDegreeReady(final int degree) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (extraListener != null) {
                    extraListener.onQualityUpdate(degree);
                }
            }
        });
    }

    /**
     * Unlike most callbacks here, the telephone state is passed on directly, on the thread that
     * delivers it.
     */
    @Override
    public void onTelephoneCallIdle() {
        LogUtil.d(TAG, SUB_TAG, "onTelephoneCallIdle");
        if (extraListener != null) {
            extraListener.onTelephoneCallStateChanged(0);
        }
    }

    @Override
    public void onTelephoneCallRinging() {
        LogUtil.d(TAG, SUB_TAG, "onTelephoneCallRinging");
        if (extraListener != null) {
            extraListener.onTelephoneCallStateChanged(1);
        }
    }

    @Override
    public void onTelephoneCallOffHook() {
        LogUtil.d(TAG, SUB_TAG, "onTelephoneCallOffHook");
        if (extraListener != null) {
            extraListener.onTelephoneCallStateChanged(2);
        }
    }

    /**
     * 初始化本地音频流
     */
    private synchronized void initLocalCameraStream() {
        // On any exception the partly built stream is disposed and localStream stays null;
        // MSG_PUBLISH then returns without publishing.
        try {
            com.intel.webrtc.base.LocalCameraStreamParameters mStreamParam = new com.intel.webrtc.base.LocalCameraStreamParameters(false, true, false, null);
            localStream = new LocalCameraStream(mStreamParam);
        } catch (Exception e) {
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * 初始化本地流
     */
    private synchronized void initLocalStream() {
        // The only path that builds the local stream; it is synchronized, as is the method it
        // calls, so two callers cannot build two streams at once.
        initLocalCameraStream();
    }

    /**
     * Initializing the conference client
     */
    private void initializeConferenceClient() {
        // 创建会议客户端
        com.intel.webrtc.base.ClientContext.setApplicationContext(context.getApplicationContext());
        // Builds the ICE server list: one STUN entry always, plus one TURN entry when credentials
        // are present.
        com.intel.webrtc.conference.IceServerConfig iceServerConfig = new com.intel.webrtc.conference.IceServerConfig();
        List<PeerConnection.IceServer> iceServerlist = new ArrayList<>();
        // STUN and TURN share the host stored under the "turnServerUrl" preference, falling back
        // to the default given here.
        String stunUrl = "stun:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.example");
        String turnUrl = "turn:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.example");
        PeerConnection.IceServer stunServer = new PeerConnection.IceServer(stunUrl);
        iceServerlist.add(stunServer);
        // TURN is added only when both the uid and the server token are non-empty, and those two
        // serve as its username and password.
        if (!TextUtils.isEmpty(RTCConfig.getInstance().getUid()) && !TextUtils.isEmpty(RTCConfig.getInstance().getServerToken())) {
            PeerConnection.IceServer iceServer = new PeerConnection.IceServer(turnUrl,
                    RTCConfig.getInstance().getUid(), RTCConfig.getInstance().getServerToken());
            iceServerlist.add(iceServer);
        }
        // A rejected server list is only printed; the client is still created with this config.
        try {
            iceServerConfig.setIceServers(iceServerlist);
        } catch (ConferenceException ce) {
            ce.printStackTrace();
        }

        // This manager registers as the client's listener, so all conference events arrive through
        // the onXxx overrides below.
        mRoom = new ConferenceClient(iceServerConfig);
        mRoom.addListener(this);
        // Room work runs on its own looper so that the blocking token fetch and the conference
        // calls stay off the caller's thread.
        roomThread = new HandlerThread("Room Thread");
        roomThread.start();
        roomHandler = new RoomHandler(roomThread.getLooper());
        // Prefetches the token when the room id is already known, so the first MSG_LOGIN usually
        // finds it ready; both messages run in order on the same thread.
        if (!TextUtils.isEmpty(mRoomId)) {
            createToken();
        }
        LogUtil.d(TAG, SUB_TAG, "initializeConferenceClient, mcu = " + RTCConfig.getInstance().getMcuServerUrl());
    }

    /**
     * Puts the text log in a hydra_log folder under the log root and names the file after the
     * user, the room and the start time, then loads the native WebRTC library.
     */
    private void initializeLogger() throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String today = formatter.format(new Date());
        String log_name = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir()
                + File.separator + "hydra_log";
        // The name takes the form GA_<myId>_<roomId>_<yyyyMMddHHmmss>.<appId>.txt; when mRoomId is
        // still unset, the room part is the text "null".
        String log_path = log_name + File.separator + "GA_" + mMyId + "_" + mRoomId + "_" + today + "." + RTCConfig.getInstance().getAppId() + ".txt";
        // Initialize the logger.
        if (!(new File(log_name)).exists()) {
            new File(log_name).mkdir();
        }

        LogUtil.initLog4jConfigur();
        LogUtil.configureLog(log_path, TAG, RTCConfig.getInstance().getLog4jLevel());

        // Throwing here aborts the constructor, so no manager exists without the native library.
        if (!Logging.loadNativeLibrary()) {
            throw new Exception("failed to load rtc native lib.");
        }

        // Turns on native log registration once the library is loaded.
        Logging.enableLogRegister();
        LogUtil.d(TAG, SUB_TAG, "Start group audio call log : <" + mRoomId + ">.");
        LogUtil.d(TAG, SUB_TAG, "Hydra WebRTC SDK Info : " + SdkUtils.getSdkInfo());
        if (channel != null) {
            LogUtil.d(TAG, SUB_TAG, "Sip Stack Info : " + channel.sipStackInfo());
        }
    }

    /**
     * Subscription runs on the room thread; the stream travels in msg.obj and is read back in
     * MSG_SUBSCRIBE.
     */
    private void subscribeStream(RemoteStream2 remoteStream) {
        Message message = Message.obtain();
        message.obj = remoteStream;
        message.what = MSG_SUBSCRIBE;
        roomHandler.sendMessage(message);
    }

    /**
     * Posted even for streams that were never subscribed; failures are only logged in
     * MSG_UNSUBSCRIBE.
     */
    private void unsubscribeStream(RemoteStream2 remoteStream) {
        Message message = Message.obtain();
        message.obj = remoteStream;
        message.what = MSG_UNSUBSCRIBE;
        roomHandler.sendMessage(message);
    }

    /**
     * Handles one message at a time on the room thread, so logins, publishes, subscribes and
     * leaves run in the order they were posted; their async results post back to the UI thread
     * before they change state or call listeners.
     */
    private class RoomHandler extends Handler {
        RoomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, SUB_TAG, "RoomHandler msg == " + msg.what);
            switch (msg.what) {
                //---顺延去获取token值----
                case MSG_CREATE_TOKEN:
                    // Blocking HTTP fetch; an empty result is only logged here, because MSG_LOGIN
                    // fetches again if the token is still empty.
                    mEncodeToken = HttpRequester.getToken(mRoomId, mMyId, mDeviceId);
                    LogUtil.d(TAG, SUB_TAG, "get token, empty = " + TextUtils.isEmpty(mEncodeToken));
                    break;
                case MSG_LOGIN:

                    // Reuses a prefetched token; otherwise it fetches one now and, if that also
                    // fails, either schedules a retry or reports error 202.
                    if (TextUtils.isEmpty(mEncodeToken)) {
                        LogUtil.d(TAG, SUB_TAG, "token is empty");
                        mEncodeToken = HttpRequester.getToken(mRoomId, mMyId, mDeviceId);
                        LogUtil.d(TAG, SUB_TAG, "get token, empty = " + TextUtils.isEmpty(mEncodeToken));
                        if (TextUtils.isEmpty(mEncodeToken)) {
                            // retryJoinRoom posts another MSG_LOGIN behind this one, so the retry
                            // runs after this message returns.
                            if (retryJoinRoom()) {
                                return;
                            }
                            // Moving back to DISCONNECTED lets joinRoom be called again after
                            // error 202.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG, SUB_TAG, "Error : 202");
                                    mConnectStatus = ConnectStatus.DISCONNECTED;
                                    if (baseListener != null) {
                                        baseListener.onError(202);
                                    }
                                }
                            });
                            groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs, callConnectingTimeMs,
                                    mMyId, NetTypeUtils.getNetDetail(context), "202");

                            return;
                        }
                    } else {
                        LogUtil.d(TAG, SUB_TAG, "original token exists");
                    }

                    // Covers the invitee path and a rejoin after a failed leave disposed the
                    // stream.
                    if (localStream == null) {
                        initLocalStream();
                    }
                    mRoom.join(mEncodeToken, new com.intel.webrtc.base.Callback2<Participant>() {
                        @Override
                        public void onFailure(ConferenceException err) {
                            LogUtil.e(TAG, SUB_TAG, "join failure: " + err.getMessage());
                            // The user hung up while the join was in flight, so no retry and no
                            // error is reported.
                            if (mIsUserDisconnect == true) {
                                return;
                            }
                            // The token is dropped because a failed join may have used it up; the
                            // retry login fetches a new one.
                            mEncodeToken = null;
                            if (retryJoinRoom()) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG, SUB_TAG, "Error : 203");
                                    mConnectStatus = ConnectStatus.DISCONNECTED;
                                    if (baseListener != null) {
                                        baseListener.onError(203);
                                    }
                                }
                            });
                            groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs, callConnectingTimeMs,
                                    mMyId, NetTypeUtils.getNetDetail(context), "203");
                        }

                        @Override
                        public void onSuccess(Participant result) {
                            // The user hung up while joining, so the room is left again at once
                            // instead of staying connected.
                            if (mIsUserDisconnect == true) {
                                LogUtil.d(TAG, SUB_TAG, "User already disconnect, redo leave");
                                leaveRoom(true);
                                return;
                            }

                            LogUtil.d(TAG, SUB_TAG, "My channel Id: " + result.getId());
                            mMyChannelId = result.getId();
                            mConnectStatus = ConnectStatus.CONNECTED;
                            // The token is consumed and the retry count starts over for any later
                            // reconnect.
                            mEncodeToken = null;
                            mAutoRetryTimes = 0;
                            // After the user refused mobile data, only the room callback runs; its
                            // onJoinSuccess calls leaveRoom(true), so audio never starts and the
                            // listener is not told of the connect.
                            if (bUserDenyUseMobile) {
                                if (mRoomEventCallback != null) {
                                    mRoomEventCallback.onJoinSuccess();
                                }
                                return;
                            }

                            // Seeds the history with everyone already present, so names resolve
                            // for streams that arrive before onUserJoined.
                            if (mRoom.getUsers() != null) {
                                for (Participant p : mRoom.getUsers()) {
                                    historyUserLists.add(p);
                                }
                            }

                            // Excludes "control_subscribe" participants; for example, three users
                            // of whom one has that role gives a count of 2.
                            mRoomUserCount = getValidUserCounts(mRoom.getUsers());
                            LogUtil.d(TAG, SUB_TAG, "join success, userCount " + mRoomUserCount);
                            if (audioManager != null) {
                                audioManager.setEnabled(true);
                            }
                            // On the UI thread the listener is told first, then the room callback,
                            // then publishing begins; an invite made with createRoom therefore
                            // goes out only after onPublishSuccess.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (baseListener != null) {
                                        baseListener.onRoomConnected();
                                    }

                                    if (mRoomEventCallback != null) {
                                        mRoomEventCallback.onJoinSuccess();
                                    }

                                    // 开启自己的语音推流
                                    startSelfAudio();
                                }
                            });
                        }
                    });

                    break;
                // Without a local stream (construction failed or it was disposed) nothing is
                // published and no error is reported.
                case MSG_PUBLISH:
                    if (localStream == null) {
                        return;
                    }
                    ConferencePublishOptions conferencePublishOptions = new ConferencePublishOptions();
                    // Caps the published audio bitrate at 64, in the conference library's unit.
                    conferencePublishOptions.setMaxAudioBitrate(64);
                    mRoom.publish(localStream, conferencePublishOptions, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onFailure(ConferenceException err) {
                            LogUtil.w(TAG, SUB_TAG, "onStreamPublish failed:" + err.getMessage());
                            // Failures that say the conference was already left, or that carry no
                            // message, are not reported as error 205.
                            if (err.getMessage() != null && !err.getMessage().startsWith("Left conference before")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, SUB_TAG, "Error : 205");
                                        if (baseListener != null) {
                                            baseListener.onError(205);
                                        }
                                    }
                                });
                                groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs, callConnectingTimeMs,
                                        mMyId, NetTypeUtils.getNetDetail(context), "205");
                            }
                            err.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, SUB_TAG, "onStreamPublished");
                            // Starts stats polling every 1000 ms, then notifies the room callback;
                            // inviteInternal relies on this onPublishSuccess to send its invites.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enableStatsEvents(true, 1000);
                                    if (mRoomEventCallback != null) {
                                        mRoomEventCallback.onPublishSuccess();
                                    }
                                }
                            });

                            // A successful publish is reported with no error code.
                            groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs,
                                    callConnectingTimeMs, mMyId, NetTypeUtils.getNetDetail(context));
                        }
                    });
                    break;
                // Subscribes for audio only, since the call carries no video.
                case MSG_SUBSCRIBE:
                    com.intel.webrtc.conference.SubscribeOptions2 subscribeOptions = new com.intel.webrtc.conference.SubscribeOptions2();
                    subscribeOptions.setAudioEnabled(true);
                    subscribeOptions.setVideoEnabled(false);
                    final RemoteStream2 remoteStream = (RemoteStream2) msg.obj;
                    // Marks the start of this subscription for the ping-back timing.
                    groupPingBack.startSubscribe();
                    LogUtil.d(TAG, SUB_TAG, "Subscribe Stream streamId=" + remoteStream.getId());
                    mRoom.subscribe(remoteStream, subscribeOptions, new com.intel.webrtc.base.Callback2<RemoteStream2>() {
                        @Override
                        public void onFailure(ConferenceException err) {
                            LogUtil.w(TAG, SUB_TAG, "onStreamSubscribe failed streamId=" + remoteStream.getId() + ", err=" + err.getMessage());
                            // Leaving mid-subscribe and a duplicate subscribe are both expected
                            // and are not reported as error 204.
                            if (err.getMessage() != null &&
                                    !err.getMessage().startsWith("Left conference before") &&
                                    !err.getMessage().startsWith("Stream is in subscribing")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, SUB_TAG, "Error : 204");
                                        if (baseListener != null) {
                                            baseListener.onError(204);
                                        }
                                    }
                                });
                                groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs, callConnectingTimeMs,
                                        mMyId, NetTypeUtils.getNetDetail(context), "204");
                            }
                            err.printStackTrace();
                        }

                        @Override
                        public void onSuccess(RemoteStream2 result) {
                            LogUtil.d(TAG, SUB_TAG, "onStreamSubscribed streamId=" + result.getId());
                            // Only the most recently subscribed stream is kept for stats, so with
                            // several remote users the downlink figures come from just one of
                            // them.
                            lastForwardStream = result;
                            // A successful subscribe reports with a completion timestamp instead
                            // of an error code.
                            groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs, callConnectingTimeMs,
                                    System.currentTimeMillis(), mMyId, NetTypeUtils.getNetDetail(context));
                        }
                    });
                    break;
                case MSG_UNSUBSCRIBE:
                    final RemoteStream2 sStream = (RemoteStream2) msg.obj;
                    LogUtil.d(TAG, SUB_TAG, "UnSubscribe Stream streamId=" + sStream.getId());
                    mRoom.unsubscribe(sStream, new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onFailure(ConferenceException err) {
                            LogUtil.d(TAG, SUB_TAG, "onStreamUnSubscribed failed streamId=" + sStream.getId() + ", err=" + err.getMessage());
                            err.printStackTrace();
                        }

                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, SUB_TAG, "onStreamUnSubscribed streamId=" + sStream.getId());
                        }
                    });
                    break;
                // On success the local stream is disposed and nulled, so the next MSG_LOGIN builds
                // a new one.
                case MSG_UNPUBLISH:
                    if (localStream != null) {
                        mRoom.unpublish(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                            @Override
                            public void onFailure(ConferenceException err) {
                                LogUtil.w(TAG, SUB_TAG, "onStreamUnPublished failed:" + err.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Void result) {
                                LogUtil.d(TAG, SUB_TAG, "onStreamUnPublished");
                                localStream.dispose();
                                localStream = null;
                            }
                        });
                    }
                    break;
                // Leaves the conference; on success the client's own disconnect event normally
                // reaches onServerDisconnected, which is where the listener is told.
                case MSG_ROOM_DISCONNECTED:
                    mRoom.leave(new com.intel.webrtc.base.Callback2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d(TAG, SUB_TAG, "leave room success.");
                            // Resetting both fields lets joinRoom start again and lets the next
                            // connection publish.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mConnectStatus = ConnectStatus.DISCONNECTED;
                                    mHasStartSelAudio = false;
                                }
                            });
                        }

                        @Override
                        public void onFailure(ConferenceException err) {
                            err.printStackTrace();
                            LogUtil.w(TAG, SUB_TAG, "leave room failed:" + err.getMessage());
                            // On a failed leave the local stream is disposed and the listener is
                            // told directly with cameraStatus false, because no server-disconnect
                            // event may follow.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (localStream != null) {
                                        localStream.dispose();
                                        localStream = null;
                                    }
                                    if (baseListener != null) {
                                        LogUtil.d(TAG, SUB_TAG, "listener.onRoomDisconnected cameraStatus=");
                                        baseListener.onRoomDisconnected(mIsUserDisconnect, false);
                                    }
                                }
                            });
                        }
                    });
                    break;
                // Pause and play act on the published local stream inside the room; the microphone
                // mute itself is set by stopAudio and startAudio before they post.
                case MSG_PAUSE_LOCAL_AUDIO:
                    LogUtil.d(TAG, SUB_TAG, "MSG_PAUSE_LOCAL_AUDIO");
                    if (localStream != null) {
                        mRoom.pauseAudio(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                            @Override
                            public void onFailure(ConferenceException err) {
                                LogUtil.e(TAG, SUB_TAG, "pause local audio failed:" + err.getMessage());
                            }

                            @Override
                            public void onSuccess(Void result) {
                                LogUtil.d(TAG, SUB_TAG, "pause local audio success.");
                            }
                        });
                    }
                    break;
                case MSG_PLAY_LOCAL_AUDIO:
                    LogUtil.d(TAG, SUB_TAG, "MSG_PLAY_LOCAL_AUDIO");
                    if (localStream != null) {
                        mRoom.playAudio(localStream, new com.intel.webrtc.base.Callback2<Void>() {
                            @Override
                            public void onFailure(ConferenceException err) {
                                LogUtil.e(TAG, SUB_TAG, "play local audio failed:" + err.getMessage());
                            }

                            @Override
                            public void onSuccess(Void result) {
                                LogUtil.d(TAG, SUB_TAG, "play local audio success.");
                            }
                        });
                    }
                    break;
            }
            // Runs for every message, including codes this switch does not handle.
            super.handleMessage(msg);
        }
    }

    /**
     * 创建Token值
     */
    private void createToken() {
        // Posted to the room thread so the token is ready before the first MSG_LOGIN arrives.
        Message message = new Message();
        message.what = MSG_CREATE_TOKEN;
        roomHandler.sendMessage(message);
    }

    /**
     * 开始音量的推流
     */
    private synchronized void startSelfAudio() {
        // Only the first call per connection publishes. The flag is reset to false after
        // leaving succeeds or the server connection drops.
        if (!mHasStartSelAudio) {
            mHasStartSelAudio = true;
            Message message = new Message();
            message.what = MSG_PUBLISH;
            roomHandler.sendMessage(message);
        }
    }

    // 获取某个用户指定类型的流状态
    public int getRemoteStreamStatus(String uid, String streamType) {
        if (TextUtils.isEmpty(uid) ||
                TextUtils.isEmpty(streamType) ||
                mRoom == null) {
            return -1;
        }

        // The loop does not break, so when the same uid appears more than once (for example, on
        // two devices) the last matching participant's channel is used.
        String fromChannelId = null;
        for (Participant p : mRoom.getUsers()) {
            if (uid.equals(p.getName())) {
                fromChannelId = p.getId();
            }
        }

        if (TextUtils.isEmpty(fromChannelId)) {
            return -1;
        }

        int inStatus = -1;
        // If the user has several streams, the last matching stream decides; a streamType such as
        // "screen" matches neither case and leaves -1.
        for (RemoteStream2 remoteStream : mRoom.getRemoteStreams()) {
            if (fromChannelId.equals(remoteStream.getOrigin())) {
                switch (streamType) {
                    case "video":
                        inStatus = remoteStream.isVideoEnabled() == true ? 1 : 0;
                        break;
                    case "audio":
                        inStatus = remoteStream.isAudioEnabled() == true ? 1 : 0;
                        break;
                    default:
                        break;
                }
            }
        }

        return inStatus;
    }


    /**
     * Enabling restarts polling with a single timer whose first run is immediate (delay 0) and
     * which then repeats every intervalMs; disabling expects a timer to exist.
     */
    private void enableStatsEvents(boolean enable, int intervalMs) {
        LogUtil.i(TAG, SUB_TAG, "enableStatsEvents");

        if (enable) {
            try {
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }

                // java.util.Timer runs getStats on its own background thread, not on the UI or
                // room thread.
                statsTimer = new Timer();
                statsTimer.schedule(new TimerTask() {
                    public void run() {
                        getStats();
                    }
                }, 0, intervalMs);

            } catch (Exception e) {
                LogUtil.e(TAG, SUB_TAG, "Can not schedule statistics timer : " + e.getMessage());
            }
        } else {
            statsTimer.cancel();
            statsTimer = null;
        }

    }

    /**
     * Asks the client for downlink stats on lastForwardStream and uplink stats on the local
     * stream; both requests are async and their results feed the quality manager, the data logger,
     * the ping-back and the listener.
     */
    private void getStats() {
        LogUtil.i(TAG, SUB_TAG, "getStats");
        // Before anything is subscribed, the quality manager still gets a null update each tick.
        if (mRoom == null || lastForwardStream == null || localStream == null) {
            LogUtil.i(TAG, SUB_TAG, "getStats return");
            if (qualityDegreeManager != null) {
                qualityDegreeManager.updateStats((ConnectionStats) null, true);
            }
            return;
        }

        // 下行
        mRoom.getConnectionStats((Stream) lastForwardStream, new com.intel.webrtc.base.Callback2<ConnectionStats>() {
            @Override
            public void onFailure(ConferenceException err) {
                LogUtil.w(TAG, SUB_TAG, "getStats fails to get remote stream info");
            }

            @Override
            public void onSuccess(final ConnectionStats cStats) {
                // Kept so that the uplink handler can report a matched up/down pair.
                downlinkStats = cStats;

                if (qualityDegreeManager != null) {
                    qualityDegreeManager.updateStats(cStats, true);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null && cStats != null) {
                            baseListener.onConnectionStatus(cStats, false);
                        }
                    }
                });
            }
        });

        // 上行
        mRoom.getConnectionStats((Stream) localStream, new com.intel.webrtc.base.Callback2<ConnectionStats>() {
            @Override
            public void onFailure(ConferenceException err) {
                LogUtil.w(TAG, SUB_TAG, "getStats fails to get local stream info");
            }

            @Override
            public void onSuccess(final ConnectionStats cStats) {
                uplinkStats = cStats;
                // Both sides must have a value at least once before anything is logged or sent to
                // the ping-back.
                if (groupDataLogger != null && uplinkStats != null && downlinkStats != null) {
                    groupDataLogger.updateStats(uplinkStats, downlinkStats);
                }

                if (groupPingBack != null && uplinkStats != null && downlinkStats != null) {
                    groupPingBack.reportStats(uplinkStats, downlinkStats);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null && cStats != null) {
                            baseListener.onConnectionStatus(cStats, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the queued group messages, clears the queue so they are not replayed twice, and then
     * processes each one, which parses it later on the UI thread.
     */
    private void fetchQueuedSipMessage() {
        if (channel == null) {
            return;
        }

        List<Pair<String, String>> sipMessages = channel.getQueuedGroupSipMessages();
        channel.clearQueuedSipMessage();

        for (Pair<String, String> nextSipMessage : sipMessages) {
            processReceivedSipMessage(nextSipMessage.first, nextSipMessage.second);
        }
    }

    /**
     * Only "remotehandle" is acted on, under the same one-shot gate as live events; this method
     * does not clear the queued events, which destroy does.
     */
    private void fetchQueuedSipEvent() {
        if (channel == null) {
            return;
        }

        Set<RTCSignalChannel.SipEventEntity> sipEvents = channel.getQueuedSipEvents("");

        for (RTCSignalChannel.SipEventEntity nextSipEvent : sipEvents) {
            LogUtil.d(TAG, SUB_TAG, "Got a queued sip event : " + nextSipEvent.getEvent() + ", from : " + nextSipEvent.getPeerId());
            switch (nextSipEvent.getEvent()) {
                case "remotehandle":
                    if (bAcceptRemoteHandler) {
                        listener.onGroupCallRemoteHandle();
                        bAcceptRemoteHandler = false;
                    } else {
                        LogUtil.w(TAG, SUB_TAG, "Already got a remote handler/Already process the call, ignore.");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the name of the first history entry whose channel id matches, or "" for an empty id
     * or no match.
     */
    private synchronized String getUserNameByChannelId(String id) {
        String name = "";
        if (TextUtils.isEmpty(id) || historyUserLists == null) {
            return name;
        }

        for (Participant p : historyUserLists) {
            if (id.equals(p.getId())) {
                name = p.getName();
                return name;
            }
        }

        return name;
    }

    /**
     * Counts participants that do not have the "control_subscribe" role; the HashSet counts
     * entries that are equal under Participant.equals only once.
     */
    private synchronized int getValidUserCounts(List<Participant> participantList) {
        Set<Participant> userLists = new HashSet<>();
        for (Participant p : participantList) {
            LogUtil.d(TAG, SUB_TAG, "getValidUserCounts role: " + p.getRole() + "(" + p.getName() + ", " + p.getId() + ", " + p.getDeviceId() + ")");
            if (!"control_subscribe".equals(p.getRole())) {
                userLists.add(p);
            } else {
                LogUtil.w(TAG, SUB_TAG, "Unsupported role " + p.getRole());
            }
        }

        return userLists.size();
    }

    /**
     * Sync data is not used by a voice call.
     */
    @Override
    public void onSyncDataReceived(String from, String syncData, boolean complete) {

    }

    /**
     * Handles only messages that start with "user_will_rejoin" and takes the uid as the text after
     * the first '-': "user_will_rejoin-a-b" yields "a", and a message with no '-' is ignored.
     */
    @Override
    public void onMessageReceived(String from, final String msg, boolean isSendFromServer) {
        LogUtil.d(TAG, SUB_TAG, "onMessageReceived from " + from + ", msg=" + msg);
        if (!TextUtils.isEmpty(msg) && msg.startsWith("user_will_rejoin")) {
            final String[] strings = msg.split("-");
            if (strings.length < 2) {
                return;
            }
            final String rejoinUser = strings[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, SUB_TAG, "onUserWillRejoin " + rejoinUser);
                    if (baseListener != null) {
                        baseListener.onGroupCallUserWillRejoin(rejoinUser);
                    }
                }
            });
        }
    }

    /**
     * Updates the user count and history, then reports only other users, or this user on another
     * device, to the listener.
     */
    @Override
    public void onUserJoined(Participant participant, int userCount, List<Participant> currentUserLists) {
        if (bUserDenyUseMobile) {
            return;
        }

        // Added before the role check, so even "control_subscribe" participants can be resolved by
        // channel id.
        historyUserLists.add(participant);
        // A userCount of 0 falls back to the size of mRoom.getUsers(). A non-empty currentUserLists then
        // overrides both with the filtered count.
        mRoomUserCount = userCount == 0 ? mRoom.getUsers().size() : userCount;
        if (currentUserLists != null && currentUserLists.size() > 0) {
            mRoomUserCount = getValidUserCounts(currentUserLists);
        }

        // 记录当前全局用户的个数
        LogUtil.d(TAG, SUB_TAG, "onUserJoined name=" + participant.getName() + ", role=" + participant.getRole() +
                ", userCount=" + mRoomUserCount);
        // "control_subscribe" participants are counted out and never reported as joined.
        if ("control_subscribe".equals(participant.getRole())) {
            return;
        }

        final String uid = participant.getName();
        final String deviceId = participant.getDeviceId();

        // 判断当前加入的是否是自己
        if (uid.equals(mMyId) && !TextUtils.isEmpty(deviceId) && deviceId.equals(mDeviceId)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread because Participant.getName may be empty; uid.equals
                // above already needs it to be non-null.
                if (TextUtils.isEmpty(uid)) {
                    return;
                }

                if (baseListener != null) {
                    baseListener.onGroupCallUserJoined(uid);
                }
            }
        });
    }

    /**
     * Mirrors onUserJoined for the count and the self filter, and also detects the moment the room
     * is down to this user alone.
     */
    @Override
    public void onUserLeft(Participant participant, int userCount, List<Participant> currentUserLists) {
        if (bUserDenyUseMobile) {
            return;
        }
        // A userCount of 0 falls back to mRoom.getUsers().size(), and a non-empty currentUserLists
        // then overrides it with the filtered count.
        mRoomUserCount = userCount == 0 ? mRoom.getUsers().size() : userCount;
        if (currentUserLists != null && currentUserLists.size() > 0) {
            mRoomUserCount = getValidUserCounts(currentUserLists);
        }

        // 记录当前全局用户的个数
        LogUtil.d(TAG, SUB_TAG, "onUserLeft name=" + participant.getName() + ", role=" + participant.getRole() +
                ", userCount=" + mRoomUserCount);
        if ("control_subscribe".equals(participant.getRole())) {
            return;
        }

        final String uid = participant.getName();
        final String deviceId = participant.getDeviceId();

        // 判定是否是自己
        if (uid.equals(mMyId) && !TextUtils.isEmpty(deviceId) && deviceId.equals(mDeviceId)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(uid)) {
                    return;
                }

                if (baseListener != null) {
                    baseListener.onGroupCallUserLeft(uid);
                }

                // 如果房间只剩1个人，说明自己是房间内最后的一个人
                if ((uid.equals(mMyId) == false || (uid.equals(mMyId) == true && !TextUtils.isEmpty(deviceId)
                        && deviceId.equals(mDeviceId)))
                        && mRoomUserCount == 1) {
                    LogUtil.d(TAG, SUB_TAG, "Room only has one person : ME.");
                    if (baseListener != null) {
                        baseListener.onRoomEmpty();
                    }
                }
            }
        });
    }

    /**
     * Runs the reconnect policy on the UI thread: it stops stats, notifies the listener, then
     * either gives up, rejoins at once for a server request, or joins or waits for the network.
     */
    @Override
    public void onServerDisconnected() {
        LogUtil.d(TAG, SUB_TAG, "onServerDisconnected lastStatus=" + mConnectStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, SUB_TAG, "onRoomDisconnected ConnectStatus=" + String.valueOf(mConnectStatus));
                // A disconnect while connecting, or after a leave that already set DISCONNECTED,
                // is ignored, so the listener is told once per connection.
                if (mConnectStatus != ConnectStatus.CONNECTED) {
                    return;
                }

                // Stats stop with the connection, and the old downlink stream is cleared so that
                // getStats does not query a dead stream.
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }
                lastForwardStream = null;
                mConnectStatus = ConnectStatus.DISCONNECTED;
                // Clearing this lets startSelfAudio post MSG_PUBLISH again once the rejoin
                // succeeds.
                mHasStartSelAudio = false;

                LogUtil.d(TAG, SUB_TAG, "listener.onRoomDisconnected userAction=" + mIsUserDisconnect);
                if (baseListener != null) {
                    // The listener is told before the reconnect decision, and mIsUserDisconnect
                    // tells it whether the user caused the disconnect.
                    baseListener.onRoomDisconnected(mIsUserDisconnect, false);
                }

                // With a user hangup or auto-reconnect turned off, the local stream is released
                // and nothing else happens.
                if (mIsUserDisconnect || !mEnableAutoReconnect) {
                    if (localStream != null) {
                        localStream.dispose();
                        localStream = null;
                    }

                    return;
                }

                // Reports quality 0 while the call is reconnecting.
                if (extraListener != null) {
                    extraListener.onQualityUpdate(0);
                }

                // 人为标记服务器重连的过程(服务器通知不是本人断开)
                if (mServerReconnectRequest) {
                    mServerReconnectRequest = false;
                    joinRoom(null);
                    return;
                }


                // Network type 0 means no network by checkNetType, so the rejoin waits for
                // processAfterNetWorkChanged; either way mWaitNetRecover is set so that a later
                // network-up event can reconnect.
                if (NetTypeUtils.GetNetType(context) == 0) {
                    LogUtil.d(TAG, SUB_TAG, "server disconnect and wait reconnect.");
                } else {
                    networkCheckBeforeConnect();
                }

                mWaitNetRecover = true;
            }
        });
    }

    /**
     * Synchronized with onStreamRemoved, so the stream lists and the subscribe and unsubscribe
     * posts for one stream keep their order.
     */
    @Override
    public synchronized void onStreamAdded(RemoteStream2 remoteStream) {
        if (bUserDenyUseMobile) {
            return;
        }

        LogUtil.d(TAG, SUB_TAG, "onStreamAdded: streamId = " + remoteStream.getId() + ", from "
                + remoteStream.getOrigin());
        // Mixed and screen streams are not subscribed; only per-user forwarded audio is.
        if (remoteStream instanceof RemoteMixedStream ||
                remoteStream instanceof ScreenStream) {
            return;
        }

        // 命中自身的转发流
        if (!TextUtils.isEmpty(remoteStream.getOrigin())
                && remoteStream.getOrigin().equals(mMyChannelId)) {
            LogUtil.i(TAG, SUB_TAG, "onStreamAdded self forward stream, ignore it");
            final String streamId = remoteStream.getId();
            selfForwardStreamIdLists.add(streamId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (baseListener != null) {
                        baseListener.onLocalStreamPublished(streamId);
                    }
                }
            });
            return;
        }

        // 之前历史回调该值已经缓存
        if (selfForwardStreamIdLists.contains(remoteStream.getId())) {
            LogUtil.i(TAG, SUB_TAG, "onStreamAdded self history forward stream, ignore it");
            return;
        }

        LogUtil.d(TAG, SUB_TAG, "onStreamAdded event: RemoteForwardStream");
        // Tracked first, then subscribed on the room thread.
        forwardStreamLists.add(remoteStream);
        subscribeStream(remoteStream);
    }

    @Override
    public synchronized void onStreamRemoved(RemoteStream2 remoteStream) {
        if (bUserDenyUseMobile) {
            return;
        }
        LogUtil.d(TAG, SUB_TAG, "onStreamRemoved: streamId = " + remoteStream.getId());
        if (remoteStream instanceof RemoteMixedStream ||
                remoteStream instanceof ScreenStream) {
            return;
        }

        LogUtil.d(TAG, SUB_TAG, "onStreamRemoved event: RemoteForwardStream");
        // forwardStreamLists is a CopyOnWriteArrayList. Removing while iterating is allowed, the
        // loop sees a snapshot, and every entry whose getId() matches is removed.
        for (RemoteStream2 ms : forwardStreamLists) {
            if (ms.getId().equals(remoteStream.getId())) {
                forwardStreamLists.remove(ms);
            }
        }

        // Unsubscribe is posted whether or not the stream was tracked, for example for this user's
        // own forwarded stream.
        unsubscribeStream(remoteStream);
    }

    /**
     * Stream errors are only logged and do not reach the listener.
     */
    @Override
    public void onStreamError(Stream stream, ConferenceException err) {
        LogUtil.d(TAG, SUB_TAG, "onStreamError, streamId=" + ((stream != null) ? stream.getId() : "null"));
    }

    /**
     * Maps the stream's origin channel to a user name and reports that user's audio on/off; the
     * user's own stream on this device is skipped.
     */
    @Override
    public void onStreamOnOff(RemoteStream2 stream, String status) {
        LogUtil.d(TAG, SUB_TAG, "onStreamOnOff streamId=" + stream.getId());
        String fromChannelId = stream.getOrigin();
        if (mRoom == null) {
            return;
        }

        String muid = "";
        String deviceId = "";
        // The first participant whose getId() is fromChannelId wins. If none matches, muid stays
        // "" and the listener receives an empty uid.
        for (Participant p : mRoom.getUsers()) {
            if (p.getId().equals(fromChannelId)) {
                muid = p.getName();
                deviceId = p.getDeviceId();
                break;
            }
        }

        if (muid.equals(mMyId) && !TextUtils.isEmpty(deviceId) && deviceId.equals(mDeviceId)) {
            return;
        }

        // Only the "audio" status is forwarded, as STREAM_CHANGE_AUDIO_ON or
        // STREAM_CHANGE_AUDIO_OFF taken from isAudioEnabled().
        if ("audio".equals(status)) {
            LogUtil.d(TAG, SUB_TAG, "onStreamOnOff uid=" + stream.getOrigin() + ", audio_status=" + stream.isAudioEnabled());
            final boolean audio_status = stream.isAudioEnabled();
            final String finalUid = muid;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (baseListener != null) {
                        baseListener.onStreamChanged(finalUid, audio_status == true ? RTCVoiceCallManager.STREAM_CHANGE_AUDIO_ON : RTCVoiceCallManager.STREAM_CHANGE_AUDIO_OFF);
                    }
                }
            });
        }
    }

    /**
     * Live-show events are only logged in a voice call.
     */
    @Override
    public void onLiveShowStarted(Set<String> liveShowSubscriptionIds) {
        LogUtil.d(TAG, SUB_TAG, "onLiveShowStarted, subscription id size = " + liveShowSubscriptionIds.size());
    }

    @Override
    public void onLiveShowEnded(String liveShowSubscriptionId) {
        LogUtil.d(TAG, SUB_TAG, "onLiveShowEnded, subscription id = " + liveShowSubscriptionId);
    }

    /**
     * Server status reports are logged at error level and not passed on.
     */
    @Override
    public void onStatusReported(String code, String scenario, String message, String event, String room_id) {
        LogUtil.e(TAG, SUB_TAG, "Receive statusReport code=" + code + " scenario=" + scenario + " message=" +
                message + " event=" + event + " callId=" + room_id);
    }

    /**
     * Forwards the recorder id on the UI thread; the parameter is effectively final, so the
     * runnable can capture it.
     */
    @Override
    public void onRecordStarted(String recorderId) {
        LogUtil.d(TAG, SUB_TAG, "onRecordStarted by " + recorderId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onRecordStarted(recorderId);
                }
            }
        });
    }

    @Override
    public void onRecordStoped(String recorderId) {
        LogUtil.d(TAG, SUB_TAG, "onRecordStoped by " + recorderId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onRecordStoped(recorderId);
                }
            }
        });
    }

    /**
     * Voice activity from the server is not used; local activity comes from
     * onWebRtcAudioRecordLevelReady.
     */
    @Override
    public void onVADEvent(Map<String, Integer> vadDetection) {
    }

    /**
     * Sends {"type":"groupChat","roomId","callId","asid","status":"accept" or
     * "accept_self","extra":{...}} to the inviter; extra is always present and holds ptMessage
     * only when one is given.
     */
    private void sendAcceptMessage(String uid, String ptMessage) {
        if (channel == null) {
            return;
        }

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // An accepted call needs no reset marker on invites it sends later.
        bInviteResetFlag = false;
        JSONObject acceptMessage = new JSONObject();
        try {
            acceptMessage.put("type", "groupChat");
            acceptMessage.put("roomId", mRoomId);
            acceptMessage.put("callId", mCallId);
            acceptMessage.put("asid", mRoomId);
            // Addressing this user's own id (another device of the same user) sends "accept_self"
            // and marks the call as a self call, so a later bye is "bye_self".
            acceptMessage.put("status", !uid.equals(mMyId) ? "accept" : "accept_self");
            if (uid.equals(mMyId)) {
                isCallSelf = true;
            }

            final JSONObject more = new JSONObject();
            if (!TextUtils.isEmpty(ptMessage)) {
                more.put("ptMessage", ptMessage);
            }
            acceptMessage.put("extra", more);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(uid, acceptMessage.toString());
            // Once the user has answered, a later "remotehandle" event is ignored.
            bAcceptRemoteHandler = false;
        }

    }

    /**
     * Same JSON shape as the accept message but with "deny" or "deny_self"; unlike accept, it
     * leaves bInviteResetFlag unchanged.
     */
    private void sendDenyMessage(String uid, String ptMessage) {
        if (channel == null) {
            return;
        }

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        JSONObject acceptMessage = new JSONObject();
        try {
            acceptMessage.put("type", "groupChat");
            acceptMessage.put("roomId", mRoomId);
            acceptMessage.put("callId", mCallId);
            acceptMessage.put("asid", mRoomId);
            acceptMessage.put("status", !uid.equals(mMyId) ? "deny" : "deny_self");
            if (uid.equals(mMyId)) {
                isCallSelf = true;
            }

            final JSONObject more = new JSONObject();
            if (!TextUtils.isEmpty(ptMessage)) {
                more.put("ptMessage", ptMessage);
            }
            acceptMessage.put("extra", more);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(uid, acceptMessage.toString());
            bAcceptRemoteHandler = false;
        }
    }

    /**
     * Sent to this user's own id, not to a peer; the status is "bye_self" after any self-addressed
     * exchange and "bye" otherwise.
     */
    private void sendByeMessage() {
        if (channel == null) {
            return;
        }
        JSONObject byeMessage = new JSONObject();
        try {
            byeMessage.put("type", "groupChat");
            byeMessage.put("roomId", mRoomId);
            byeMessage.put("callId", mCallId);
            byeMessage.put("asid", mRoomId);
            byeMessage.put("status", !isCallSelf ? "bye" : "bye_self");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(mMyId, byeMessage.toString());
            bAcceptRemoteHandler = false;
        }
    }

    /**
     * Does nothing when no one was invited; "cancel_self" is used only when the sole invitee is
     * this user.
     */
    private void sendCancelMessage(List<String> uidList, String ptMessage) {
        if (channel == null || inviteMembers.size() <= 0) {
            return;
        }

        JSONObject cancelMessage = new JSONObject();
        try {
            cancelMessage.put("type", "groupChat");
            cancelMessage.put("roomId", mRoomId);
            cancelMessage.put("callId", mCallId);
            cancelMessage.put("asid", mRoomId);
            if (inviteMembers.size() == 1 && inviteMembers.contains(mMyId)) {
                isCallSelf = true;
                cancelMessage.put("status", "cancel_self");
            } else {
                cancelMessage.put("status", "cancel");
            }

            // A null uidList cancels every recorded invitee; an empty non-null list leaves out
            // "members" entirely.
            if (uidList == null) {
                if (inviteMembers.size() > 0) {
                    cancelMessage.put("members", new JSONArray(inviteMembers));
                }
            } else {
                if (uidList.size() > 0) {
                    cancelMessage.put("members", new JSONArray(uidList));
                }
            }

            final JSONObject more = new JSONObject();
            if (!TextUtils.isEmpty(ptMessage)) {
                more.put("ptMessage", ptMessage);
            }
            cancelMessage.put("extra", more);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Like the bye message, the cancel is sent to this user's own id, with the members list
        // naming who is cancelled.
        if (channel != null) {
            channel.sendMessage(mMyId, cancelMessage.toString());
            bAcceptRemoteHandler = false;
        }
    }

    /**
     * Sends one message per uid, and each non-self message lists the full uidList as members.
     */
    private void sendInviteMessage(List<String> uidList, boolean useProxy, String deviceIdListJs) {
        for (String id : uidList) {
            sendInviteMessageSingle(id, uidList, useProxy, deviceIdListJs);
        }
    }

    private void sendInviteMessageSingle(String uid, List<String> uidList, boolean useProxy, String deviceIdListJs) {
        if (channel == null || TextUtils.isEmpty(uid)) {
            return;
        }

        // Overwritten for each uid, so after a loop over several uids it reflects the last one.
        isCallSelf = uid.equals(mMyId);
        JSONObject inviteMessage = new JSONObject();
        try {
            inviteMessage.put("type", "groupChat");
            inviteMessage.put("callId", mCallId);
            inviteMessage.put("roomId", mRoomId);
            inviteMessage.put("groupId", mGroupId);
            inviteMessage.put("creator", mCreatorId);
            inviteMessage.put("asid", mRoomId);

            // Only the first invite this manager sends carries "Reset": true, unless an accept or
            // a join has cleared the flag first.
            if (bInviteResetFlag) {
                bInviteResetFlag = false;
                inviteMessage.put("Reset", true);
            }

            // A self invite omits the members list.
            if (isCallSelf) {
                inviteMessage.put("status", "inviteMessage_self");
            } else {
                inviteMessage.put("status", "inviteMessage");
                inviteMessage.put("members", new JSONArray(uidList));
            }

            JSONObject more = new JSONObject();
            more.put("type", "audio");
            // With pass-through, the extra block also carries the room id under the reserved-room
            // key.
            if (useProxy) {
                more.put("single-talk-reserve-room-id", mRoomId);
            }
            if (!TextUtils.isEmpty(mPtMessage)) {
                more.put("ptMessage", mPtMessage);
            }

            inviteMessage.put("extra", more);
            // JSONObject.put replaces existing keys, so an extraInfo key such as "status" would
            // overwrite the standard field.
            if (extraInfo != null && !extraInfo.isEmpty()) {
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    inviteMessage.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String inviteMsg = inviteMessage.toString();
        // Recorded before sending, so a cancel includes this uid even if the send did not go
        // through.
        inviteMembers.add(uid);
        // A self invite goes through sendMessage with the device list; other users go through the
        // pass-through send.
        if (isCallSelf) {
            if (channel != null) {
                channel.sendMessage(uid, inviteMsg, deviceIdListJs, false);
            }
        } else {
            LogUtil.d(TAG, SUB_TAG, "send invite to user = " + uid);
            if (!uid.equals(mMyId) && channel != null) {
                channel.sendMessageWithPassThrough(uid, inviteMsg, useProxy, false);
            }
        }
    }

    /**
     * Sends the same {"status":"message","content":text} JSON to each uid in turn; with no channel
     * or no uids nothing is sent.
     */
    private void sendCustomMessageInternal(String text, List<String> uidList) {
        if (uidList == null || uidList.size() == 0) {
            return;
        }

        JSONObject message = new JSONObject();
        try {
            message.put("type", "groupChat");
            message.put("roomId", mRoomId);
            message.put("asid", mRoomId);
            message.put("status", "message");
            message.put("content", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (channel != null) {
            for (String uid : uidList) {
                channel.sendMessage(uid, message.toString());
            }
        }
    }

    /**
     * 加入房间逻辑
     */
    private void joinRoom(RoomEventCallback callback) {
        // Any state other than DISCONNECTED only logs a warning, and the callback passed in is
        // dropped.
        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
            mConnectStatus = ConnectStatus.CONNECTING;
            LogUtil.d(TAG, SUB_TAG, "joinRoom");
            Message message = new Message();
            message.what =  MSG_LOGIN;
            // The login is queued before the callback is stored, while the join result arrives
            // later through async callbacks.
            roomHandler.sendMessage(message);

            // Replaces any earlier callback; reconnects pass null, so onPublishSuccess does not
            // send invites again.
            mRoomEventCallback = callback;
            SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);
            if (audioManager != null) {
                // Media mode is used when VoIP mode is turned off, voice-call mode otherwise,
                // matching the communication mode set in the constructor.
                if (RTCConfig.getInstance().isDisableVoIPMode()) {
                    audioManager.setMediaMode();
                } else {
                    audioManager.setVoiceCallMode();
                }
            }
            // Only the first join stamps the connecting time and opens the data logger; rejoins
            // keep both.
            if (callConnectingTimeMs == 0) {
                callConnectingTimeMs = System.currentTimeMillis();
                openDataLogger();
            }

            if (groupPingBack != null) {
                // Reconnects may have changed mRoomId, so the ping-back is given the current one
                // on every join.
                groupPingBack.setRoomId(mRoomId);
            }
        } else {
            LogUtil.w(TAG, SUB_TAG, "joinRoom failed: wrong state " + mConnectStatus);
        }
    }

    /**
     * 关闭Logger
     */
    private void closeDataLogger() {
        // Safe to call twice; the second call finds the logger null.
        if (groupDataLogger != null) {
            groupDataLogger.closeLogFile();
            groupDataLogger = null;
        }
    }

    /**
     * 开启Logger
     */
    private void openDataLogger() {
        // The header's userId field is filled with the room id and its roomId field with this
        // user's id; if the file fails to open, the logger stays null and stats are not logged.
        LogUtil.d(TAG, SUB_TAG, "openDataLogger");
        LogHeader logHeader = new LogHeader();
        logHeader.sdkVersion = ClientTypeHelper.getClientCode();
        logHeader.userId = getCallASID();
        logHeader.roomId = mMyId;
        groupDataLogger = new VideoDataLogger(logHeader, RTCConfig.getInstance().getLogRootdir());
        if (!groupDataLogger.openLogFile()) {
            groupDataLogger = null;
        }
    }

    /**
     * 获取全局唯一的id
     */
    public String getCallASID() {
        // The room id doubles as the asid that processReceivedSipMessage compares against incoming
        // messages.
        return mRoomId;
    }

    /**
     * 加入房间前的网络情况的决策
     */
    private void networkCheckBeforeConnect() {
        // Network type 2 is treated as mobile data and prompts the user; types 1 and 3 join at
        // once; any other type does nothing.
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if (baseListener != null) {
                baseListener.onGroupCallUsingMobileData(GROUP_CALL_NETCHANGE, new UserCallback() {
                    @Override
                    public void onAccept(boolean rememberPermanent) {
                        // stop prompts and permanent flow
                        mAcceptMobileNet = true;
                        NetTypeUtils.savePermanentMobileDataInfo(context, rememberPermanent);
                        joinRoom(null);
                    }

                    @Override
                    public void onDeny() {
                        mAcceptMobileNet = false;
                        // reset permanent if changed
                        NetTypeUtils.savePermanentMobileDataInfo(context, false);
                        // Even on refusal it still joins, with a callback that leaves as soon as
                        // the join succeeds; bUserDenyUseMobile makes that short join skip audio
                        // and ignore events.
                        bUserDenyUseMobile = true;
                        // 拒绝使用流量时，加入成功后立即离开房间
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
        } else if (netType == 1 || netType == 3) {
            joinRoom(null);
        }
    }

    /**
     * The count last computed from a join, user event, or user list; 0 before any of these.
     */
    public int getRoomUserCount() {
        return mRoomUserCount;
    }

    /**
     * Lists names from the client's current users, with no role filter or de-duplication, so
     * "control_subscribe" users and repeated uids appear too.
     */
    public List<String> getRoomUsers() {
        List<String> uList = new ArrayList<>();
        if (mRoom != null) {
            for (Participant p : mRoom.getUsers()) {
                uList.add(p.getName());
            }
        }

        LogUtil.d(TAG, SUB_TAG, "getRoomUsers = " + uList);
        return uList;
    }

    /**
     * Types 0 and -1 count as no network; any other type counts as connected.
     */
    private boolean checkNetType() {
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 0 || netType == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Error 301 is posted to the listener on the UI thread.
     */
    private void reportNetworkError() {
        LogUtil.e(TAG, SUB_TAG, "Error : 301");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onError(301);
                }
            }
        });
    }

    /**
     * Allows 3 retries after the first failure: with the counter at 0, 1 and 2 a new login is
     * posted, and the fourth failure returns false, so the caller reports its error.
     */
    private boolean retryJoinRoom() {
        if (mAutoRetryEnable == false) {
            LogUtil.w(TAG, SUB_TAG, "No retry Mechanism!");
            return false;
        }

        if (mAutoRetryTimes < 3) {
            LogUtil.d(TAG, SUB_TAG, "retryJoinRoom times=" + mAutoRetryTimes);
            Message message = roomHandler.obtainMessage();
            message.what = MSG_LOGIN;
            roomHandler.sendMessage(message);
            ++mAutoRetryTimes;
            return true;
        }

        LogUtil.w(TAG, SUB_TAG, "retryJoinRoom 3 times, all failed!");
        return false;
    }

    /**
     * The first audio device error sets the latch and posts error 303; any later error returns at
     * once, even one of the other kind.
     */
    private void reportAudioDeviceError(boolean bRecord, final String errorMsg) {
        if (bReportAudioDeviceError) {
            return;
        }

        bReportAudioDeviceError = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e(TAG, SUB_TAG, "onAudioError " + (bRecord ? "Record : " : "Track : ") + errorMsg);
                if (baseListener != null) {
                    baseListener.onError(303);
                }
            }
        });
    }

    /**
     * 上传QoS日志
     */
    private void uploadQoSLog() {
        // Uploads everything under the log root, including this call's data log, which
        // closeDataLogger has just closed.
        DataLogger.uploadLogs(context, RTCConfig.getInstance().getLogRootdir(), true);
    }

    /**
     * 离开房间
     */
    private void leaveRoom(boolean msguser) {
        // A true argument marks the leave as the user's own, and the flag stays set;
        // leaveRoom(false), used for reconnects, only leaves.
        if (msguser) {
            mIsUserDisconnect = true;
        }
        Message msg = new Message();
        msg.what =  MSG_ROOM_DISCONNECTED;
        roomHandler.sendMessage(msg);

        // A user leave closes the data log, sends the final ping-back if enabled, and uploads the
        // logs; a reconnect leave keeps them open.
        if (mIsUserDisconnect) {
            closeDataLogger();

            if (RTCConfig.getInstance().isNeedPingback()) {
                groupPingBack.report();
            }
            uploadQoSLog();
        }
    }

    /**
     * Parses on the UI thread; messages without a type, or of any type other than "reconnRoom" or
     * "groupChat", are dropped.
     */
    private void processReceivedSipMessage(String from, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(message);
                    String type = json.optString("type");
                    if (TextUtils.isEmpty(type)) {
                        return;
                    }

                    // 特殊消息处理，服务器反馈重连信息
                    if (type.equals("reconnRoom")) {
                        String uid = json.optString("uid");
                        String roomID = json.optString("roomID");
                        String role = json.optString("role");

                        // The server's rejoin request applies only when its role field equals this
                        // user's id and both uid and roomID are present.
                        if (TextUtils.isEmpty(uid) ||
                                TextUtils.isEmpty(roomID) ||
                                !mMyId.equals(role)) {
                            return;
                        }

                        // A second request while one is pending is ignored; the flag clears only
                        // when onServerDisconnected rejoins.
                        if (mServerReconnectRequest) {
                            LogUtil.i(TAG, SUB_TAG, "server reconnect request already run");
                            return;
                        }

                        // 是否存在已经连接
                        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
                            LogUtil.i(TAG, SUB_TAG, "server reconnect request start : rejoin");
                            mRoomId = roomID;
                            if (channel != null) {
                                channel.setGroupChatASID(mRoomId);
                                LogUtil.d(TAG, SUB_TAG, "set group ASID: " + mRoomId);
                                generateCallId(mRoomId);
                            }
                            joinRoom(null);
                        } else {
                            // If connected, the current room is left first, and
                            // onServerDisconnected sees the flag and rejoins; the rejoin uses the
                            // current mRoomId, and roomID from this message is not applied on this
                            // path.
                            mServerReconnectRequest = true;
                            LogUtil.i(TAG, SUB_TAG, "server reconnect request start : leave->rejoin");
                            leaveRoom(false);
                        }

                        return;
                    }

                    if (!type.equals("groupChat")) {
                        return;
                    }

                    String asid = json.optString("asid");
                    String status = json.optString("status");
                    JSONObject extra = json.optJSONObject("extra");

                    LogUtil.d(TAG, SUB_TAG, "Got a group chat event(asid=" + asid + ", status=" + status + "): " + json);

                    String posAsid = getCallASID();
                    // A message is dropped only when both asids are non-empty and differ; a
                    // message with no asid passes.
                    if (!TextUtils.isEmpty(asid) && !TextUtils.isEmpty(posAsid) && !asid.equals(posAsid)) {
                        LogUtil.w(TAG, SUB_TAG, "Invalid asid, ignore this event");
                        return;
                    }

                    if (!TextUtils.isEmpty(status)) {
                        switch (status) {
                            case "cancel":
                            case "cancel_self":
                                String ptMessageCancel = "";
                                if (extra != null) {
                                    ptMessageCancel = extra.optString("ptMessage");
                                }
                                if (listener != null) {
                                    listener.onGroupCallCancel(from, ptMessageCancel);
                                }
                                break;
                            case "busy":
                            case "busy_self":
                                bAcceptRemoteHandler = false;
                                if (listener != null) {
                                    listener.onGroupCallBusy(from);
                                }
                                break;
                            case "accept":
                            case "accept_self":
                                String ptMessageAccept = "";
                                if (extra != null) {
                                    ptMessageAccept = extra.optString("ptMessage");
                                }
                                bAcceptRemoteHandler = false;
                                if (listener != null) {
                                    listener.onGroupCallAccepted(from, ptMessageAccept);
                                }
                                // 仅邀请模式下首次收到接听时，加入正式Room
                                if (mInviteOnly && !mAcceptOnce) {
                                    mAcceptOnce = true;
                                    joinRoom(null);
                                }
                                break;
                            case "deny":
                            case "deny_self":
                                String ptMessageDeny = "";
                                if (extra != null) {
                                    ptMessageDeny = extra.optString("ptMessage");
                                }
                                bAcceptRemoteHandler = false;
                                if (listener != null) {
                                    listener.onGroupCallRejected(from, ptMessageDeny);
                                }
                                break;
                            // Only "bye_self" is handled; a plain "bye" and other statuses fall
                            // through to default and are ignored.
                            case "bye_self":
                                if (listener != null) {
                                    listener.onGroupCallUserByeSelf();
                                }
                                break;
                            case "message":
                                String msg = json.optString("content");

                                if (listener != null) {
                                    listener.onCustomMessageReceived(from, msg);
                                }
                                break;
                            default:
                                break;

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void generateCallId(String baseStr) {
        // Returns without a channel or when a call id already exists; otherwise it makes
        // "<baseStr>_<current millis>", for example "room42_" followed by the time.
        if (channel == null || mCallId != null) {
            return;
        }
        mCallId = baseStr + "_" + System.currentTimeMillis();
        channel.setGroupChatCallId(mCallId);
        LogUtil.d(TAG, SUB_TAG, "set call-id: " + mCallId);
    }

    /**
     * A network loss leaves the room only when reconnects depend on network changes; a network
     * return reconnects only if a disconnect is waiting for it and the call is still DISCONNECTED.
     */
    private void processAfterNetWorkChanged(final boolean available) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, SUB_TAG, "onReceiveNetChanged available=" + available);

                if (available == false) {
                    if (mReconnectDependOnNetChange) {
                        leaveRoom(false);
                    }
                    return;
                }

                // Without a pending disconnect, a network return has nothing to recover.
                if (mWaitNetRecover == false) {
                    return;
                }

                if (mConnectStatus == ConnectStatus.DISCONNECTED) {
                    networkCheckBeforeConnect();
                }

                // Cleared even if the status was not DISCONNECTED, so one network return consumes
                // the wait.
                mWaitNetRecover = false;
            }
        });
    }

    /**
     * Picks the speaker or the earpiece and turns off auto-routing, so the choice is not replaced
     * by automatic routing.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (audioManager != null) {
            AudioDevice audioDevice = on ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
            audioManager.selectAudioDevice(audioDevice);
            audioManager.setAutoRouting(false);
        }
    }

    /**
     * Static scale shared by all capture; the constructor starts it at 100.
     */
    public void setAudioRecordVolume(int volume) {
        WebRtcAudioRecord.setAudioRecordVolumeScale(volume);
    }

    /**
     * Static scale for playback, also started at 100 by the constructor.
     */
    public void setAudioPlayerVolume(int volume) {
        WebRtcAudioTrack.setAudioTrackVolumeScale(volume);
    }

    /**
     * Builds the window once: NORMAL uses sizes 3 and 5, SENSITIVE 1 and 2, VERY_SENSITIVE 1 and
     * 1, SLOW 4 and 6, and every mode uses a level threshold of 100.
     */
    private void createAudioLevelWindows() {
        if (mAudioLevelWindow == null) {
            int mNumActiveWindowSize = 3;
            int mNumActiveWindowThreshold = 5;
            int mAudioLevelThreshold = 100;

            // 根据用户要求的经验模式进行敏感时长的设定
            switch (mAudioRecordActiveDetectMode) {
                case SENSITIVE:
                    mNumActiveWindowSize = 1;
                    mNumActiveWindowThreshold = 2;
                    break;
                case VERY_SENSITIVE:
                    mNumActiveWindowSize = 1;
                    mNumActiveWindowThreshold = 1;
                    break;
                case SLOW:
                    mNumActiveWindowSize = 4;
                    mNumActiveWindowThreshold = 6;
                    break;
            }

            mAudioLevelWindow = new ThresholdWindow(mNumActiveWindowSize, mNumActiveWindowThreshold, mAudioLevelThreshold);
        }

    }


    /**
     * Type 2 (mobile data) invites at once if mobile data was already accepted, prompts otherwise,
     * and does nothing when no listener is set; types 1 and 3 invite at once; anything else
     * reports error 301.
     */
    public void invite(final List<String> uidList, boolean createRoom, boolean usePassThrough) {
        LogUtil.d(TAG, SUB_TAG, "User start invite.");
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if (mAcceptMobileNet) {
                inviteInternal(uidList, createRoom, usePassThrough, "");
            } else if (baseListener != null) {
                baseListener.onGroupCallUsingMobileData(GROUP_CALL_INVITE, new UserCallback() {
                    @Override
                    public void onAccept(boolean rememberPermanent) {
                        // stop prompts and permanent flow
                        mAcceptMobileNet = true;
                        NetTypeUtils.savePermanentMobileDataInfo(context, rememberPermanent);
                        inviteInternal(uidList, createRoom, usePassThrough, "");
                    }

                    @Override
                    public void onDeny() {
                        mAcceptMobileNet = false;
                        // reset permanent if changed
                        NetTypeUtils.savePermanentMobileDataInfo(context, false);
                    }
                });
            }
        } else if (netType == 1 || netType == 3) {
            inviteInternal(uidList, createRoom, usePassThrough, "");
        } else {
            reportNetworkError();
        }
    }

    /**
     * Joins an existing room by sending a "join" status and logging in, under the same network
     * rules as invite.
     */
    public void join() {
        LogUtil.d(TAG, SUB_TAG, "User start join.");
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if (mAcceptMobileNet) {
                joinInternal();
            } else if (baseListener != null) {
                baseListener.onGroupCallUsingMobileData(GROUP_CALL_JOIN, new UserCallback() {
                    @Override
                    public void onAccept(boolean rememberPermanent) {
                        // stop prompts and permanent flow
                        mAcceptMobileNet = true;
                        NetTypeUtils.savePermanentMobileDataInfo(context, rememberPermanent);
                        joinInternal();
                    }

                    @Override
                    public void onDeny() {
                        mAcceptMobileNet = false;
                        // reset permanent if changed
                        NetTypeUtils.savePermanentMobileDataInfo(context, false);
                    }
                });
            }
        } else if (netType == 1 || netType == 3) {
            joinInternal();
        } else {
            reportNetworkError();
        }
    }

    /**
     * Accepts only a single-entry list holding this user's own id; pass-through is never used, and
     * the device list is formatted once before any prompt.
     */
    public void inviteSelf(List<String> uidList, boolean createRoom, List<String> deviceIdListJs) {
        LogUtil.d(TAG, SUB_TAG, "User start invite.");
        if (uidList == null || uidList.size() != 1 || uidList.get(0).equals(mMyId) == false) {
            LogUtil.d(TAG, SUB_TAG, "uidList invalid.");
            return;
        }
        final String finalString = StringUtils.formatDeviceListString(deviceIdListJs);
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if (mAcceptMobileNet) {
                inviteInternal(uidList, createRoom, false, finalString);
            } else if (baseListener != null) {
                baseListener.onGroupCallUsingMobileData(GROUP_CALL_INVITE, new UserCallback() {
                    @Override
                    public void onAccept(boolean rememberPermanent) {
                        // stop prompts and permanent flow
                        mAcceptMobileNet = true;
                        NetTypeUtils.savePermanentMobileDataInfo(context, rememberPermanent);
                        inviteInternal(uidList, createRoom, false, finalString);
                    }

                    @Override
                    public void onDeny() {
                        mAcceptMobileNet = false;
                        // reset permanent if changed
                        NetTypeUtils.savePermanentMobileDataInfo(context, false);
                    }
                });
            }
        } else if (netType == 1 || netType == 3) {
            inviteInternal(uidList, createRoom, false, finalString);
        } else {
            reportNetworkError();
        }
    }

    /**
     * Same as accept with no pass-through message.
     */
    public void accept(String from) {
        accept(from, null);
    }

    public void accept(final String from, final String ptMessage) {
        LogUtil.d(TAG, SUB_TAG, "User choose accept.");

        // 每500ms检查一次网络，有网后再接听，最多重试5次
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        if (checkNetType() == false) {
                            if (mNetRetryCount < 5) {
                                ++mNetRetryCount;
                                LogUtil.d(TAG, SUB_TAG, "User choose accept but no net, retry count = " + mNetRetryCount);
                            } else {
                                mNetRetryCount = 0;
                                timer.cancel();
                                reportNetworkError();
                                LogUtil.d(TAG, SUB_TAG, "User choose accept but no net, limit retry");
                            }
                        } else {
                            // Once a network is seen, polling stops and the accept runs on the
                            // timer thread.
                            mNetRetryCount = 0;
                            timer.cancel();
                            acceptWithNet(from, ptMessage);
                        }
                    }
                }, 0, 500);
            }
        }).start();
    }

    /**
     * Runs on the timer thread; type 2 posts the mobile-data prompt to the UI thread unless mobile
     * data was accepted before, types 1 and 3 accept at once, and any other type does nothing.
     */
    private void acceptWithNet(final String from, final String ptMessage) {
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if (mAcceptMobileNet) {
                acceptInternal(from, ptMessage);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onGroupCallUsingMobileData(GROUP_CALL_ACCEPT, new UserCallback() {
                                @Override
                                public void onAccept(boolean rememberPermanent) {
                                    // stop prompts and permanent flow
                                    mAcceptMobileNet = true;
                                    NetTypeUtils.savePermanentMobileDataInfo(context, rememberPermanent);
                                    acceptInternal(from, ptMessage);
                                }

                                @Override
                                public void onDeny() {
                                    mAcceptMobileNet = false;
                                    // reset permanent if changed
                                    NetTypeUtils.savePermanentMobileDataInfo(context, false);
                                }
                            });
                        }
                    }
                });
            }
        } else if (netType == 1 || netType == 3) {
            acceptInternal(from, ptMessage);
        }
    }

    /**
     * Sends the accept before joining, so the inviter learns of the answer even if the join later
     * fails.
     */
    private void acceptInternal(final String from, final String ptMessage) {
        sendAcceptMessage(from, ptMessage);
        joinRoom(null);
    }

    /**
     * Sets the asid and call id on the channel before sending "join" to this user's own id, so the
     * message carries the final callId.
     */
    private void joinInternal() {
        // if accept on invitation, set group ASID while invite call
        if (channel != null) {
            channel.setGroupChatASID(mRoomId);
            LogUtil.d(TAG, SUB_TAG, "set group ASID: " + mRoomId);
            generateCallId(mRoomId);
        }

        bInviteResetFlag = false;
        JSONObject acceptMessage = new JSONObject();
        try {
            acceptMessage.put("type", "groupChat");
            acceptMessage.put("roomId", mRoomId);
            acceptMessage.put("callId", mCallId);
            acceptMessage.put("asid", mRoomId);
            acceptMessage.put("status", "join");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (channel != null) {
            channel.sendMessage(mMyId, acceptMessage.toString());
        }
        joinRoom(null);
    }

    /**
     * If already connected, invites go out at once; otherwise it optionally creates a room, binds
     * the asid and call id, and then either invites at once (invite-only mode) or joins and
     * invites after the local stream is published.
     */
    private void inviteInternal(final List<String> uidList, boolean createRoom, final boolean usePassThrough, final String deviceIdListJs) {
        // if the room has already joined, just send invite message
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            sendInviteMessage(uidList, usePassThrough, deviceIdListJs);
            return;
        }

        // otherwise create a room first if requested
        if (createRoom) {
            // The room name is this user's id plus a random number from 0 to 65535, for example
            // "u1_4071".
            int randomNum = (int) (Math.random() * 65536.0);
            final String roomName = mMyId + "_" + randomNum;
            LogUtil.d(TAG, SUB_TAG, "roomName = " + roomName);

            // The room id comes back through the callback, and mRoomId is replaced by the id that
            // was created.
            RTCConferenceManager.createRoom(context, roomName, new RTCConferenceManager.UIResponseCallback<String>() {
                @Override
                public void uiCallback(Context context, String roomId) {
                    LogUtil.d(TAG, SUB_TAG, "Created roomId = " + roomId);
                    mRoomId = roomId;

                    // set group ASID for the created room
                    if (channel != null) {
                        channel.setGroupChatASID(mRoomId);
                        LogUtil.d(TAG, SUB_TAG, "set group ASID: " + mRoomId);
                        generateCallId(mRoomId);
                    }

                    // Invite-only mode sends invites without joining; the first incoming accept
                    // then joins.
                    if (mInviteOnly) {
                        sendInviteMessage(uidList, usePassThrough, deviceIdListJs);
                        return;
                    }

                    joinRoom(new RoomEventCallback() {
                        @Override
                        public void onJoinSuccess() {
                        }

                        @Override
                        public void onPublishSuccess() {
                            sendInviteMessage(uidList, usePassThrough, deviceIdListJs);
                        }

                        @Override
                        public void onSubscribeSuccess() {

                        }
                    });
                }

                // Room creation failures report error 201, and no join is attempted.
                @Override
                public void uiCallbackError(Context context, String value, String msg) {
                    LogUtil.e(TAG, SUB_TAG, "Created room failed.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e(TAG, SUB_TAG, "Error : 201");
                            if (baseListener != null) {
                                baseListener.onError(201);
                            }
                        }
                    });
                    groupPingBack.report(NetTypeUtils.GetNetType(context), callStartedTimeMs, callConnectingTimeMs,
                            mMyId, NetTypeUtils.getNetDetail(context), "201");
                }
            });
        } else {
            // if accept on invitation, set group ASID while invite call
            if (channel != null) {
                channel.setGroupChatASID(mRoomId);
                LogUtil.d(TAG, SUB_TAG, "set group ASID: " + mRoomId);
                generateCallId(mRoomId);
            }

            if (mInviteOnly) {
                sendInviteMessage(uidList, usePassThrough, deviceIdListJs);
                return;
            }

            joinRoom(new RoomEventCallback() {
                @Override
                public void onJoinSuccess() {

                }

                @Override
                public void onPublishSuccess() {
                    sendInviteMessage(uidList, usePassThrough, deviceIdListJs);
                }

                @Override
                public void onSubscribeSuccess() {

                }
            });
        }
    }

    /**
     * Same as reject with no pass-through message.
     */
    public void reject(String from) {
        reject(from, null);
    }

    /**
     * Only sends the deny message; no room action is taken, since the invitee never joined.
     */
    public void reject(String from, String ptMessage) {
        LogUtil.d(TAG, SUB_TAG, "User choose reject.");
        sendDenyMessage(from, ptMessage);
    }

    /**
     * Leaves first, which also closes and uploads the logs, then sends the bye.
     */
    public void hangup() {
        LogUtil.d(TAG, SUB_TAG, "User choose hangup.");
        leaveRoom(true);
        sendByeMessage();
    }

    public void cancel() {
        cancel(null);
    }

    /**
     * Leaves, cancels every recorded invitee, then sends the bye.
     */
    public void cancel(String ptMessage) {
        LogUtil.d(TAG, SUB_TAG, "User choose cancel.");
        leaveRoom(true);
        sendCancelMessage(null, ptMessage);
        sendByeMessage();
    }

    /**
     * As above, but only the given uids are named in the cancel; a null list falls back to every
     * invitee.
     */
    public void cancel(List<String> uidList, String ptMessage) {
        LogUtil.d(TAG, SUB_TAG, "User choose cancel.");
        leaveRoom(true);
        sendCancelMessage(uidList, ptMessage);
        sendByeMessage();
    }

    /**
     * Mutes the microphone locally and also pauses the published stream in the room, so the other
     * users stop receiving it.
     */
    public void stopAudio() {
        if (audioManager != null) {
            audioManager.setMicrophoneMute(true);
        }
        Message message = Message.obtain();
        message.what = MSG_PAUSE_LOCAL_AUDIO;
        roomHandler.sendMessage(message);
    }

    /**
     * Reverses stopAudio: it unmutes the microphone and resumes the published stream.
     */
    public void startAudio() {
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }
        Message message = Message.obtain();
        message.what = MSG_PLAY_LOCAL_AUDIO;
        roomHandler.sendMessage(message);
    }

    /**
     * No extra work is needed once listeners are registered.
     */
    @Override
    protected void onListenersRegistered() {

    }

    /**
     * Network status events carry the availability as a Boolean in args[0].
     */
    @Override
    protected Emitter.Listener getNetworkStatusListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                processAfterNetWorkChanged((Boolean) args[0]);
            }
        };
    }

    /**
     * SIP events carry (event, from, message) as strings; they are ignored when no full Listener
     * is registered, and "callfailure" turns the message into an error code.
     */
    @Override
    protected Emitter.Listener getEventListener() {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String event = (String)args[0];
                        final String from = (String)args[1];
                        final String message = (String)args[2];

                        LogUtil.d(TAG, SUB_TAG, "Got a sip event : " + event + ", from : " + from);

                        if (listener == null) {
                            return;
                        }
                        switch (event) {
                            case "remotehandle":
                                if (bAcceptRemoteHandler) {
                                    listener.onGroupCallRemoteHandle();
                                    bAcceptRemoteHandler = false;
                                } else {
                                    LogUtil.w(TAG, SUB_TAG, "Already got a remote handler/Already process the call, ignore.");
                                }
                                break;
                            case "callfailure":
                                listener.onGroupCallRequestFailure(from, CallFailureParser.parse(message));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
    }

    /**
     * Any exception, such as a failed cast of the arguments, is printed and the message is
     * dropped.
     */
    @Override
    protected Emitter.Listener getMessageListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    String from = (String)args[0];
                    String message = (String)args[1];
                    processReceivedSipMessage(from, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Per-join hook set through joinRoom; inviteInternal uses onPublishSuccess to send invites and
     * networkCheckBeforeConnect uses onJoinSuccess to leave.
     */
    private interface RoomEventCallback {
        void onJoinSuccess();
        void onPublishSuccess();
        void onSubscribeSuccess();
    }

    /**
     * Forwarded directly, without runOnUiThread, so the listener runs on whichever thread delivers
     * the captured data.
     */
    @Override
    public void onWebRtcAudioRecordDataReady(byte[] buffer, int channelCount, int bitDepth, int sampleRate, int bufferSize) {
        if (audioEventListener != null) {
            audioEventListener.onGotRecordAudioData(buffer, channelCount, bitDepth, sampleRate, bufferSize);
        }
    }

    /**
     * Feeds each level into the threshold window and notifies at most once per interval; with a
     * 1000 ms interval and levels at 0, 400 and 1000 ms after the first, notices go out for the
     * first and for the one at 1000 ms.
     */
    @Override
    public void onWebRtcAudioRecordLevelReady(int audioLevel) {
        // Lazily rebuilt if missing, although the constructor normally creates the window.
        if (mAudioLevelWindow == null) {
            createAudioLevelWindows();
        }
        // 根据音量识别声音活跃度
        final int voiceActive = mAudioLevelWindow.getActive(audioLevel);

        // 按照时间间隔进行通知
        long nowTimestamp = System.currentTimeMillis();
        // recordAudioActiveLastTimestamp starts at 0, so the first level callback always notifies.
        if ((nowTimestamp - recordAudioActiveLastTimestamp) >= mAudioRecordActiveNotifyIntervalMS) {
            recordAudioActiveLastTimestamp = nowTimestamp;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (audioEventListener != null) {
                        audioEventListener.onGotRecordAudioActive(voiceActive);
                    }
                }
            });
        }

    }

    /**
     * Public entry point for custom messages; recipients get them as a "message" status through
     * onCustomMessageReceived.
     */
    public void sendCustomMessage(String text, List<String> uidList) {
        sendCustomMessageInternal(text, uidList);
    }
}
