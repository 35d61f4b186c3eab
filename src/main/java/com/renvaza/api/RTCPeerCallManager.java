/*
 * Runs one-to-one audio and video calls. It builds the local and remote surface renderers, a
 * SIP-backed signaling client, an MQTT side channel and a WebRTC peer connection, then moves the
 * call through invite, answer, connect, reconnect and teardown as their callbacks arrive. Outgoing
 * SDP and candidates pass through onLocalMessageReady, which queues them until the peer can take
 * them and then sends them over the signal channel, sometimes copied to MQTT. Incoming offers,
 * answers and candidates arrive from SIP messages, queued messages or MQTT; each is filtered by
 * asid and an MD5 set before it reaches the signaling client. Many callbacks post to the UI thread
 * before they touch shared flags such as hasCallConnected, mConnectionState and the reconnect
 * timer. The constructor's steps must run in order, and destroy releases everything once and then
 * reports call statistics and resets the SIP status.
 */
package com.renvaza.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.projection.MediaProjection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.mqtt.DefaultSendCallback;
import com.renvaza.mqtt.MqttClient;
import com.renvaza.bean.AudioDevice;
import com.renvaza.bean.SessionIDEntity;
import com.renvaza.datalog.ClientTypeHelper;
import com.renvaza.datalog.DataLogger;
import com.renvaza.datalog.LogHeader;
import com.renvaza.datalog.PeerDataLogger;
import com.renvaza.media.MediaUtils;
import com.renvaza.pingback.PeerStatsReporter;
import com.renvaza.rtc.AppResourceIds;
import com.renvaza.status.CallFailureParser;
import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.utils.Cons;
import com.renvaza.utils.DigestUtils;
import com.renvaza.utils.SdkUtils;
import com.renvaza.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bradarex.apprtc.AudioManager2;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.SignalingClient;
import org.bradarex.apprtc.SipRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CustomizedVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.ICustomizedVideoFrameGenerator;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

public class RTCPeerCallManager extends RTCBaseManager implements
        QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener,
        DefaultSendCallback,
        SignalingClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents,
        WebRtcAudioRecord.WebRtcAudioRecordDataCallback {
    private static final String SUB_TAG = "RTCPeerCallManager";
    /**
     * Every LogUtil call pairs TAG with SUB_TAG; initializeLogger also configures the file logger
     * under the same literal name as TAG.
     */
    private static final String TAG = "VideoConf";

    /**
     * Side channel for signaling text. It subscribes to callASID/myId and publishes to
     * callASID/peerId, so both calls do nothing until callASID is known.
     */
    private MqttClient mqttClient;
    private EglBase rootEglBase;
    private QualityDegreeManager qualityDegreeManager;
    /**
     * Call identifier read from the signal channel; empty until fetchCallAsid runs. When non-empty
     * it is stamped into every outgoing message as asid, and any incoming message with a different
     * non-empty asid is dropped.
     */
    private String callASID = "";
    private boolean activityRunning;
    private boolean iceConnected;
    /**
     * callStartedTimeMs is set once in startRTCConnect. callBuildupTimeMs is the base for the
     * delay logs and is reset on ICE disconnect. callConnectingTimeMs marks the answer and is the
     * base for iceConnectedDurationTimesMs. callConnectedTimeMs marks the first ICE connect and is
     * the base for callDurationTimesMs in destroy.
     */
    private long callStartedTimeMs;
    private long callBuildupTimeMs;
    private long callConnectingTimeMs;
    private long callConnectedTimeMs;
    /**
     * Set when a network change needs the mobile-data prompt while the activity is in the
     * background; enterForeground shows the prompt and then clears the flag.
     */
    private boolean mAskUserAcceptMobileAfterResume = false;

    /**
     * hasRemoteAnswer and hasRemoteRing come from SIP answer and ringing events, and
     * hasLocalAnswer and hasLocalInvite come from answerInternal and inviteInternal. bye() picks
     * hangup, cancel or reject from them, onLocalMessageReady decides from them when to send, and
     * doPeerPingBack reports them.
     */
    private boolean hasRemoteAnswer = false;
    private boolean hasRemoteRing = false;
    private boolean hasLocalAnswer = false;
    private boolean hasLocalInvite = false;

    private PeerDataLogger peerDataLogger;
    private boolean hasRemoteStream;
    private String mReservedRoomId;//组创建后，用于标记彼此的相同的roomID
    /**
     * Session ID returned by the conference-ID mapping listener for the reserved room.
     * clearSessionId removes the mapping in destroy unless the call is being moved into a group.
     */
    private String mReservedSessionId;
    /**
     * Both flags are set on the UI thread by the renderers' first-frame callbacks; the remote one
     * must be true before switchVideoViews will swap the views.
     */
    private boolean hasLocalFirstFrameRendered;
    private boolean hasRemoteFirstFrameRendered;
    /**
     * Starts from the options and is overwritten by the session type of each successful session-ID
     * lookup.
     */
    private int roomType;

    /**
     * Values passed to Listener.onPeerStreamStateChange. In this class only VIDEO_ON and VIDEO_OFF
     * are produced, from the peer's streamState messages.
     */
    public static final int STREAM_CHANGE_VIDEO_ON = 0;
    public static final int STREAM_CHANGE_VIDEO_OFF = 1;
    public static final int STREAM_CHANGE_AUDIO_ON = 2;
    public static final int STREAM_CHANGE_AUDIO_OFF = 3;

    /**
     * Argument to Listener.onFirstFrameRendered that tells which renderer drew its first frame.
     */
    public static final int STREAM_TYPE_LOCAL_STREAM = 0;
    public static final int STREAM_TYPE_REMOTE_STREAM = 1;

    /**
     * Outgoing signaling messages held until the peer can receive them. addMessageToQueue caps the
     * list at 100 entries and drops the oldest, and sendQueuedLocalMessages replays it. Iterating
     * a copy-on-write list walks a snapshot, so a replay is not disturbed by an add made at the
     * same time.
     */
    private List<String> queuedMessages = new CopyOnWriteArrayList<>();

    /**
     * Reconnect state machine. It stays null until the first ICE connect sets CONNECTED. Error,
     * disconnect, network and reconnect-message handlers move it through FAILED, WAIT_* and
     * CLOSING, and only CLOSING makes onPeerConnectionClosed rebuild the connection.
     */
    private ConnectionState mConnectionState;
    private enum ConnectionState {
        NULL, CONNECTING, CONNECTED, FAILED, WAIT_NET_RECOVER, WAIT_RECONNECT_MSG, WAIT_ACK_MSG, CLOSING,
    }

    /**
     * Whether the user allowed mobile data. Every ICE connect resets it: true when connected off
     * wifi, false on wifi. A later move from wifi to another network therefore asks again.
     */
    private boolean mAcceptMobileNet = false;
    /**
     * Set when the connection cannot be recovered: after an unhandled connection error, or when
     * ReconnectTimer gives up.
     */
    private boolean mConnectFail = false;
    private String mReservedConferenceId;//组创建后，用于标记彼此的相同的roomID与Uid
    /**
     * Filled by createReservedRoom (creator first, then the peer) or by parsing a received
     * roomId:uid1#uid2 string; the pair is sent with every session-ID lookup.
     */
    private String mReservedUid1;
    private String mReservedUid2;
    /**
     * Network detail type and wifi name captured at each ICE connect. NetTypeChanged compares the
     * current network against them to decide whether a reconnect is needed.
     */
    private int mOrgConnectedNetType = NetTypeUtils.NET_SUB_TYPE_NONE;
    private String mOrgWifiExtraName = null;
    /**
     * Count of ICE connects. While it is zero the call has never connected, so an ICE failure ends
     * the call with error 101 instead of starting a reconnect, and network changes are ignored.
     */
    private int mConnectedTimes = 0;
    /**
     * Reports a change when the network type differs from the stored one, or when both are wifi
     * and the current wifi name differs from the stored name. If no wifi name is stored, wifi to
     * wifi never counts. Example: stored wifi "A", now wifi "B" gives true; stored mobile, now
     * mobile gives false.
     */
    private boolean NetTypeChanged(int netType,int cmpedNetType,String cmpedWifiExtraName){
        //如果网络模式改变
        if(netType != cmpedNetType){
            LogUtil.d(TAG,SUB_TAG,"net type changed");
            return true;
        }else{
            //模式相等，如果为wifi模式，比较wifi信息
            if(netType == NetTypeUtils.NET_SUB_TYPE_WIFI &&
                    cmpedWifiExtraName != null && !cmpedWifiExtraName.equals(NetTypeUtils.getWifiExtraName(context))){
                LogUtil.d(TAG,SUB_TAG,"wifi net type changed");
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the local answer and the start of connecting, shows the renderers for the call mode,
     * fetches the asid (which also subscribes on MQTT) and adds the remote candidates held back
     * before answering. The SIP answer is sent last. Because hasLocalAnswer is already true,
     * onRemoteIceCandidate adds any later candidate directly instead of queuing it.
     */
    private boolean answerInternal() {
        hasLocalAnswer = true;
        callConnectingTimeMs = System.currentTimeMillis();

        // A projection call hides the local preview and an ordinary video call shows it. A
        // screen-share call leaves the local view as it is. The remote views are shown for every
        // video call.
        if (useVideo) {
            if (projection) {
                if (localRender != null) {
                    localRender.setVisibility(View.GONE);
                }

                if (localRenderLayout != null) {
                    localRenderLayout.setVisibility(View.GONE);
                }
            } else if(!shareScreen){
                if (localRender != null) {
                    localRender.setVisibility(View.VISIBLE);
                }

                if (localRenderLayout != null) {
                    localRenderLayout.setVisibility(View.VISIBLE);
                }
            }

            if (remoteRender != null) {
                remoteRender.setVisibility(View.VISIBLE);
            }

            if (remoteRenderLayout != null) {
                remoteRenderLayout.setVisibility(View.VISIBLE);
            }
        }

        // The asid must be read before the candidates and the answer go out, so that those
        // messages and the MQTT subscription carry this call's id.
        fetchCallAsid();
        addQueuedIceCandidates();

        return this.channel.answer(useVideo);
    }

    /**
     * Gates the answer on the network type. Type 2 answers at once only if mobile data was
     * accepted; otherwise it asks the listener and answers later in onAccept. Types 1 and 3 answer
     * directly. Any other type logs, reports error 301 and returns false. While the prompt is
     * pending the method returns true, which means the request was taken, not that the answer was
     * sent.
     */
    public boolean answer() {
        netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if(mAcceptMobileNet){
                return answerInternal();
            }else{
                if (baseListener != null) {
                    baseListener.onPeerCallUsingMobileData(new UserCallback(){
                        @Override
                        public void onAccept(boolean bRemember) {
                            mAcceptMobileNet = true;
                            // bRemember is stored so the choice can persist; a denial always
                            // stores false.
                            NetTypeUtils.savePermanentMobileDataInfo(context,bRemember);
                            answerInternal();
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context,false);
                        }
                    });
                }

                // Any answer happens later inside onAccept; the caller is told true now.
                return true;
            }
        } else if ((netType == 1)
                || (netType == 3)) {
            return answerInternal();
        } else {
            LogUtil.e(TAG,SUB_TAG, "Error : "
                    + context.getString(AppResourceIds.StringIds.videotime_network_error));
            if (baseListener != null) {
                baseListener.onError(301);
            }
        }

        return false;
    }

    private boolean hungup() {
        return this.channel.hangup();
    }

    private boolean cancel() {
        return this.channel.cancel();
    }

    private boolean reject() {
        return this.channel.reject();
    }

    /**
     * Picks the SIP teardown from role and progress. The caller hangs up after a remote answer and
     * cancels before it. The callee hangs up after answering and rejects before it. Example: a
     * callee that never answered ends the call with reject().
     */
    public boolean bye() {
        boolean ret = false;
        if (initiator) {
            if (hasRemoteAnswer) {
                ret = hungup();
            } else {
                ret = cancel();
            }
        } else {
            if (hasLocalAnswer) {
                ret = hungup();
            } else {
                ret = reject();
            }
        }

        return ret;
    }

    /**
     * Marks the invite as sent and passes the projection pin code as the extra, or an empty extra
     * when there is none. A null or empty device list invites all of the peer's devices; otherwise
     * only the listed devices are invited.
     */
    private boolean inviteInternal(String jsonDevices) {
        hasLocalInvite = true;

        String extra;
        if (TextUtils.isEmpty(projectionPinCode)) {
            extra = "";
        } else {
            extra = projectionPinCode;
        }

        if (TextUtils.isEmpty(jsonDevices)) {
            LogUtil.i(TAG,SUB_TAG, "invite all devices");
            return this.channel.invite(peerId, useVideo, extra);
        }
        LogUtil.i(TAG,SUB_TAG, "invite specified devices: " + jsonDevices);
        return this.channel.invite(peerId, jsonDevices, useVideo, extra);
    }

    /**
     * Builds one groupChat invite and sends it by pass-through to the current peer and then to
     * each listed member other than the local user. roomId and asid both carry mReservedRoomId,
     * groupId carries the roomId argument and callId carries the asid argument. Audio calls add
     * extra.type=audio. Returns false for a null or empty list or when the JSON cannot be built.
     */
    @Deprecated
    public boolean inviteMore(List<String> peerIds, String roomId, String asid) {
        if (null == peerIds || peerIds.size() == 0) {
            return false;
        }

        JSONObject inviteJsonObj = new JSONObject();
        try {
            inviteJsonObj.put("type", "groupChat");
            inviteJsonObj.put("roomId", mReservedRoomId);
            inviteJsonObj.put("callId", asid);
            inviteJsonObj.put("groupId", roomId);
            inviteJsonObj.put("creator", userId);
            inviteJsonObj.put("asid", mReservedRoomId);
            inviteJsonObj.put("status", "inviteMessage");
            inviteJsonObj.put("members", new JSONArray(peerIds));
            if (!this.useVideo) {
                JSONObject extra = new JSONObject();
                extra.put("type", "audio");
                inviteJsonObj.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        String message = inviteJsonObj.toString();

        // The current peer receives the invite first, with different pass-through flags from the
        // members that follow.
        channel.sendMessageWithPassThrough(peerId, message, true, false);
        for (int i = 0; i < peerIds.size(); i++) {
            LogUtil.d(TAG,SUB_TAG, "user = " + peerIds.get(i));
            if (!userId.equals(peerIds.get(i)))
                channel.sendMessageWithPassThrough(peerIds.get(i), message, false, false);
        }
        return true;
    }

    private RTCLocalScreenCaptureParameters mRtcLocalScreenCaptureParameters;
    /**
     * True on the calling side. It decides who creates the offer and who drives reconnection.
     * resetEnv rewrites it on a media switch, so the side that sends the switch becomes the
     * offerer.
     */
    private boolean initiator;
    private String myId;
    private String peerId;
    /**
     * Raw "priority-codec" preference from the options, parsed by handlePeerVCodecPreference.
     * peerPreferredCodec keeps the codec only when the peer's priority is lower, and it is passed
     * with every setRemoteDescription.
     */
    private String peerCodecPref;
    private String peerPreferredCodec = null;
    /**
     * Forces 1280x720 and a max bitrate of 1000 in initializePeerConnectionSetting.
     */
    private boolean qijuMode;
    /**
     * Current media type. Constraints messages and switchToAudio/switchToVideo change it, and
     * answer, ICE connect, stats and the background and foreground hooks read it.
     */
    private boolean useVideo;
    /**
     * shareScreen is set by a remote screen constraint and cleared by the switch methods;
     * projection comes only from the options. Either one hides the local preview and stops local
     * capture once ICE connects.
     */
    private boolean shareScreen;
    private boolean projection;
    /**
     * canTransfer enables the reserved-room handshake and groupChat handling. transferToGroup
     * makes destroy set GROUPBUSY and keep the session ID.
     */
    private boolean canTransfer;
    private boolean transferToGroup = false;
    private String projectionPinCode;
    private RTCCallCaptureType mRtcCallCaptureType;
    private EglBase.Context eglShareContext;
    /**
     * Capture size and bitrate bounds. Zero in the options means 640x480 and 30..1000. Bitrates
     * are clamped to 30..10000 before use.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoMaxBitrate;
    private int videoMinBitrate;
    private boolean mEnableAudioStereo = false;
    private boolean mEnableAudioProcessing = true;
    private boolean mEnableAudioRecordData = false;
    /**
     * When true, the constructor shows the local preview right away instead of waiting for
     * answerInternal.
     */
    private boolean mPreviewBeforeAnswer = false;
    /**
     * Sent to the peer as a Desired-Resolution SDP extra only when both values are positive.
     */
    private int videoDesiredWidth;
    private int videoDesiredHeight;

    /**
     * Background colors come from the options' array (index 0 local, index 1 remote) or from the
     * single color; both stay 0 when neither is set.
     */
    private int localBackgroundColor = 0;
    private FrameLayout localRenderLayout;
    private int localRenderScaleType;

    private int remotegroundColor = 0;
    private FrameLayout remoteRenderLayout;
    private int remoteRenderScaleType;
    /**
     * Frame source for CUSTOM_CAPTURE; without it createCustomCapturer returns null.
     */
    private ICustomizedVideoFrameGenerator mICustomizedVideoFrameGenerator = null;

    /**
     * baseListener receives the call events. listener points to the same object when registered as
     * a Listener and adds stream, frame, transfer and audio-device events. The register methods
     * refuse to mix a plain BaseListener with a Listener.
     */
    private BaseListener baseListener;
    private Listener listener;
    private ExtraListener extraListener;
    private Emitter.Listener eventListener;
    private Emitter.Listener messageListener;
    private Emitter.Listener networkStatusListener;

    /**
     * Track IDs read in onStreamAdded and pushed to the data logger, quality manager and stats
     * reporter. openDataLogger applies them again because the logger only opens at the first ICE
     * connect.
     */
    private String localAudioTrackId;
    private String localVideoTrackId;
    private String remoteAudioTrackId;
    private String remoteVideoTrackId;

    /**
     * Built once in initializePeerConnectionSetting and reused for every connectToRoom, including
     * rebuilds after a reconnect.
     */
    private SignalingClient.SignalingConfig parternerConnectionParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private SignalingClient.SignalingParameters signalingParameters;
    private VideoCapturer videoCapturer;
    /**
     * Cancelled and cleared on ICE connect; cancelTimer cancels it but keeps the reference.
     */
    private Timer recallTimer;
    /**
     * One timer shared by all reconnect paths. Each path cancels or creates it and schedules a
     * ReconnectTimer. mReconnectTimerCount counts reconnect resends. mEnableCountTimes chooses
     * between resending each tick (caller after sending reconnect) and failing on the first tick
     * (the waiting paths).
     */
    private Timer mReconnectTimer = null;
    private int mReconnectTimerCount = 0;
    private boolean mEnableCountTimes = false;
    /**
     * Camera facing, updated on switch. Only the back camera allows torch control, and the front
     * camera drives local mirroring in updateVideoView.
     */
    private boolean mIsFrontCamera = true;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    /**
     * The received flags are replayed to a listener when it registers. bSentAudioConstrain makes a
     * later ringing event resend the audio-only constraint.
     */
    private boolean bReceivedAudioConstrain = false;
    private boolean bSentAudioConstrain = false;
    private boolean bReceivedVideoConstrain = false;
    private boolean bListenersRegistered = false;
    /**
     * MD5 digests of signaling messages already processed. The same text arriving by SIP, MQTT or
     * the queued list is handled once. It is cleared whenever the session restarts, so a
     * renegotiation can carry identical text again.
     */
    private Set<String> MD5s = new HashSet<>();
    /**
     * Remote candidates the callee received before answering; answerInternal adds them through
     * addQueuedIceCandidates.
     */
    private List<IceCandidate> remoteIceCandidates = new CopyOnWriteArrayList<>();
    private PeerConnectionClient peerConnectionClient = null;
    private AudioManager2 audioManager = null;
    private int drawTextureType = 1;
    /**
     * Makes destroy run only once.
     */
    private boolean hasDestroyResource = false;
    private boolean hasCallConnected = false;
    private boolean mOpenCameraFailure = false;
    private boolean mOpenMicFailure = false;
    /**
     * Progress flags read by analyzeICEErrorCode and the stats report. Each candidate flag turns
     * true only after three candidates have been seen.
     */
    private boolean hasProceeding = false;
    private boolean hasAnswerAck = false;
    private boolean hasCollectSdp = false;
    private boolean hasCollectCandidate = false;
    private boolean hasReceiveSdp = false;
    private boolean hasReceiveCandidate = false;
    private boolean hasConnectFailed = false;
    private boolean hasOtherCauseError = false;
    /**
     * Last value from NetTypeUtils.GetNetType; answer() and invite() refresh it before using it.
     */
    private int netType = -1;
    /**
     * -1 until the first ICE connect. That sentinel makes the first-connect setup (timing, data
     * log, stats collection) run once, even across reconnects.
     */
    private long iceConnectedDurationTimesMs = -1L;
    private long callDurationTimesMs = -1L;
    private boolean mIsViewSwitched = false;
    private int collectedCanCounts = 0;
    /**
     * Stops the callee from creating a second answer for a repeated remote description. resetEnv
     * and the reconnect paths clear it.
     */
    private boolean bCreateAnswer = false;
    private int receivedCanCounts = 0;

    private IGLVideoPreProcessHandler glVideoPreProcessHandler;
    private WoogeenSurfaceRenderer localRender;
    private WoogeenSurfaceRenderer remoteRender;
    /**
     * Signaling client. It parses received offer, answer and candidate text and sends local SDP
     * and candidates. destroy sets it to null, so handlers check it first.
     */
    private SipRTCClient appRtcClient;

    /** call state reporter. */
    private PeerStatsReporter peerPingBack;

    /**
     * Call lifecycle callbacks. Many are posted to the UI thread, but onError from
     * onPeerConnectionError and the mobile-data prompt from the network listener are not.
     */
    public interface BaseListener {
        void onPeerCallRinging();

        void onPeerCallRejected();

        void onPeerCallCanceled();

        void onPeerCallAccepted();

        void onPeerCallHangup();

        void onPeerCallConnected();

        /**
         * Codes sent by this class: 301 from answer or invite on an unsupported network type, 302
         * camera error (video calls only), 304 decoder, 305 encoder, 306 channel, message or other
         * connection errors, 101 unrecoverable ICE failure, 102 reconnect timeout.
         */
        void onError(int errCode);

        /**
         * Receives the status CallFailureParser reads from a callfailure event's extra.
         */
        void onPeerCallRequestFailure(int failureStatus);

        void onPeerCallBusy();

        void onPeerCallRemoteHandle();

        void onScreenSwitch();

        void onAudioVideoSwitch(boolean audioOnly);

        void onConnectionStatus(StatsReport[] reports);

        /**
         * Raised on every ICE disconnect, before any recovery starts.
         */
        void onPeerCallDisconnectAndRecover();

        /**
         * Receives a UserCallback. onAccept continues the pending answer, invite or reconnect, and
         * onDeny stores the refusal.
         */
        void onPeerCallUsingMobileData(UserCallback userCallback);
    }

    /**
     * Adds stream-state, group-transfer, first-frame and audio-device events; registerListener
     * stores it as both listener and baseListener.
     */
    public interface Listener extends BaseListener {
        void onPeerStreamStateChange(int type);

        void onPeerCallToGroupCall(String message, String from, String fromClient);

        void onFirstFrameRendered(int type);

        void onAudioDeviceChanged(Set<AudioDevice> availableAudioDevices,
                                  AudioDevice selectedAudioDevice);
    }

    /**
     * Optional extras registered separately; unregisterListener clears it along with the other
     * listeners.
     */
    public interface ExtraListener {
        void onRequestOrientationChanged(boolean bIsForLandscape);

        /**
         * 0 idle, 1 ringing, 2 off-hook, as sent by the three TelephoneCallListener methods.
         */
        void onTelephoneCallStateChanged(int callState);

        void onQualityUpdate(int degree);
        void onGotSessionId(String sessionId, int sessionType);
        /**
         * Raw captured audio, delivered only when enableAudioRecordData was set in the options,
         * without a UI-thread hop.
         */
        void onGotRecordAudioData(byte[] audioData, int bitsPerSample,
                                  int sampleRate, int channels, int frames);
    }

    /**
     * Copies the options, sets process-wide WebRTC audio and encoder switches, builds the
     * renderers and the signaling and MQTT clients, registers as the peer manager and starts
     * connecting. Throws if the channel is null or if initializeLogger cannot load the native
     * library.
     */
    public RTCPeerCallManager(
            final Context context,
            final RTCSignalChannel rtcConnector, final RTCPeerOptions options)
            throws Exception {
        super(context, rtcConnector);

        if (rtcConnector == null) {
            throw new IllegalArgumentException("RTCPeerCallManager must be init with RTCSignalChannel");
        }

        this.initiator = options.initiator;
        this.qijuMode = options.qijuMode;
        this.useVideo = options.useVideo;
        this.shareScreen = options.shareScreen;
        this.projection = options.projection;
        this.canTransfer = options.canTransfer;
        this.mEnableAudioStereo = options.enableAudioStereo;
        this.mEnableAudioProcessing = options.enableAudioProcessing;
        this.mEnableAudioRecordData = options.enableAudioRecordData;
        this.mPreviewBeforeAnswer = options.previewBeforeAnswer;
        this.mRtcCallCaptureType = options.rtcCallCaptureType;
        this.mICustomizedVideoFrameGenerator = options.customizedVideoFrameGenerator;
        this.mRtcLocalScreenCaptureParameters = options.rtcLocalScreenCaptureParameters;

        this.myId = options.myId;
        this.peerId = options.peerId;
        this.roomType = options.roomType;
        this.peerCodecPref = options.peerCodecPref;
        this.projectionPinCode = options.projectionPinCode;
        this.eglShareContext = options.eglShareContext;
        // Zero means unset. Example: videoWidth 0 becomes 640 and videoMaxBitrate 0 becomes 1000;
        // initializePeerConnectionSetting clamps the bitrates again later.
        this.videoWidth = options.videoWidth == 0 ? 640 : options.videoWidth;
        this.videoHeight = options.videoHeight == 0 ? 480 : options.videoHeight;
        this.videoMaxBitrate = options.videoMaxBitrate == 0 ? 1000 : options.videoMaxBitrate;
        this.videoMinBitrate = options.videoMinBitrate == 0 ? 30 : options.videoMinBitrate;
        this.videoDesiredWidth = options.videoDesiredWidth;
        this.videoDesiredHeight = options.videoDesiredHeight;
        localRenderLayout = options.localRenderLayout;
        remoteRenderLayout = options.remoteRenderLayout;
        localRenderScaleType = options.localRenderScaleType;
        remoteRenderScaleType = options.remoteRenderScaleType;

        // The array is read at index 0 and 1, so when present it needs at least two entries.
        final int[] backgroundColors = options.getBackgroundColors();
        if (backgroundColors != null) {
            //最终以数组为优先
            localBackgroundColor = backgroundColors[0];
            remotegroundColor = backgroundColors[1];
        } else if (options.backgroundColor != 0) {
            //其次才以统一设置为准
            localBackgroundColor = options.backgroundColor;
            remotegroundColor = options.backgroundColor;
        }

        // set audio volume
        WebRtcAudioTrack.setAudioTrackVolumeScale(100);
        // These setters are static, so they apply to the whole process. 100 resets any scale left
        // by setAudioPlayerVolume or setAudioRecordVolume.
        WebRtcAudioRecord.setAudioRecordVolumeScale(100);
        // set stereo output
        WebRtcAudioManager.setStereoOutput(mEnableAudioStereo);
        // set stereo input
        WebRtcAudioManager.setStereoInput(mEnableAudioStereo);
        // set communication on
        WebRtcAudioTrack.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());
        WebRtcAudioRecord.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());
        // The callback is static as well. Setting null when disabled keeps an earlier manager from
        // still receiving record data.
        if (mEnableAudioRecordData) {
            // set audio record data callback
            WebRtcAudioRecord.setRecordDataCallback(this);
        } else {
            // reset audio record core callback
            WebRtcAudioRecord.setRecordDataCallback(null);
        }
        // check audio data dump files
        if (RTCConfig.getInstance().isAudioDumpEnable()) {
            // Dumps go under the same root storage log directory that initializeLogger uses.
            String audioDumpPath = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir();
            WebRtcAudioRecord.enableRecordDump(true, audioDumpPath);
            WebRtcAudioTrack.enableTrackDump(true, audioDumpPath);
        }
        // check manual qp
        MediaCodecVideoEncoder.setUseManuallyComputeQP(RTCConfig.getInstance()
                .isManualQPEnable());
        // check auto resize in software encoder
        MediaCodecVideoEncoder
                .setCustomAutoResizeEnable(RTCConfig.getInstance()
                        .isAutoResizeEnable());

        // The pre-process entity supplies the GL handler and the texture draw type.
        if (options.rtcVideoPreProcessEntity != null) {
            glVideoPreProcessHandler = options.rtcVideoPreProcessEntity.getGlVideoPreProcessHandler();
            drawTextureType = options.rtcVideoPreProcessEntity.getDrawTextureType();
        }

        // Renderers are created here but initialized with an EGL context only in
        // initializeRenders.
        localRender = new WoogeenSurfaceRenderer(this.context);
        localRender.setId(AppResourceIds.SurfaceRenderIds.local_surface_render);
        localRender.setRenderScaleType(localRenderScaleType);

        remoteRender = new WoogeenSurfaceRenderer(this.context);
        remoteRender.setId(AppResourceIds.SurfaceRenderIds.remote_surface_render);
        remoteRender.setRenderScaleType(remoteRenderScaleType);

        // The signaling client reports its events to this object; needSplitSdp is passed through
        // from the options.
        appRtcClient = new SipRTCClient(this.context, this, new LooperExecutor(),
                options.needSplitSdp);
        initializeMqttClient();

        // The callee reads the asid now so that fetchQueuedSipMessage below can filter by it. The
        // caller reads it later from proceeding, ringing or answer events.
        if (!initiator) {
            fetchCallAsid();
        }

        // Replays signaling that reached the channel before this manager existed (callee only);
        // appRtcClient must already exist here.
        fetchQueuedSipMessage();

        peerPingBack = new PeerStatsReporter(this.context, initiator, useVideo);
        qualityDegreeManager = new QualityDegreeManager();
        qualityDegreeManager.setListener(this);

        // SIP status stays BUSY until destroy sets IDLE or GROUPBUSY.
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.BUSY);
        rtcConnector.registerTelephoneCallListener(this);

        // apply hardware capabilities for configuration.
        MediaUtils.applyHardwareCapabilities(this.context);

        //handle peer custom video codec preference.
        handlePeerVCodecPreference(peerCodecPref);
        // initializeLogger throws if the native library fails to load, which aborts construction
        // before the renderers and the peer connection are set up. initializePeerConnectionSetting
        // builds the parameters that startRTCConnect hands to connectToRoom, so it must run first.
        initializeLogger();
        initializeRenders();
        initializePeerConnectionSetting();
        RTCManagerContainer.getInstance().setPeerManager(this);

        startRTCConnect();
        // Overrides the INVISIBLE state that initializeRenders gives the callee's local view.
        if(mPreviewBeforeAnswer){
            showPreviewBeforeAnswer();
        }
    }

    /**
     * The client ID comes from the device ID and the credentials from RTCConfig's uid and token; a
     * broker URI is set only in debug configuration.
     */
    private void initializeMqttClient() {
        String clientId = "Android_mqtt_" + SdkUtils.getDeviceId(context);
        mqttClient = new MqttClient(context,
                RTCConfig.getInstance().isDebug() ? "tcp://203.0.113.10:1883" : "", clientId,
                RTCConfig.getInstance().getUid(), RTCConfig.getInstance().getToken());
        mqttClient.setListener(this);
    }

    /**
     * Both buildup timestamps start here. connectToRoom leads to onConnectedToRoom, which creates
     * the peer connection. The audio manager starts with speaker output and auto routing off. Its
     * device-change events reach the Listener on the UI thread.
     */
    private void startRTCConnect() {
        callStartedTimeMs = System.currentTimeMillis();
        callBuildupTimeMs = System.currentTimeMillis();

        // The role flag given here decides whether the later onConnectedToRoomInternal creates an
        // offer or flushes pending remote messages.
        appRtcClient.connectToRoom(parternerConnectionParameters, initiator);

        // Create and audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        audioManager = AudioManager2.create(context.getApplicationContext(),false,
                // This method will be called each time the audio state
                // (number and
                // type of devices) has been changed.
                new AudioManager2.AudioManagerEvents() {
                    @Override
                    public void onAudioDeviceChanged(
                            final Set<AudioDevice> availableAudioDevices,
                            final AudioDevice selectedAudioDevice) {
                        RTCPeerCallManager.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onAudioDeviceChanged(
                                            availableAudioDevices,
                                            selectedAudioDevice);
                                }
                            }
                        });
                    }
                });
        LogUtil.d(TAG,SUB_TAG, "Initializing the audio manager...");
        audioManager.start();
        setSpeakerphoneOn(true, false);
    }

    /**
     * Receiving side of the reserved-room handshake. It parses roomId:uid1#uid2 into the reserved
     * fields and asks the mapping listener for a session ID. The result updates mReservedSessionId
     * and roomType and is forwarded by onGotSessionId. A malformed id leaves the earlier fields in
     * place, and the lookup still runs with them.
     */
    private void receiveReservedRoom(String roomId) {
        praseConferenceID(roomId);
        if (RTCConfig.getInstance().getConfIdMappingListener() != null) {
            RTCConfig.getInstance().getConfIdMappingListener()
                    .onRoomIdTransfUniqueId(
                            mReservedRoomId,
                            mReservedUid1,
                            mReservedUid2,
                            !useVideo,
                            "0",
                            new RTCActionCallback<SessionIDEntity>() {

                                @Override
                                public void onFailure(String errorCode) {
                                    LogUtil.e(TAG,SUB_TAG, "Get session ID failed: " + errorCode);
                                }

                                @Override
                                public void onSuccess(SessionIDEntity t) {
                                    mReservedSessionId = t.getSessionId();
                                    roomType = t.getSessionType();
                                    LogUtil.d(TAG,SUB_TAG, "Receive reserved sessionID = "
                                            + mReservedSessionId + " sessionType = "
                                            + roomType);

                                    if (extraListener != null) {
                                        extraListener.onGotSessionId(mReservedSessionId, roomType);
                                    }
                                }

                            });
        }
    }

    /**
     * Run on the caller after the peer answers when transfer is allowed. It creates a conference
     * room named after the user and a random number, records the room and both uids, optionally
     * maps them to a session ID, and sends the room id to the peer. A failed room creation is only
     * logged.
     */
    private void createReservedRoom() {
        int randomNum = (int)(Math.random() * 65536);//生成一个从0到65535之间的随机数
        String roomName = userId + "_" + randomNum;
        LogUtil.d(TAG,SUB_TAG, "Reserved roomName = " + roomName);

        RTCConferenceManager.createRoom(context,roomName,
                new RTCConferenceManager.UIResponseCallback<String>() {

                    @Override
                    public void uiCallback(Context targetCls, String identifier) {
                        LogUtil.d(TAG,SUB_TAG, "Created reserved roomId = " + identifier);
                        mReservedRoomId = identifier;
                        mReservedUid1 = myId;
                        mReservedUid2 = peerId;

                        // With a mapping listener, the reservedRoom message is sent only inside
                        // onSuccess, after the session ID is known; without one it is sent at
                        // once.
                        if (RTCConfig.getInstance().getConfIdMappingListener() != null) {
                            RTCConfig.getInstance().getConfIdMappingListener()
                                    .onRoomIdTransfUniqueId(mReservedRoomId, mReservedUid1, mReservedUid2, !useVideo, "0", new RTCActionCallback<SessionIDEntity>() {
                                        @Override
                                        public void onFailure(String errorCode) {
                                            LogUtil.e(TAG,SUB_TAG, "Get session ID failed: " + errorCode);
                                        }

                                        @Override
                                        public void onSuccess(SessionIDEntity t) {
                                            mReservedSessionId = t.getSessionId();
                                            roomType = t.getSessionType();
                                            LogUtil.d(TAG,SUB_TAG, "Created reserved sessionID = " + mReservedSessionId + " sessionType = " + roomType);

                                            if (extraListener != null) {
                                                extraListener.onGotSessionId(mReservedSessionId, roomType);
                                            }
                                            createAndSendConferenceID(mReservedRoomId, mReservedUid1, mReservedUid2);
                                        }
                                    });
                        } else {
                            createAndSendConferenceID(mReservedRoomId,
                                    mReservedUid1, mReservedUid2);
                        }
                    }

                    @Override
                    public void uiCallbackError(Context targetCls,
                                                String identifier, String errorCode) {
                        LogUtil.e(TAG,SUB_TAG, "Created reserved room failed.");
                    }
                });
    }

    /**
     * Encodes the room as roomNo:uid1#uid2. Example: room 42 with uids a and b gives "42:a#b". It
     * is sent as a reservedRoom message over the signal channel only, not MQTT.
     */
    private void createAndSendConferenceID(String roomNo, String uid1, String uid2){
        try {
            mReservedConferenceId = roomNo + ":" + uid1 + "#" + uid2;
            JSONObject message = new JSONObject();
            message.put("type", "reservedRoom");
            message.put("roomId", mReservedConferenceId);
            LogUtil.d(TAG,SUB_TAG, "Created reserved ConferenceId = " + mReservedConferenceId);
            sendLocalMessage(peerId, message.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(TAG,SUB_TAG, "Created and send conference ID failed.");
        }
    }

    /**
     * Reverse of createAndSendConferenceID. It splits on ':' and then '#', and each split must
     * give exactly two parts or the fields stay unchanged. Example: "42:a#b" gives room 42, uid1
     * a, uid2 b; "42:a" fails the second check.
     */
    private void praseConferenceID(String conferenceId){
        String strArray[] = conferenceId.split(":");
        if (strArray.length != 2) {
            return;
        }
        String uids[] = strArray[1].split("#");
        if (uids.length != 2) {
            return;
        }

        mReservedRoomId = strArray[0];
        mReservedUid1 = uids[0];
        mReservedUid2 = uids[1];

        LogUtil.d(TAG,SUB_TAG, "Receive reserved roomId = " + mReservedRoomId);
    }

    /**
     * Subscribes to callASID/myId, the topic the peer publishes to. It is skipped with no asid,
     * and also when the client already reports being connected.
     */
    private void subscribeMqttMessage() {
        if (mqttClient != null && !TextUtils.isEmpty(callASID) && !mqttClient.isConnected()) {
            String topic = callASID + "/" + myId;
            mqttClient.subscribe(topic);
        }
    }

    /**
     * Publishes to callASID/peerId, the topic the peer subscribes to; with no asid nothing is
     * sent.
     */
    private void publishMqttMessage(String message) {
        if (mqttClient != null && !TextUtils.isEmpty(callASID)) {
            String topic = callASID + "/" + peerId;
            mqttClient.publish(topic, message);
        }
    }

    /**
     * call asid for mqtt subscribe.
     */
    public String getCallASID() {
        return callASID;
    }

    public String getReservedRoomId() {
        return mReservedRoomId;
    }

    public String getReservedSessionId() {
        return mReservedSessionId;
    }

    /**
     * Called from answerInternal, the constructor and several SIP events. Each call reads the
     * channel's asid again and retries the subscription.
     */
    private void fetchCallAsid() {
        callASID = this.channel.getCallASID();
        subscribeMqttMessage();
    }

    /**
     * 描述：重新构建带asid的message.
     */
    private String rebuildMessage(String lastMsg, String asid) {
        // Adds or overwrites the asid field. Text that is not JSON is returned unchanged, and the
        // exception is only printed.
        String result = lastMsg;
        try {
            JSONObject messageDes = new JSONObject(lastMsg);
            messageDes.put("asid", asid);
            result = messageDes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs when a listener registers, to deliver what happened before. A received audio or video
     * constraint becomes onAudioVideoSwitch(audioOnly). For the callee, queued cancel events and
     * remotehandle events are delivered too; remotehandle counts only when its asid matches this
     * call. Without a listener nothing happens.
     */
    private void fetchQueuedSipEvent() {
        if (baseListener != null) {
            if (bReceivedAudioConstrain || bReceivedVideoConstrain) {
                baseListener.onAudioVideoSwitch(!bReceivedVideoConstrain);
            }
            if (!initiator) {
                for (RTCSignalChannel.SipEventEntity e : channel.getQueuedSipEvents(peerId)) {
                    LogUtil.d(TAG,SUB_TAG, "Got a queued sip event : "
                            + e.getEvent() + ", from : " + e.getPeerId());
                    String event = e.getEvent();
                    switch (event) {
                        case "cancel":
                            baseListener.onPeerCallCanceled();
                            break;
                        case "remotehandle":
                            if (TextUtils.equals(e.getAsid(), callASID)) {
                                baseListener.onPeerCallRemoteHandle();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Callee only. Each queued message is parsed. A non-empty asid that differs from callASID
     * skips the message. Offers and candidates pass the MD5 check before going to the signaling
     * client. A constraints message sets useVideo (default true) and the matching received flag
     * for fetchQueuedSipEvent. Malformed JSON is printed and skipped.
     */
    private void fetchQueuedSipMessage() {
        if ((!initiator) && (channel != null)) {
            List<String> queMsgs = channel.getQueuedSipMessages(peerId);
            for (String msg : queMsgs) {
                try {
                    JSONObject messageJson = new JSONObject(msg);

                    String type = messageJson.optString("type");
                    String asid = messageJson.optString("asid");
                    // An empty asid is accepted, so messages sent before the asid was known still
                    // pass.
                    if(!TextUtils.isEmpty(asid) && !asid.equals(callASID)){
                        LogUtil.w(TAG,SUB_TAG,"receive queued sip msg with wrong asid.");
                        continue;
                    }
                    switch (type) {
                        case "offer":
                            if (validMD5(msg) && appRtcClient != null) {
                                appRtcClient.receiveOffer(msg);
                            }
                            break;
                        case "candidate":
                            if (validMD5(msg) && appRtcClient != null) {
                                appRtcClient.receiveCandidate(msg);
                            }
                            break;
                        // Unlike the live handler, this path ignores the screen flag and tells no
                        // listener; fetchQueuedSipEvent reports the switch later.
                        case "constraints":
                            JSONObject jsonObject = messageJson
                                    .optJSONObject("constraints");
                            useVideo = jsonObject.optBoolean("video", true);
                            if (useVideo) {
                                bReceivedVideoConstrain = true;
                            } else {
                                bReceivedAudioConstrain = true;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 根据呼叫各阶段的状态分析ICE错误码 */
    private String analyzeICEErrorCode() {
        // Returns "000" once connected. Otherwise it returns the first stage missing in the role's
        // order. Caller: collect SDP 104, receive SDP 102, collect candidates 105, receive
        // candidates 103. The callee checks each receive before the matching collect. If all
        // stages passed: 101 for a connect failure, 106 for another error, else 107. Example: a
        // callee that got the offer but never produced its answer gives 104.
        String ret = "107";
        if (hasCallConnected) {
            ret = "000";
        } else {
            // do/while(false) lets each check leave with break at the first match.
            do {
                if (initiator) {
                    if (!hasCollectSdp) {
                        ret = "104";
                        break;
                    }
                    if (!hasReceiveSdp) {
                        ret = "102";
                        break;
                    }
                    if (!hasCollectCandidate) {
                        ret = "105";
                        break;
                    }
                    if (!hasReceiveCandidate) {
                        ret = "103";
                        break;
                    }
                } else {
                    if (!hasReceiveSdp) {
                        ret = "102";
                        break;
                    }
                    if (!hasCollectSdp) {
                        ret = "104";
                        break;
                    }
                    if (!hasReceiveCandidate) {
                        ret = "103";
                        break;
                    }
                    if (!hasCollectCandidate) {
                        ret = "105";
                        break;
                    }
                }

                if (hasConnectFailed) {
                    ret = "101";
                    break;
                }
                if (hasOtherCauseError) {
                    ret = "106";
                    break;
                }
                ret = "107";
            } while (false);
        }
        return ret;
    }

    /**
     * Returns true and records the digest the first time a message text is seen, and false for
     * repeats, so an offer received by SIP and MQTT is handled once. Any change in the text, such
     * as a different asid, counts as a new message.
     */
    private boolean validMD5(String message) {
        if (MD5s.contains(DigestUtils.encodeMD5(message))) {
            LogUtil.d(TAG,SUB_TAG, "message md5 false");
            return false;
        }
        LogUtil.d(TAG,SUB_TAG, "message md5 true");
        MD5s.add(DigestUtils.encodeMD5(message));
        return true;
    }

    /**
     * Sets useVideo and sends a constraints message over the signal channel. bSentAudioConstrain
     * records an audio-only switch even when the channel is null, so a later ringing event sends
     * it again.
     */
    private void sendAudioContraints(boolean video) {
        if (channel != null) {
            useVideo = video;
            String message = getAudioOnlyMessage(video);
            sendLocalMessage(peerId, message,false);
        }

        bSentAudioConstrain = !video;
    }

    /**
     * The peer's streamState handler turns this into onPeerStreamStateChange.
     */
    private void sendCameraStateChanges(boolean enable) {
        if (channel != null) {
            String message = getCameraStateChangeMessage(enable);
            sendLocalMessage(peerId, message,false);
        }
    }

    /**
     * Prepares a renegotiation. It sets the role (true for the side that will send the new offer),
     * allows a new answer, forgets digests and queued messages, resets the signaling session and
     * the peer connection's role, and blanks both renderers.
     */
    private void resetEnv(boolean initiator) {
        this.initiator = initiator;
        bCreateAnswer = false;
        MD5s.clear();
        clearQueuedMessages();
        if (appRtcClient != null) {
            appRtcClient.resetSession(initiator);
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.setInitiator(initiator);
        }
        if (remoteRender != null) {
            remoteRender.cleanFrame();
        }
        if (localRender != null) {
            localRender.cleanFrame();
        }
    }

    /**
     * Receiving side of a remote screen-share switch: it becomes the answerer, disables local
     * video and waits for the sharer's offer.
     */
    private void switchToScreen() {
        resetEnv(false);
        peerConnectionClient.setVideoEnabled(false, true);
        shareScreen = true;
    }

    /**
     * After connect, the emitting side sends constraints, becomes the offerer and creates a new
     * offer with video off, while the other side becomes the answerer and turns video off. Before
     * connect it only sends constraints if asked, and stops local capture. Both paths end audio
     * only with screen sharing off.
     */
    public void switchToAudio(boolean emitMsg) {
        LogUtil.d(TAG,SUB_TAG, "switchToAudio" + " switchSide= "
                + emitMsg);
        if (hasCallConnected) {
            if (emitMsg) {
                sendAudioContraints(false);
                resetEnv(true);
                peerConnectionClient.setVideoEnabled(false, true);
                peerConnectionClient.createOffer();
            } else {
                resetEnv(false);
                peerConnectionClient.setVideoEnabled(false, true);
            }
        } else {
            if (emitMsg) {
                sendAudioContraints(false);
            }
            // 停止本地视频采集
            if (peerConnectionClient != null) {
                peerConnectionClient.stopVideoCapture();
            }
        }
        shareScreen = false;
        useVideo = false;
    }


    /**
     * Same flow as switchToAudio with video enabled. Before connect it starts local capture
     * instead of stopping it.
     */
    public void switchToVideo(boolean emitMsg) {
        LogUtil.d(TAG,SUB_TAG, "switchToVideo" + " switchSide="
                + emitMsg);
        if (hasCallConnected) {
            if (emitMsg) {
                sendAudioContraints(true);
                resetEnv(true);
                peerConnectionClient.setVideoEnabled(true, true);
                peerConnectionClient.createOffer();
            } else {
                resetEnv(false);
                peerConnectionClient.setVideoEnabled(true, true);
            }
        } else {
            if (emitMsg) {
                sendAudioContraints(true);
            }
            // 开始本地视频采集
            if (peerConnectionClient != null) {
                peerConnectionClient.startVideoCapture();
            }
        }
        shareScreen = false;
        useVideo = true;
    }

    /**
     * Loads the flags, timings, network details and analyzeICEErrorCode into the reporter, and
     * sends them only when pingback is enabled. destroy calls it after the data log has closed.
     */
    private void doPeerPingBack() {
        peerPingBack.setCallState(hasLocalInvite,
                hasLocalAnswer, hasRemoteAnswer, hasProceeding, hasAnswerAck,
                hasCallConnected, NetTypeUtils.GetNetType(context),
                iceConnectedDurationTimesMs, callStartedTimeMs,
                callConnectedTimeMs,
                myId,
                NetTypeUtils.getNetDetail(context), analyzeICEErrorCode());
        if (RTCConfig.getInstance().isNeedPingback()) {
            peerPingBack.reportAll();
        }
    }

    /**
     * Uploads everything under the configured log root; called once from destroy.
     */
    private void uploadQoSLog() {
        DataLogger.uploadLogs(context,RTCConfig.getInstance().getLogRootdir(),true);
    }

    /**
     * Forwarded on the calling thread with no UI-thread hop, unlike quality updates.
     */
    @Override
    public void onWebRtcAudioRecordDataReady(final byte[] audioData, final int bitsPerSample,
                                             final int sampleRate, final int channels, final int frames) {
        if (extraListener != null) {
            extraListener.onGotRecordAudioData(audioData, bitsPerSample, sampleRate, channels, frames);
        }
    }

    /**
     * Quality degrees computed from stats reach the ExtraListener on the UI thread.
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
     * Moves the remote renderer into a new container. The old container is emptied, the renderer
     * is added full size, and the mirror and visibility rules are applied again. A null argument
     * changes nothing.
     */
    public void resetRemoteRenderContainer(FrameLayout remoteRenderLayout) {
        if(null == remoteRenderLayout){
            return;
        }
        if(this.remoteRenderLayout != null){
            this.remoteRenderLayout.removeAllViews();
            this.remoteRenderLayout = null;
        }
        this.remoteRenderLayout = remoteRenderLayout;
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        remoteRender.setLayoutParams(para);
        this.remoteRenderLayout.addView(remoteRender);

        updateVideoView();
    }

    /**
     * Same steps as resetRemoteRenderContainer, for the local renderer.
     */
    public void resetLocalRenderContainer(FrameLayout localRenderLayout) {
        if(null == localRenderLayout){
            return;
        }
        if(this.localRenderLayout != null){
            this.localRenderLayout.removeAllViews();
            this.localRenderLayout = null;
        }
        this.localRenderLayout = localRenderLayout;
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        localRender.setLayoutParams(para);
        this.localRenderLayout.addView(localRender);

        updateVideoView();
    }

    public void setAcceptMobileNet(boolean mAcceptMobileNet) {
        this.mAcceptMobileNet = mAcceptMobileNet;
    }

    /**
     * A static WebRTC scale for all playback; the next constructor resets it to 100.
     */
    public void setAudioPlayerVolume(int audioPlayerVolumeScale) {
        WebRtcAudioTrack.setAudioTrackVolumeScale(audioPlayerVolumeScale);
    }

    public void setAudioRecordVolume(int audioRecordVolumeScale) {
        WebRtcAudioRecord.setAudioRecordVolumeScale(audioRecordVolumeScale);
    }

    /**
     * Swaps which renderer shows which stream, but only after connect and after the remote first
     * frame, then applies mirroring again. Shares its lock with updateVideoView and flash control.
     */
    public synchronized void switchVideoViews() {
        if (hasCallConnected
            && hasRemoteFirstFrameRendered
            && peerConnectionClient != null) {
            this.peerConnectionClient.swapVideoViews();
            updateVideoView();
        }
    }

    /**
     * 本地流摄像头开关
     *
     * @param pauseVideo
     */
    public void closeMyCamera(boolean pauseVideo) {
        // The peer is always told the camera is off. Capture stops only when pauseVideo is true,
        // so false signals the state while capture keeps running.
        LogUtil.d(TAG,SUB_TAG, "close my camera");
        if (peerConnectionClient != null && pauseVideo) {
            peerConnectionClient.stopVideoCapture();
        }

        sendCameraStateChanges(false);
    }

    /**
     * Restarts capture if a peer connection exists and tells the peer the camera is on.
     */
    public void openMyCamera() {
        LogUtil.d(TAG,SUB_TAG, "open my camera");
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoCapture();
        }

        sendCameraStateChanges(true);
    }

    public void flashLightOn() {
        flashLightControlInternal(true);
    }

    public void flashLightOff() {
        flashLightControlInternal(false);
    }

    /**
     * Torch control works only with the back camera through a Camera1 capturer. It reads that
     * capturer's Camera.Parameters, sets torch or off mode and writes them back. A front camera,
     * another capturer type or missing parameters are logged and return. The front-camera message
     * is logged whether the request was on or off.
     */
    private synchronized void flashLightControlInternal(boolean on) {
        if (mIsFrontCamera) {
            LogUtil.w(TAG,SUB_TAG, "Failed to turn off flash light: front camera");
            return;
        }
        if (videoCapturer != null && videoCapturer instanceof Camera1Capturer) {
            Camera.Parameters cameraParameters = ((Camera1Capturer) videoCapturer).getCameraParameters();
            if (cameraParameters == null) {
                LogUtil.e(TAG,SUB_TAG, "Failed to control flash light. Camera.Parameters is null");
                return;
            }
            LogUtil.d(TAG,SUB_TAG, "Flash light " + (on ? "" : "off"));
            cameraParameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            ((Camera1Capturer) videoCapturer).setCameraParameters(cameraParameters);
        } else {
            LogUtil.e(TAG,SUB_TAG, "Failed to turn off flash light, camera destroy.");
        }
    }

    public boolean invite() {
        return this.invite(null);
    }

    /**
     * Same network gate as answer(): type 2 needs mobile-data consent, types 1 and 3 invite at
     * once, other types raise error 301. Returns false when there is no peer ID. An empty
     * formatted device list is passed as null, which invites all devices.
     */
    public boolean invite(List<String> peerIds) {
        if (TextUtils.isEmpty(peerId)) {
            return false;
        }

        final String jsonDevices = StringUtils.formatDeviceListString(peerIds);
        netType = NetTypeUtils.GetNetType(context);
        if (netType == 2) {
            if(mAcceptMobileNet){
                return inviteInternal(TextUtils.isEmpty(jsonDevices) ? null : jsonDevices);
            }
            else{
                if (baseListener != null) {
                    baseListener.onPeerCallUsingMobileData(new UserCallback(){
                        @Override
                        public void onAccept(boolean bRemember) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context,bRemember);
                            inviteInternal(TextUtils.isEmpty(jsonDevices) ? null : jsonDevices);
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context,false);
                        }
                    });
                }

                return true;
            }
        } else if ((netType == 1)
                || (netType == 3)) {
            return inviteInternal(TextUtils.isEmpty(jsonDevices) ? null : jsonDevices);
        } else {
            LogUtil.e(TAG,SUB_TAG, "Error : "
                    + context.getString(AppResourceIds.StringIds.videotime_network_error));
            if (baseListener != null) {
                baseListener.onError(301);
            }
        }

        return false;
    }

    /**
     * Returns GONE once destroy has released the renderer.
     */
    public int getLocalRenderVisibility() {
        if (localRender != null) {
            return localRender.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Applies to the renderer and its container together; either may be null after destroy.
     */
    public void setLocalRenderVisibility(int visibility) {
        if (localRender != null) {
            localRender.setVisibility(visibility);
        }

        if (localRenderLayout != null) {
            localRenderLayout.setVisibility(visibility);
        }
    }

    public int getRemoteRenderVisibility() {
        if (remoteRender != null) {
            return remoteRender.getVisibility();
        }
        return View.GONE;
    }

    public void setRemoteRenderVisibility(int visibility) {
        if (remoteRender != null) {
            remoteRender.setVisibility(visibility);
        }

        if (remoteRenderLayout != null) {
            remoteRenderLayout.setVisibility(visibility);
        }
    }

    /**
     * Refuses registration while a Listener is set, then delivers the constraints and SIP events
     * that arrived earlier.
     */
    public void registerBaseListener(BaseListener eventListener) {
        if (listener != null) {
            throw new IllegalStateException(
                    "BaseListener and Listener could only choose one.");
        }
        this.baseListener = eventListener;
        fetchQueuedSipEvent();
    }

    /**
     * Allowed when no base listener is set or when it is itself a Listener. Both fields are set,
     * so BaseListener and Listener events go to the same object, and earlier events are then
     * replayed.
     */
    public void registerListener(Listener eventListener) {
        if ((baseListener != null) && !(baseListener instanceof Listener)) {
            throw new IllegalStateException(
                    "BaseListener and Listener could only choose one.");
        }
        this.baseListener = eventListener;
        this.listener = eventListener;
        fetchQueuedSipEvent();
    }

    /**
     * Drops all listeners and the pre-process handler; from then on the null checks skip every
     * event.
     */
    public void unregisterListener() {
        this.baseListener = null;
        this.listener = null;
        this.extraListener = null;
        this.glVideoPreProcessHandler = null;
    }

    public void registerExtraListener(ExtraListener extraListener) {
        this.extraListener = extraListener;
    }

    public void switchCamera() {
        switchCamera(null);
    }

    /**
     * On success it updates the facing flag and the peer connection's camera flag, then applies
     * mirroring again on the UI thread. cb may be null; it hears the result before any of that.
     * Without a peer connection neither callback runs.
     */
    public void switchCamera(final RTCActionCallback<Boolean> cb) {
        if (peerConnectionClient != null) {
            this.peerConnectionClient
                    .switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean frontCamera) {
                            LogUtil.d(TAG,SUB_TAG, "switchCamera: " + frontCamera);
                            if (cb != null) {
                                cb.onSuccess(frontCamera);
                            }

                            mIsFrontCamera = frontCamera;
                            if (peerConnectionClient != null) {
                                peerConnectionClient.setFrontCamera(mIsFrontCamera);
                            }

                            RTCPeerCallManager.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVideoView();
                                }
                            });
                        }

                        @Override
                        public void onCameraSwitchError(String str) {
                            LogUtil.d(TAG,SUB_TAG, "Fail to switchCamera : " + str);

                            if (cb != null) {
                                cb.onFailure(str);
                            }
                        }
                    });
        }
    }

    public void startVideo() {
        if (peerConnectionClient != null) {
            this.peerConnectionClient.startVideoCapture();
        }
    }

    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(context);
    }

    /**
     * Prefers the first front camera that opens, then the first other camera; returns null when
     * none can be created. Two passes keep front cameras first, whatever order the enumerator
     * lists them in.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // It tries to create a front facing capturer first, if failed, use
        // enumerator to create other type of video capturer.
        LogUtil.d(TAG,SUB_TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                LogUtil.d(TAG,SUB_TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(
                        deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        LogUtil.d(TAG,SUB_TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                LogUtil.d(TAG,SUB_TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(
                        deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Builds a ScreenCapturerAndroid from the stored permission data only when the capture type is
     * -1. Any other type, or missing parameters, is logged and returns null. If screen capture is
     * revoked later, that is only logged.
     */
    @TargetApi(21)
    private VideoCapturer createScreenCapturer() {
        String errorMsg;
        if (mRtcLocalScreenCaptureParameters == null) {
            errorMsg = "Failed to create screen capturer: parameters is null.";
        } else {
            if (mRtcLocalScreenCaptureParameters.getCaptureType() == -1) {
                return new ScreenCapturerAndroid(
                        mRtcLocalScreenCaptureParameters.getPermissionData(),
                        new MediaProjection.Callback() {
                            @Override
                            public void onStop() {
                                LogUtil.e(TAG,SUB_TAG, "User revoked permission to capture the screen.");
                            }
                        });
            }
            errorMsg = "Failed to create screen capturer: permission is not allowed.";
        }
        LogUtil.e(TAG,SUB_TAG, errorMsg);
        return null;
    }

    /**
     * Wraps the generator from the options; null when none was given.
     */
    private VideoCapturer createCustomCapturer() {
        if (mICustomizedVideoFrameGenerator != null) {
            return new CustomizedVideoCapturer(mICustomizedVideoFrameGenerator);
        }

        LogUtil.e(TAG,SUB_TAG, "Failed to create custom capturer: frame generator is null.");
        return null;
    }

    /**
     * Chooses the capturer by capture type: screen, custom, or a Camera1 camera by default. The
     * result is kept in videoCapturer so flash control can reach it. When creation fails it
     * returns null, and onConnectedToRoomInternal still passes that null to createPeerConnection.
     */
    private VideoCapturer createVideoCapturer() {
        if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE) {
            LogUtil.d(TAG,SUB_TAG, "Creating screen capturer.");
            videoCapturer = createScreenCapturer();
        } else if (mRtcCallCaptureType == RTCCallCaptureType.CUSTOM_CAPTURE) {
            LogUtil.d(TAG,SUB_TAG, "Creating customized video capturer.");
            videoCapturer = createCustomCapturer();
        } else {
            LogUtil.d(TAG,SUB_TAG, "Creating camera capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }

        if (videoCapturer == null) {
            LogUtil.e(TAG,SUB_TAG, "Failed to create video capture");
            return null;
        }

        return videoCapturer;
    }

    /**
     * Closes the per-call data file once; later stats skip the logger because the field is null.
     */
    private void closeDataLogger() {
        if (peerDataLogger != null) {
            peerDataLogger.closeLogFile();
            peerDataLogger = null;
        }
    }

    /**
     * Opens the per-call data log at the first ICE connect. The header stores the asid in userId
     * and myId in roomId. If the file cannot open, logging stays off. Any track IDs already known
     * are applied.
     */
    private void openDataLogger() {
        LogHeader logHeader = new LogHeader();
        logHeader.sdkVersion = ClientTypeHelper.getClientCode();
        logHeader.userId = getCallASID();
        logHeader.roomId = myId;
        this.peerDataLogger = new PeerDataLogger(logHeader,
                RTCConfig.getInstance().getLogRootdir());
        if (!this.peerDataLogger.openLogFile()) {
            this.peerDataLogger = null;
        }

        if (peerDataLogger != null) {
            peerDataLogger.setLocalVideoTrackId(localVideoTrackId);
            peerDataLogger.setLocalAudioTrackId(localAudioTrackId);
            peerDataLogger.setRemoteVideoTrackId(remoteVideoTrackId);
            peerDataLogger.setRemoteAudioTrackId(remoteAudioTrackId);
        }
    }

    /**
     * Recomputes mirroring and hides the local preview where needed. If the peer connection
     * mirrors frames itself, the remote view mirrors only with the front camera and the local view
     * does not mirror; otherwise the local view mirrors with the front camera. Example: front
     * camera, isMirrored false gives local true and remote false. Audio, screen share, projection
     * or camera failure make the local view invisible; this method never makes it visible. Returns
     * early after destroy.
     */
    private synchronized void updateVideoView() {
        if (remoteRender == null || localRender == null) {
            return;
        }

        boolean isMirrored = (peerConnectionClient != null) && peerConnectionClient.isMirrored();

        remoteRender.setMirror(isMirrored && mIsFrontCamera);

        if (!isMirrored) {
            localRender.setMirror(mIsFrontCamera);
        } else {
            localRender.setMirror(false);
        }

        if (!useVideo) {
            localRender.setVisibility(View.INVISIBLE);

            if (localRenderLayout != null) {
                localRenderLayout.setVisibility(View.INVISIBLE);
            }
        }

        // 共享屏幕时不显示本地预览
        if (projection || shareScreen || mOpenCameraFailure) {
            LogUtil.d(TAG,SUB_TAG, "receive a share screen call/projection call/open camera failure, disable preview");
            localRender.setVisibility(View.INVISIBLE);
            if (localRenderLayout != null) {
                localRenderLayout.setVisibility(View.INVISIBLE);
            }
        }

        localRender.requestLayout();
        remoteRender.requestLayout();
    }

    public void setMicrophoneMute(boolean mute) {
        if (audioManager != null) {
            audioManager.setMicrophoneMute(mute);
        }
    }

    /**
     * Chooses the speaker or the earpiece and stores the auto-routing flag; it does nothing before
     * startRTCConnect or after destroy.
     */
    public void setSpeakerphoneOn(boolean on, boolean autoRouting) {
        if (audioManager != null) {
            audioManager.selectAudioDevice(on ? AudioDevice.SPEAKER_PHONE
                    : AudioDevice.EARPIECE);
            audioManager.setAutoRouting(autoRouting);
        }
    }

    /**
     * Makes destroy set GROUPBUSY and keep the reserved session ID.
     */
    public void setTransferToGroup() {
        this.transferToGroup = true;
    }

    /**
     * Stops camera capture for video calls. activityRunning false makes the network listener defer
     * its mobile-data prompt.
     */
    @Override
    public void enterBackground() {
        activityRunning = false;
        if (peerConnectionClient != null) {
            if (useVideo) {
                peerConnectionClient.stopVideoCapture();
            }
        }
    }

    /**
     * Restarts capture for video calls and runs a deferred reconnect: it reconnects at once if
     * mobile data is already accepted, otherwise it asks first. The flag is cleared even when no
     * listener was there to ask.
     */
    @Override
    public void enterForeground() {
        activityRunning = true;
        if (peerConnectionClient != null) {
            if (useVideo) {
                peerConnectionClient.startVideoCapture();
            }
        }
        if (mAskUserAcceptMobileAfterResume == true) {
            if (mAcceptMobileNet) {
                this.sendReconnectRequest();
            } else {
                if (baseListener != null) {
                    baseListener.onPeerCallUsingMobileData(new UserCallback() {
                        @Override
                        public void onAccept(boolean bRemember) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context,
                                    bRemember && mAcceptMobileNet);
                            RTCPeerCallManager.this.sendReconnectRequest();
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context,
                                    mAcceptMobileNet);
                        }
                    });
                }
            }
            mAskUserAcceptMobileAfterResume = false;
        }
    }

    /**
     * Stored and applied now; the constructor applies the stored value to a new renderer.
     */
    public void setLocalRenderScaleType(int scaleType) {
        this.localRenderScaleType = scaleType;
        if (localRender != null) {
            localRender.setRenderScaleType(scaleType);
        }
    }

    public void setRemoteRenderScaleType(int scaleType) {
        this.remoteRenderScaleType = scaleType;
        if (remoteRender != null) {
            remoteRender.setRenderScaleType(scaleType);
        }
    }

    /**
     * Asks the mapping listener for a session ID of the new media type for the same reserved room
     * and uids, and reports the result through onGotSessionId.
     */
    public void updateSessionMediaType(boolean audioOnly) {
        LogUtil.i(TAG,SUB_TAG, "Update session ID to " + (audioOnly ? "audio" : "video"));
        if (RTCConfig.getInstance().getConfIdMappingListener() != null) {
            RTCConfig.getInstance().getConfIdMappingListener()
                    .onRoomIdTransfUniqueId(mReservedRoomId, mReservedUid1, mReservedUid2, audioOnly, "0",
                            new RTCActionCallback<SessionIDEntity>() {
                                @Override
                                public void onFailure(String errorCode) {
                                    LogUtil.e(TAG,SUB_TAG, "Update session ID failed: " + errorCode);
                                }

                                @Override
                                public void onSuccess(SessionIDEntity t) {
                                    mReservedSessionId = t.getSessionId();
                                    roomType = t.getSessionType();
                                    LogUtil.d(TAG,SUB_TAG, "Update sessionID = " + mReservedSessionId
                                            + " sessionType = " + roomType);

                                    if (extraListener != null) {
                                        extraListener.onGotSessionId(mReservedSessionId, roomType);
                                    }
                                }
                            });
        }
    }

    /**
     * A closed channel ends the call through the same destroy path.
     */
    public void onChannelClose() {
        LogUtil.d(TAG,SUB_TAG, "onChannelClose");
        destroy();
    }

    /**
     * Channel errors reach the listener as code 306.
     */
    @Override
    public void onChannelError(String arg) {
        LogUtil.d(TAG,SUB_TAG, "onChannelError : " + arg);
        if (baseListener != null) {
            baseListener.onError(306);
        }
    }

    /**
     * Init peer connection parameters.
     */
    private void initializePeerConnectionSetting() {
        // Audio is on unless screen-capture parameters say there is no audio. Bitrates are clamped
        // to 30..10000 and the start bitrate equals the max, so a max of 12000 becomes 10000 for
        // both. When MediaUtils reports hardware enabled (0x01), a non-empty codec name selects
        // the hardware path and an empty one the software path; otherwise both stay false.
        // qijuMode overrides size and max bitrate after the start bitrate is taken.
        boolean isAudioOn = mRtcLocalScreenCaptureParameters != null
                ? mRtcLocalScreenCaptureParameters.hasAudio() : true;

        boolean disableAudioProcessing = !mEnableAudioProcessing;

        if (videoMaxBitrate < 30) {
            videoMaxBitrate = 30;
            LogUtil.w(TAG,SUB_TAG, "Maximum video bitrate cannot smaller than 30k.");
        } else if (videoMaxBitrate > 10000) {
            videoMaxBitrate = 10000;
            LogUtil.w(TAG,SUB_TAG, "Maximum video bitrate cannot bigger than 10M.");
        }

        if (videoMinBitrate < 30) {
            videoMinBitrate = 30;
            LogUtil.w(TAG,SUB_TAG, "Minimum video bitrate cannot smaller than 0k.");
        } else if (videoMinBitrate > 10000) {
            videoMinBitrate = 10000;
            LogUtil.w(TAG,SUB_TAG, "Minimum video bitrate cannot bigger than 10M.");
        }

        int videoStartBitrate = videoMaxBitrate;

        // Default hardware/software encoder enabled.
        boolean useSoftwareEncoder = false;
        boolean useHardwareEncoder = false;
        if (0x01 == MediaUtils.getEncoderHWEnable(context)) {
            String usedHardwareCodec = MediaUtils.getEncoderCodecName(context);
            if (!usedHardwareCodec.equals("")) {
                useHardwareEncoder = true;
            } else {
                useSoftwareEncoder = true;
            }
        }

        // Default hardware/software decoder enabled.
        boolean useSoftwareDecoder = false;
        boolean useHardwareDecoder = false;
        if (0x01 == MediaUtils.getDecoderHWEnable(context)) {
            String usedHardwareCodec = MediaUtils.getDecoderCodecName(context);
            if (!usedHardwareCodec.equals("")) {
                useHardwareDecoder = true;
            } else {
                useSoftwareDecoder = true;
            }
        }

        if (qijuMode) {
            videoWidth = 1280;
            videoHeight = 720;
            videoMaxBitrate = 1000;
        }
        // Positional arguments; the visible inputs are audio on, size, bitrates, the encoder and
        // decoder choices, and disableAudioProcessing from the options.
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(isAudioOn,
                true,
                false,
                false,
                videoWidth, videoHeight, 15, videoMinBitrate, videoMaxBitrate, videoStartBitrate, "",
                true,
                true,
                useSoftwareEncoder, useHardwareEncoder, useSoftwareDecoder, useHardwareDecoder,
                64,
                "OPUS",
                disableAudioProcessing,
                false,
                false,
                false,
                false,
                false,
                true,
                false,
                true,
                null);

        // Names the peer and the local uid for every connectToRoom call.
        parternerConnectionParameters = new SignalingClient.SignalingConfig(peerId,
                RTCConfig.getInstance().getUid());

        // getInstance hands back a shared client, so close() drops any state from an earlier call
        // before initialize binds it to this manager. Audio calls stop capture at once.
        peerConnectionClient = PeerConnectionClient.getInstance();
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient.initialize(context,
                    peerConnectionParameters, this);
            if (!useVideo) {
                peerConnectionClient.stopVideoCapture();
            }
        }
    }

    /**
     * 展示视频通话前预览画面
     */
    private void showPreviewBeforeAnswer() {
        // Posted to the UI thread because the constructor may run elsewhere.
        RTCPeerCallManager.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localRender != null) {
                    localRender.setVisibility(View.VISIBLE);
                }

                if (localRenderLayout != null) {
                    localRenderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 视频通话渲染模块初始化
     */
    private void initializeRenders() {
        // Create video renderers.
        if (eglShareContext != null) {
            // A supplied EGL context is shared; otherwise the new base's context is exported
            // through eglShareContext, and both renderers and createPeerConnection use it.
            rootEglBase = EglBase.create(eglShareContext);
        } else {
            rootEglBase = EglBase.create();
            eglShareContext = rootEglBase.getEglBaseContext();
        }

        LogUtil.d(TAG,SUB_TAG, "eglShareContext: " + eglShareContext);

        // Only the FrameEvent first-frame callbacks do work. They set the first-frame flags on the
        // UI thread and notify the Listener; the remote one also applies mirroring again.
        localRender.init(eglShareContext, new RendererCommon.RendererEvents() {

            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth,
                                                 int videoHeight, int rotation) {

            }

        }, new WoogeenSurfaceRenderer.FrameEvent() {

            @Override
            public void onFirstFrameAvailable(
                    WoogeenSurfaceRenderer.RenderType arg) {
            }

            @Override
            public void onFirstFrameRendered(
                    WoogeenSurfaceRenderer.RenderType arg) {
                RTCPeerCallManager.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hasLocalFirstFrameRendered = true;
                        LogUtil.d(TAG,SUB_TAG, "localRender: onFirstFrameRendered");
                        if (listener != null) {
                            listener.onFirstFrameRendered(STREAM_TYPE_LOCAL_STREAM);
                        }
                    }
                });
            }

        });
        remoteRender.init(eglShareContext, new RendererCommon.RendererEvents() {

            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth,
                                                 int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {

            @Override
            public void onFirstFrameAvailable(
                    WoogeenSurfaceRenderer.RenderType arg) {
            }

            @Override
            public void onFirstFrameRendered(
                    WoogeenSurfaceRenderer.RenderType arg) {
                RTCPeerCallManager.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasRemoteFirstFrameRendered = true;
                        LogUtil.d(TAG,SUB_TAG, "remoteRender: onFirstFrameRendered");
                        updateVideoView();
                        if (listener != null) {
                            listener.onFirstFrameRendered(STREAM_TYPE_REMOTE_STREAM);
                        }
                    }
                });
            }
        });

        // Set initial status hints.
        localRender.setMirror(mIsFrontCamera);
        // Puts the local surface above the remote one when they overlap.
        localRender.setZOrderMediaOverlay(true);
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        localRender.setLayoutParams(para);
        if(localRenderLayout != null) {
            localRenderLayout.removeAllViews();
            localRenderLayout.addView(localRender);
        }


        remoteRender.setLayoutParams(para);
        if(remoteRenderLayout != null) {
            remoteRenderLayout.removeAllViews();
            remoteRenderLayout.addView(remoteRender);
        }

        // The callee's views start invisible; answerInternal or the preview option makes them
        // visible.
        if (!initiator) {
            localRender.setVisibility(View.INVISIBLE);
            if (localRenderLayout != null) {
                localRenderLayout.setVisibility(View.INVISIBLE);
            }

            remoteRender.setVisibility(View.INVISIBLE);

            if (remoteRenderLayout != null) {
                remoteRenderLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** 添加收集到的候选路由 */
    private void addQueuedIceCandidates() {
        // Adds every held candidate when answering; the list is kept afterwards.
        if (remoteIceCandidates != null) {
            for (IceCandidate m : remoteIceCandidates) {
                if(peerConnectionClient != null) {
                    peerConnectionClient.addRemoteIceCandidate(m);
                }
            }
        }
    }

    /** 初始化本地logger */
    private void initializeLogger() throws Exception {
        // Configures the file logger under the root storage log directory, creating only its last
        // level if missing. It then loads the WebRTC native library, throws if that fails, and
        // logs SDK and SIP stack details.
        SimpleDateFormat dateFormat = new SimpleDateFormat("",
                Locale.CHINESE);
        String timestamp = dateFormat.format(new Date());
        String logDir = Cons.ROOT_STORAGE_DIR
                + File.separator
                + RTCConfig.getInstance().getLogRootdir()
                + File.separator
                + "";
        String fileName = logDir
                + File.separator
                + ((initiator) ? ("") : (""))
                + myId + "_" + peerId + "_" + timestamp + "."
                + RTCConfig.getInstance().getAppId() + ".txt";
        if (!new File(logDir).exists()) {
            new File(logDir).mkdir();
        }
        LogUtil.configureLog(fileName, "VideoConf", RTCConfig.getInstance()
                .getLog4jLevel());

        if (!Logging.loadNativeLibrary()) {
            throw new Exception("failed to load rtc native lib.");
        }

        Logging.enableLogRegister();

        LogUtil.d(TAG,SUB_TAG, "Start single video call log : <" + myId
                + "> and <" + peerId + ">.");
        LogUtil.d(TAG,SUB_TAG, "" + SdkUtils.getSdkInfo());
        LogUtil.d(TAG,SUB_TAG, "Sip Stack Info : " + channel.sipStackInfo());
    }

    /** 处理对端传来的视频编码偏好 */
    private void handlePeerVCodecPreference(String peerVCPref) {
        // Parses "N-codec", where N has 1 to 9 digits, so Integer.valueOf cannot overflow. It acts
        // only when N is not the MINOR ordinal, the local priority is not MINOR and the peer
        // hardware preference is not -1. Equal priorities keep the defaults. When N is below the
        // local ordinal, the codec is stored for setRemoteDescription and applied as a fallback.
        // Example: local ordinal 2 with "1-x" falls back to x; "3-x" does nothing.
        if (!TextUtils.isEmpty(peerVCPref)) {
            String[] peerPrefs = peerVCPref.split("-");
            if ((2 == peerPrefs.length) && peerPrefs[0].matches("\\d{1,9}")
                    && ((Integer.valueOf(peerPrefs[0])) != RTCConfig.VideoCodecPriority.MINOR
                    .ordinal())
                    && (RTCConfig.getInstance().getVideoCodecPriority() != RTCConfig.VideoCodecPriority.MINOR)
                    && (RTCConfig.getInstance().getPeerVideoHardwarePreferred() != -1)) {
                if ((Integer.valueOf(peerPrefs[0])) == RTCConfig.getInstance()
                        .getVideoCodecPriority().ordinal()) {
                    // use default
                } else if ((Integer.valueOf(peerPrefs[0])) < RTCConfig
                        .getInstance().getVideoCodecPriority().ordinal()) {
                    /*
                     * peer fallback
                     */
                    peerPreferredCodec = peerPrefs[1];

                    MediaUtils.applyCodecFallback(peerPrefs[1],
                            (Integer.valueOf(peerPrefs[0])));
                }
            }
        }
    }

    /**
     * Creates the capturer and the peer connection with both renderers. The caller then creates an
     * offer; the callee asks the signaling client to process the remote messages it held back.
     * Does nothing after destroy has released the client.
     */
    private void onConnectedToRoomInternal(final SignalingClient.SignalingParameters params) {
        long delta = System.currentTimeMillis() - callBuildupTimeMs;
        if (peerConnectionClient == null) {
            LogUtil.e(TAG,SUB_TAG, "ConnectedToRoomInternal for non-initilized peer connection.");
            return;
        }
        signalingParameters = params;
        videoCapturer = createVideoCapturer();
        peerConnectionClient.createPeerConnection(eglShareContext, localRender,
                remoteRender, videoCapturer, signalingParameters);

        if (initiator) {
            peerConnectionClient.createOffer();
        } else {
            if (appRtcClient != null) {
                appRtcClient.flushPendingRemote();
            }
        }
    }

    /**
     * Posted to the UI thread, so peer connection setup never runs on the signaling thread.
     */
    @Override
    public void onConnectedToRoom(final SignalingClient.SignalingParameters params) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,SUB_TAG, "onConnectedToRoom");

                onConnectedToRoomInternal(params);
            }
        });
    }

    /**
     * Gate for outgoing signaling. The callee sends directly once its answer is acknowledged or
     * ICE is up, and otherwise queues. The caller sends once the peer rang or ICE is up, but
     * queues every message so a later answer event can resend them all. Messages sent before
     * connect also go to MQTT. Example: a caller candidate before ringing is queued only; after
     * ringing it is sent and queued.
     */
    @Override
    public void onLocalMessageReady(final String parternerId,final String message) {
        // A null id or message is reported as 306, and the message still goes through the steps
        // below.
        if((parternerId == null) || (message == null)) {
            LogUtil.e(TAG,SUB_TAG, "Error : parternerId or message is null!");
            if (baseListener != null) {
                baseListener.onError(306);
            }
        }

        if (!initiator) {
            if (hasAnswerAck || hasCallConnected) {
                sendLocalMessage(parternerId, message, !hasCallConnected);
                return;
            }
            if (queuedMessages == null) {
                queuedMessages = new CopyOnWriteArrayList<String>();
            }
        } else {
            // 主叫方发送后仍保留在队列中，之后会再次发送
            if (hasRemoteRing || hasCallConnected) {
                sendLocalMessage(parternerId, message, !hasCallConnected);
            }
            if (queuedMessages == null) {
                queuedMessages = new CopyOnWriteArrayList<String>();
            }
        }

        addMessageToQueue(message);
    }

    /**
     * At 100 entries the oldest message is removed before the add, so the queue never grows past
     * 100.
     */
    private void addMessageToQueue(String message) {
        if (queuedMessages == null) {
            queuedMessages = new CopyOnWriteArrayList<>();
        }
        if (queuedMessages.size() >= 100) {
            queuedMessages.remove(0);
        }
        queuedMessages.add(message);
        LogUtil.d(TAG,SUB_TAG, "Add a message in queue message buffer first.");
    }

    private void clearQueuedMessages() {
        if (queuedMessages != null) {
            queuedMessages.clear();
        }
    }

    /**
     * send the message in queue message buffer.
     */
    private void sendQueuedLocalMessages(boolean bClear) {
        // Resends every queued message to the peer, MQTT included. bClear empties the queue
        // afterwards for answer and answerack, while ringing keeps it so a later answer sends it
        // again.
        String info = null;
        if (queuedMessages.size() > 0) {
            LogUtil.d(TAG,SUB_TAG, "Still have " + queuedMessages.size() + " messages at queue messages buffer, check it.");
            for (String msg: queuedMessages) {
                sendLocalMessage(peerId, msg, true);
            }

            if (bClear) {
                LogUtil.d(TAG,SUB_TAG, "Clear queue messages buffer.");
                clearQueuedMessages();
            } else {
                info = "Don't clear queue messages buffer.";
            }
        } else {
            info = "No message at queue messages buffer.";
        }

        if(null != info) {
            LogUtil.d(TAG,SUB_TAG, info);
        }

    }
    /**
     * Stamps the asid when known, sends over the signal channel and may publish the same text on
     * MQTT. Receivers in this class use the MD5 check to handle the duplicate only once.
     */
    private void sendLocalMessage(final String receiverId, final String message, boolean viaMqtt) {
        String newMessage = message;
        if(!TextUtils.isEmpty(callASID)) {
            //构建带asid的消息.
            newMessage = rebuildMessage(message, callASID);
        }
        if (channel != null) {
            channel.sendMessage(receiverId, newMessage);
        }
        if(viaMqtt){
            publishMqttMessage(newMessage);
        }
    }

    /**
     * On the UI thread it marks the SDP as received, resizes capture from any Desired-Resolution
     * extra and sets the remote description with any peer-preferred codec. The callee creates one
     * answer; later descriptions are still set but produce no answer until bCreateAnswer is reset.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp,
                                    final Map<String, Object> sdpExtras) {
        final long delta = System.currentTimeMillis() - callBuildupTimeMs;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,SUB_TAG, "onRemoteDescription");

                hasReceiveSdp = true;

                if (peerConnectionClient == null) {
                    LogUtil.e(TAG,SUB_TAG,
                            "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                for (Map.Entry<String, Object> extra : sdpExtras.entrySet()) {
                    LogUtil.d(TAG,SUB_TAG, "onRemoteDescription extra key=" + extra.getKey()
                            + ", value=" + extra.getValue());
                    if (TextUtils.isEmpty(extra.getKey())) {
                        continue;
                    }
                    // A value that is not a JSONObject fails the cast and is logged; the
                    // description is still applied.
                    if ("Desired-Resolution"
                            .equalsIgnoreCase(extra.getKey())) {
                        try {
                            JSONObject resString = (JSONObject) extra
                                    .getValue();
                            int width = resString.optInt("");
                            int height = resString.optInt("");
                            peerConnectionClient.setVideoResolution(
                                    width, height, 15);
                        } catch (Exception e) {
                            LogUtil.e(TAG,SUB_TAG, e.getMessage());
                        }
                    }
                }
                LogUtil.d(TAG,SUB_TAG, "Received remote " + sdp.type + ", delay="
                        + delta + "");
                peerConnectionClient.setRemoteDescription(sdp,
                        peerPreferredCodec);
                // The caller only sets the answer it receives; it never creates one here.
                if (!initiator) {
                    if(bCreateAnswer){
                        LogUtil.w(TAG,SUB_TAG, "Already receive remote sdp, ignore it and ignore create answer.");
                        return;
                    }
                    bCreateAnswer = true;
                    LogUtil.d(TAG,SUB_TAG, "Creating ANSWER...");
                    // Create answer. Answer SDP will be sent to offering
                    // client
                    // in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient.createAnswer();
                }
            }
        });
    }

    /**
     * Candidates are counted even before the peer connection exists; three mark the receive stage.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        final long delta = System.currentTimeMillis() - callBuildupTimeMs;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,SUB_TAG, "onRemoteIceCandidate");
                receivedCanCounts++;
                if(receivedCanCounts >= 3){
                    hasReceiveCandidate = true;
                }

                if (peerConnectionClient == null) {
                    LogUtil.e(TAG,SUB_TAG,
                            "Received ICE candidate for non-initilized peer connection.");
                    return;
                }
                LogUtil.d(TAG,SUB_TAG, "Received remote Ice Candidate, delay=" + delta
                        + "");
                // The caller, or a callee that has answered, adds candidates at once. A callee
                // still ringing keeps them for answerInternal.
                if (initiator || hasLocalAnswer) {
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                } else {
                    if (remoteIceCandidates == null) {
                        remoteIceCandidates = new CopyOnWriteArrayList<IceCandidate>();
                    }
                    remoteIceCandidates.add(candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        LogUtil.d(TAG,SUB_TAG, "onIceCandidatesRemoved");
    }

    /** 携带流对象消息到达，记录各轨道的id */
    @Override
    public void onStreamAdded(final MediaStream stream) {
        // Reads all four track IDs from the peer connection and passes them on: remote IDs to the
        // quality manager, and all IDs to the data logger and the stats reporter.
        if (peerConnectionClient != null) {
            localVideoTrackId = peerConnectionClient.getLocalVideoTrackId();
            localAudioTrackId = peerConnectionClient.getLocalAudioTrackId();
            remoteVideoTrackId = peerConnectionClient.getRemoteVideoTrackId();
            remoteAudioTrackId = peerConnectionClient.getRemoteAudioTrackId();

            if (qualityDegreeManager != null) {
                qualityDegreeManager.setRemoteVideoTrackId(remoteVideoTrackId);
                qualityDegreeManager.setRemoteAudioTrackId(remoteAudioTrackId);
            }

            if (peerDataLogger != null) {
                peerDataLogger.setLocalVideoTrackId(localVideoTrackId);
                peerDataLogger.setLocalAudioTrackId(localAudioTrackId);
                peerDataLogger
                        .setRemoteVideoTrackId(remoteVideoTrackId);
                peerDataLogger
                        .setRemoteAudioTrackId(remoteAudioTrackId);
            }
            if (peerPingBack != null) {
                peerPingBack.setLocalVideoTrackId(localVideoTrackId);
                peerPingBack.setLocalAudioTrackId(localAudioTrackId);
                peerPingBack.setRemoteVideoTrackId(remoteVideoTrackId);
                peerPingBack.setRemoteAudioTrackId(remoteAudioTrackId);
            }
        }
    }

    @Override
    public void onStreamRemoved(final MediaStream stream) {
    }

    /**
     * Stats feed the quality manager, the logger and the reporter on the calling thread; only the
     * listener is notified on the UI thread. The call counts as audio only when it has neither
     * video nor screen share.
     */
    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        if (qualityDegreeManager != null) {
            qualityDegreeManager.updateStats(reports, (!useVideo && !shareScreen));
        }

        if (peerDataLogger != null) {
            peerDataLogger.updateStats(reports);
        }

        if (peerPingBack != null) {
            peerPingBack.processStatsReports(reports);
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null) {
                    baseListener.onConnectionStatus(reports);
                }
            }
        });
    }

    /** 返回状态，包含错误和断连接处理 */
    @Override
    public void onPeerConnectionError(final String description, final boolean bRegistFailed) {
         {
            // Runs on the calling thread, not posted. With the flag false, media errors are
            // matched by substring and sent to the listener (302 camera for video calls, 304
            // decoder, 305 encoder, 306 otherwise) and recorded as other-cause errors. With the
            // flag true the connection failed. An ICE failure after at least one connect starts
            // recovery; anything else fails the call with 101.
            LogUtil.e(TAG,SUB_TAG, "onPeerConnectionError error: " + description);

            if (!bRegistFailed) {
                hasOtherCauseError = true;

                if (description.contains("[Camera error]")) {
                    if ((baseListener != null) && useVideo) {
                        baseListener.onError(302);
                    }
                    mOpenCameraFailure = true;
                } else if (description
                        .contains("[MediaCodecVideoDecoder error]")) {
                    if (baseListener != null) {
                        baseListener.onError(304);
                    }
                } else if (description
                        .contains("[MediaCodecVideoEncoder error]")) {
                    if (baseListener != null) {
                        baseListener.onError(305);
                    }
                } else {
                    if (baseListener != null) {
                        baseListener.onError(306);
                    }
                }
            } else {
                // FAILED also lets the network listener call sendReconnectRequest when
                // connectivity returns.
                mConnectionState = ConnectionState.FAILED;
                if (description.contains("ICE connection failed.")
                        && mConnectedTimes != 0) {//连接成功过才会走到这
                    if (description.contains("ICE connection failed.")) {
                        if (initiator) {
                            if (NetTypeUtils.getNetDetailType(context) != NetTypeUtils.NET_SUB_TYPE_NONE) {
                                int netType = NetTypeUtils.getNetDetailType(context);
                                // A caller that moved off wifi without mobile consent stays
                                // FAILED; the network listener then asks the user and reconnects
                                // on accept.
                                if(NetTypeChanged(netType,mOrgConnectedNetType,mOrgWifiExtraName)) {
                                    if ((netType != NetTypeUtils.NET_SUB_TYPE_WIFI)) {
                                        if (!mAcceptMobileNet) {
                                            LogUtil.d(TAG,SUB_TAG,"wait user make choice. ");
                                            return;
                                        }
                                    }
                                }
                                LogUtil.d(TAG,SUB_TAG, "onPeerConnectionError,send reconnect msg.");
                                JSONObject message = new JSONObject();
                                try {
                                    message.put("type", "reconnect");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                // reconnect_ack is honoured only in WAIT_ACK_MSG.
                                mConnectionState = ConnectionState.WAIT_ACK_MSG;
                                sendLocalMessage(peerId, message.toString(), false);
                                if (mReconnectTimer == null) {
                                    LogUtil.d(TAG,SUB_TAG, "create mReconnectTimer.");
                                    mReconnectTimer = new Timer();
                                }
                                mReconnectTimerCount = 0;
                                mEnableCountTimes = true;
                                // First tick after one second. Each tick resends reconnect until
                                // reconnect_ack or ICE connect cancels the timer, or the count
                                // passes 20.
                                mReconnectTimer.schedule(new ReconnectTimer(), 1000, 1000);
                            } else {
                                LogUtil.d(TAG,SUB_TAG, "ActivedNetWorkType is NET_SUB_TYPE_NONE and wait net recover.");
                                if (mReconnectTimer == null) {
                                    LogUtil.d(TAG,SUB_TAG, "create Timer wait for localnet recover.");
                                    mReconnectTimer = new Timer();
                                }
                                mReconnectTimerCount = 0;
                                mEnableCountTimes = false;
                                // With counting off, the single tick after 30 seconds fails the
                                // call with 102 unless something cancels the timer first. Here
                                // that is sendReconnectRequest when the network returns, or a new
                                // ICE connect.
                                mReconnectTimer.schedule(new ReconnectTimer(), 30000);
                            }
                        } else {
                            if (mReconnectTimer == null) {
                                LogUtil.d(TAG,SUB_TAG, "create mReconnectTimer for answer side.");
                                mReconnectTimer = new Timer();
                            }
                            // The callee waits for the caller's reconnect; the reconnect message
                            // handler cancels this timer.
                            mConnectionState = ConnectionState.WAIT_RECONNECT_MSG;
                            mReconnectTimerCount = 0;
                            mEnableCountTimes = false;
                            mReconnectTimer.schedule(new ReconnectTimer(), 30000);
                        }
                    }
                } else {
                    LogUtil.e(TAG,SUB_TAG, "onPeerConnectionError, unhandled, exit");
                    mConnectFail = true;
                    hasConnectFailed = true;
                    if ((baseListener != null)) {
                        baseListener.onError(101);
                    }
                }
            }
        }
    }

    /** 连接状态变更 */
    @Override
    public void onIceConnected() {
        // Runs on the UI thread at every ICE connect. The first connect records timing, opens the
        // data log and starts stats collection. Every connect counts mConnectedTimes, stops local
        // capture for screen share, projection and audio calls, notifies the listener, stores the
        // network baseline, cancels the recall and reconnect timers and puts audio in media or
        // voice-call mode.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,SUB_TAG, "onIceConnected");
                iceConnected = true;
                hasCallConnected = true;
                // The sentinel -1 keeps a reconnect from reopening the log or restarting stats.
                if(iceConnectedDurationTimesMs == -1) {
                    iceConnectedDurationTimesMs = System.currentTimeMillis()
                            - callConnectingTimeMs;
                    callConnectedTimeMs = System.currentTimeMillis();
                    openDataLogger();
                    if (peerConnectionClient == null) {
                        LogUtil.w(TAG,SUB_TAG,
                                "Call is connected in closed or error state");
                        return;
                    }

                    // Enable statistics callback.
                    peerConnectionClient.startStatsCollection(true, 1000);
                }
                // A non-zero count is what makes later ICE failures and network changes start
                // reconnection.
                mConnectedTimes ++;
                if (shareScreen || projection) {
                    LogUtil.d(TAG,SUB_TAG, "receive a share screen or projection call, stop local video publish");
                    if (peerConnectionClient != null) {
                        peerConnectionClient.stopVideoCapture();
                    }
                }

                if (!useVideo) {
                    LogUtil.d(TAG,SUB_TAG, "receive a audio call, stop local video publish");
                    if (peerConnectionClient != null) {
                        peerConnectionClient.stopVideoCapture();
                    }
                }

                if (baseListener != null) {
                    baseListener.onPeerCallConnected();
                }

                mConnectionState = ConnectionState.CONNECTED;
                mOrgConnectedNetType = NetTypeUtils.getNetDetailType(context);
                // Connecting off wifi already implies mobile data is acceptable. On wifi, consent
                // is cleared and the wifi name stored, so a later move to mobile asks again.
                if(mOrgConnectedNetType != NetTypeUtils.NET_SUB_TYPE_WIFI) {
                    mAcceptMobileNet = true;
                }else{
                    mAcceptMobileNet = false;
                    mOrgWifiExtraName = NetTypeUtils.getWifiExtraName(context);
                }
                if (recallTimer != null) {
                    recallTimer.cancel();
                    recallTimer = null;
                }
                if (mReconnectTimer != null) {
                    mReconnectTimer.cancel();
                    mReconnectTimer = null;
                }

                // Audio routing is enabled only once media flows.
                if (audioManager != null) {
                    audioManager.setEnabled(true);

                    // 根据配置选择媒体模式或通话模式
                    if (RTCConfig.getInstance().isDisableVoIPMode()) {
                        audioManager.setMediaMode();
                    } else {
                        audioManager.setVoiceCallMode();
                    }
                }
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LogUtil.d(TAG, SUB_TAG, "onIceDisconnected");

                if (baseListener != null) {
                    baseListener.onPeerCallDisconnectAndRecover();
                }
                iceConnected = false;
                callBuildupTimeMs = System.currentTimeMillis();
                // No network means WAIT_NET_RECOVER. The callee otherwise waits for the caller's
                // reconnect message. The caller leaves its state unchanged.
                if (NetTypeUtils.getNetDetailType(context) == NetTypeUtils.NET_SUB_TYPE_NONE) {
                    LogUtil.d(TAG,SUB_TAG, "net is unavailable.");
                    mConnectionState = ConnectionState.WAIT_NET_RECOVER;
                } else if (initiator) {
                    return;
                } else {
                    mConnectionState = ConnectionState.WAIT_RECONNECT_MSG;
                }
            }
        });
    }

    /**
     * Only logs the gathering delay measured from callBuildupTimeMs.
     */
    @Override
    public void onIceGatheringComplete() {
        long delta = System.currentTimeMillis() - callBuildupTimeMs;
        LogUtil.d(TAG,SUB_TAG, "onIceGatheringComplete");
        LogUtil.d(TAG, SUB_TAG, "ICE gathering completed, delay=" + delta + "");
    }

    /**
     * Base-class hook; the flag is only recorded.
     */
    @Override
    protected void onListenersRegistered() {
        bListenersRegistered = true;
    }

    /** 重连定时器*/
    private class ReconnectTimer extends TimerTask {
        /**
         * Each tick runs on the UI thread. More than 20 ticks fails with 102. Otherwise the
         * callee, or any wait without counting, fails on its first tick with 102. A caller that
         * sent reconnect resends it and counts. Example: counted ticks resend on ticks 1 to 21,
         * and tick 22 fails.
         */
        @Override
        public void run() {
            RTCPeerCallManager.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The timer is cancelled and cleared before the listener hears 102, so no
                    // further ticks follow.
                    if (mReconnectTimerCount > 20) {
                        LogUtil.e(TAG,SUB_TAG, "mReconnectTimerCount time out,exit.");
                        mReconnectTimer.cancel();
                        mReconnectTimer = null;
                        mReconnectTimerCount = 0;
                        mConnectFail = true;
                        LogUtil.e(TAG,SUB_TAG, "Error : Reconnect fail!");
                        if (baseListener == null) {
                            return;
                        }
                        baseListener.onError(102);
                    } else {
                        // Waiting paths schedule a single tick, so reaching it means the wait
                        // timed out.
                        if (!initiator || !mEnableCountTimes) {
                            LogUtil.e(TAG,SUB_TAG, "wait reconnect msg timeout.");
                            mReconnectTimer.cancel();
                            mReconnectTimer = null;
                            mReconnectTimerCount = 0;
                            mConnectFail = true;
                            LogUtil.e(TAG,SUB_TAG, "Error : Reconnect fail!");
                            if (baseListener==null )
                                return;
                            baseListener.onError(102);
                        } else {
                            LogUtil.d(TAG,SUB_TAG, "No answer, send reconnect msg again.");
                            JSONObject message = new JSONObject();
                            try {
                                message.put("type", "reconnect");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            sendLocalMessage(peerId, message.toString(), false);
                            mReconnectTimerCount ++;
                        }
                    }
                }
            });
        }
    }

    /**
     * Only CLOSING, set by the reconnect, reconnect_ack or net_type_changed handling, leads to a
     * rebuild. The state becomes CONNECTING, the shared client is reinitialized with the saved
     * parameters and the signaling client reconnects, repeating the offer and answer with the same
     * roles.
     */
    @Override
    public void onPeerConnectionClosed() {
        LogUtil.d(TAG,SUB_TAG, "onPeerConnectionClosed");
        if (mConnectionState == ConnectionState.CLOSING) {
            LogUtil.d(TAG,SUB_TAG, "connectToParterner...");
            mConnectionState = ConnectionState.CONNECTING;
            peerConnectionClient = PeerConnectionClient.getInstance();
            if (peerConnectionClient != null) {
                peerConnectionClient.initialize(context, peerConnectionParameters, this);
                if (appRtcClient!=null)
                    appRtcClient.connectToRoom(parternerConnectionParameters, initiator);
            }
        }
    }

    /**
     * Marks the SDP as collected and sends it as an offer on the caller or an answer on the
     * callee, with a Desired-Resolution extra when one is configured.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        final long delta = System.currentTimeMillis() - callBuildupTimeMs;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,SUB_TAG, "onLocalDescription");
                hasCollectSdp = true;
                if (appRtcClient != null) {
                    LogUtil.d(TAG,SUB_TAG, "Sending " + sdp.type + ", delay=" + delta + "");
                    if (initiator) {
                        appRtcClient.sendOffer(sdp, buildSDPExtras());
                    } else {
                        appRtcClient.sendAnswer(sdp, buildSDPExtras());
                    }
                }
            }
        });
    }

    /**
     * Counts local candidates (three mark the collect stage) and hands each one to the signaling
     * client.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        final long delta = System.currentTimeMillis() - callBuildupTimeMs;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG,SUB_TAG, "onIceCandidate");
                collectedCanCounts++;
                if (collectedCanCounts >= 3) {
                    hasCollectCandidate = true;
                }
                if (appRtcClient != null)
                {
                    LogUtil.d(TAG, SUB_TAG, "Sending Ice Candidate, delay=" + delta + "");
                    appRtcClient.sendLocalCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onSipHangUp() {
    }

    /**
     * Returns null unless both desired dimensions are positive; otherwise one Desired-Resolution
     * JSON entry that onRemoteDescription on the peer reads back.
     */
    private Map<String, Object> buildSDPExtras() {
        Map<String, Object> extras = null;
        if (videoDesiredWidth > 0 && videoDesiredHeight > 0) {
            extras = new HashMap<String, Object>();
            try {
                JSONObject resString = new JSONObject();
                resString.put("", videoDesiredWidth);
                resString.put("", videoDesiredHeight);
                extras.put("Desired-Resolution", resString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return extras;
    }

    /**
     * Maps a ringing phone call to ExtraListener state 1.
     */
    @Override
    public void onTelephoneCallRinging() {
        LogUtil.d(TAG,SUB_TAG, "onTelephoneCallRinging");
        if (extraListener != null) {
            extraListener.onTelephoneCallStateChanged(1);
        }
    }

    @Override
    public void onTelephoneCallOffHook() {
        LogUtil.d(TAG,SUB_TAG, "onTelephoneCallOffHook");
        if (extraListener != null) {
            extraListener.onTelephoneCallStateChanged(2);
        }
    }

    @Override
    public void onTelephoneCallIdle() {
        LogUtil.d(TAG,SUB_TAG, "onTelephoneCallIdle");
        if (extraListener != null) {
            extraListener.onTelephoneCallStateChanged(0);
        }
    }

    /**
     * Tears down once. It cancels reconnection, disconnects signaling, stops and disposes the peer
     * connection, releases renderers, containers, audio, quality and MQTT, clears the static audio
     * callback, closes the data log and releases EGL. It then reports stats, uploads logs and
     * clears SIP state. The transfer flag decides between removing the session ID with status IDLE
     * and keeping it with GROUPBUSY.
     */
    @Override
    public void destroy() {
        if (hasDestroyResource) {
            LogUtil.d(TAG,SUB_TAG, "Has already destroy the resources");
            return;
        }

        hasDestroyResource = true;
        // Measured from the first ICE connect time.
        callDurationTimesMs = System.currentTimeMillis() - callConnectedTimeMs;
        if (mReconnectTimer != null) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
        activityRunning = false;

        if (appRtcClient != null) {
            appRtcClient.disconnect();
            appRtcClient = null;
        }

        // Resets the front-camera flag before stopping video and disposing the client.
        if (peerConnectionClient != null) {
            peerConnectionClient.setFrontCamera(true);
            peerConnectionClient.stopVideo(false);
            peerConnectionClient.dispose();
        }

        if (localRender != null) {
            localRender.release();
            localRender = null;
        }

        if (remoteRender != null) {
            remoteRender.release();
            remoteRender = null;
        }

        if (localRenderLayout != null) {
            localRenderLayout.removeAllViews();
            localRenderLayout = null;
        }

        if (remoteRenderLayout != null) {
            remoteRenderLayout.removeAllViews();
            remoteRenderLayout = null;
        }

        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }

        if (qualityDegreeManager != null) {
            qualityDegreeManager.release();
        }

        if(mqttClient!=null){
            mqttClient.disconnect();
        }

        WebRtcAudioRecord.setRecordDataCallback(null);

        closeDataLogger();

        // release video EGL context from SDK
        rootEglBase.release();

        // send peer call statistics.
        doPeerPingBack();

        // upload QoS logs.
        uploadQoSLog();

        // Clear all pending SSP when call destroy.
        channel.clearAllNativeSipStatus();

        // remove queued sip event
        channel.unregisterTelephoneCallListener();
        channel.clearQueuedSipEvent();
        channel.clearQueuedSipMessage();
        RTCManagerContainer.getInstance().unsetPeerManager();
        // A group transfer keeps the session ID so the group call can use the same mapping.
        if (transferToGroup) {
            SipStatusManager.getInstance().setCurrentSipStatus(
                    SipStatusManager.SipStatus.GROUPBUSY);
        } else {
            clearSessionId();
            SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);
        }
        super.destroy();
    }

    /**
     * Removes the mapping only when the call connected and a session ID was obtained; the outcome
     * is only logged.
     */
    private void clearSessionId() {
        if (hasCallConnected && !TextUtils.isEmpty(mReservedSessionId)) {
            if (RTCConfig.getInstance().getConfIdMappingListener() != null) {
                RTCConfig.getInstance().getConfIdMappingListener().onRemoveMappingUniqueId(mReservedSessionId, new RTCActionCallback<Void>() {

                    @Override
                    public void onFailure(String errorCode) {
                        LogUtil.e(TAG,SUB_TAG, "Remove sessionID failure");
                    }

                    @Override
                    public void onSuccess(Void t) {
                        LogUtil.d(TAG,SUB_TAG, "Remove sessionID success");
                    }
                });
            }
        }
    }

    /**
     * MQTT path for the same offer, answer and candidate messages as SIP. The asid filter runs
     * first, then the MD5 check, so a message received both ways is handled once. A missing type
     * throws and is printed; other types are ignored.
     */
    @Override
    public void onMqttMessageReceived(String msg) {
        try {
            LogUtil.d(TAG,SUB_TAG, "mqtt onMessageReceived: " + msg);
            JSONObject messageJson = new JSONObject(msg);
            String type = messageJson.getString("type");
            String asid = messageJson.optString("asid");
            // An empty asid is accepted, the same as on the SIP path.
            if(!TextUtils.isEmpty(asid) && !asid.equals(callASID)){
                LogUtil.w(TAG,SUB_TAG,"receive queued sip msg with wrong asid.");
                return;
            }
            switch (type) {
                case "offer":
                    if (validMD5(msg) && appRtcClient != null) {
                        appRtcClient.receiveOffer(msg);
                    }
                    break;
                case "answer":
                    if (validMD5(msg) && appRtcClient != null) {
                        appRtcClient.receiveAnswer(msg);
                    }
                    break;
                case "candidate":
                    if (validMD5(msg) && appRtcClient != null) {
                        appRtcClient.receiveCandidate(msg);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMqttConnectionLost(String cause) {

    }

    @Override
    public void onMqttMessageDelivered() {

    }

    @Override
    public void onMqttConnectionComplete(boolean reconnect) {

    }

    @Override
    protected void onNetworkReachable(boolean reachable) {
    }

    /**
     * 收到sip事件
     *
     * @return
     */
    @Override
    protected Emitter.Listener getEventListener() {
        // Handles SIP events on the UI thread. Events are ignored without a listener or when they
        // come from another peer.
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                RTCPeerCallManager.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener == null) {
                            return;
                        }
                        // args holds the event name, the sender and the extra, in that order.
                        String event = (String) args[0];
                        String from = (String) args[1];
                        String extra = (String) args[2];
                        if (!from.equals(peerId)) {
                            LogUtil.e(TAG,SUB_TAG, "Filter this sip event : " + event
                                    + ", wrong peer id : " + from);
                            return;
                        }
                        LogUtil.d(TAG,SUB_TAG, "Got a sip event : " + event + ", from : " + from);
                        switch (event) {
                            // An answer marks proceeding, ringing and remote answer, reads the
                            // asid, starts the connecting time, creates the reserved room when
                            // transfer is allowed, and sends the queued messages, clearing the
                            // queue.
                            case "audio-answer":
                            case "video-answer":
                                hasProceeding = true;
                                hasRemoteRing = true;
                                hasRemoteAnswer = true;
                                fetchCallAsid();
                                callConnectingTimeMs = System.currentTimeMillis();
                                if (canTransfer) {
                                    createReservedRoom();
                                }
                                sendQueuedLocalMessages(true);
                                baseListener.onPeerCallAccepted();
                                break;
                            case "reject":
                                baseListener.onPeerCallRejected();
                                break;
                            case "cancel":
                                baseListener.onPeerCallCanceled();
                                break;
                            case "hangup":
                                baseListener.onPeerCallHangup();
                                break;
                            case "busy":
                                baseListener.onPeerCallBusy();
                                break;
                            case "remotehandle":
                                baseListener.onPeerCallRemoteHandle();
                                break;
                            case "callfailure":
                                baseListener.onPeerCallRequestFailure(CallFailureParser.parse(extra));
                                break;
                            case "proceeding":
                                hasProceeding = true;
                                fetchCallAsid();
                                break;
                            case "ringing":
                                hasProceeding = true;
                                fetchCallAsid();
                                // Ringing can repeat; the listener hears it only the first time,
                                // but every ringing flushes the queue.
                                if (!hasRemoteRing) {
                                    hasRemoteRing = true;
                                    baseListener.onPeerCallRinging();
                                }
                                sendQueuedLocalMessages(false);
                                // An audio-only switch made before the peer rang is sent again now
                                // that the peer can receive it.
                                if (bSentAudioConstrain) {
                                    sendAudioContraints(false);
                                }
                                break;
                            case "answerack":
                                // Once the answer is acknowledged, the callee sends directly and
                                // sends its queue, clearing it.
                                hasAnswerAck = true;
                                sendQueuedLocalMessages(true);
                                break;
                            case "requestlandscape":
                                if ((useVideo || shareScreen) && extraListener != null) {
                                    extraListener.onRequestOrientationChanged(true);
                                }
                                break;
                            case "negotiatevcodec":
                                handlePeerVCodecPreference(extra);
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
     * 收到消息的事件
     *
     * @return
     */
    @Override
    protected Emitter.Listener getMessageListener() {
        // Parses messages on the UI thread. groupChat invites are taken from any sender but reach
        // the Listener only when transfer is allowed, a client id is present and the roomId
        // matches the reserved room. All other types must come from the peer and pass the asid
        // filter. JSON errors raise 306.
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                RTCPeerCallManager.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String from = (String) args[0];
                        String msg = (String) args[1];
                        try {
                            JSONObject messageJson = new JSONObject(msg);
                            String type = messageJson.optString("type");
                            if (type.equals("groupChat")) {
                                if (canTransfer) {
                                    if ((args.length > 2) && (listener != null)) {
                                        //监听组通知
                                        String fromClient = (String) args[2];
                                        String roomId = messageJson
                                                .optString("roomId");
                                        if (roomId.equals(mReservedRoomId)) {
                                            transferToGroup = true;
                                            listener.onPeerCallToGroupCall(msg,
                                                    from, fromClient);
                                        }
                                    }
                                }
                            } else {
                                if (peerId.equals(from)) {
                                    //检测为当前peer消息
                                    String asid = messageJson.optString("asid");
                                    if(!TextUtils.isEmpty(asid) && !asid.equals(callASID)){
                                        LogUtil.w(TAG,SUB_TAG,"receive sip msg with wrong asid.");
                                        return;
                                    }
                                    switch (type) {
                                        case "offer":
                                            if (validMD5(msg) && appRtcClient != null) {
                                                appRtcClient.receiveOffer(msg);
                                            }
                                            break;
                                        case "answer":
                                            if (validMD5(msg) && appRtcClient != null) {
                                                appRtcClient.receiveAnswer(msg);
                                            }
                                            break;
                                        case "candidate":
                                            if (validMD5(msg) && appRtcClient != null) {
                                                appRtcClient.receiveCandidate(msg);
                                            }
                                            break;
                                        // screen=true switches to screen share as the answerer.
                                        // Otherwise useVideo follows the video flag (default true)
                                        // and the listener hears whether the call is now audio
                                        // only. A sender using switchToAudio or switchToVideo with
                                        // emitMsg follows this message with a new offer, which
                                        // arrives in the offer case.
                                        case "constraints":
                                            LogUtil.d(TAG,SUB_TAG, "receive constraints");
                                            JSONObject jsonObject = messageJson.optJSONObject("constraints");
                                            useVideo = jsonObject.optBoolean("video", true);
                                            shareScreen = jsonObject.optBoolean("screen", false);
                                            if (shareScreen) {
                                                if (baseListener != null) {
                                                    baseListener.onScreenSwitch();
                                                }
                                                switchToScreen();
                                            } else {
                                                if (useVideo) {
                                                    bReceivedVideoConstrain = true;
                                                } else {
                                                    bReceivedAudioConstrain = true;
                                                }
                                                if (baseListener != null) {
                                                    baseListener.onAudioVideoSwitch(!useVideo);
                                                }
                                            }
                                            break;
                                        case "streamState":
                                            boolean cameraOn = messageJson.optBoolean("camera");
                                            LogUtil.d(TAG,SUB_TAG, "receive stream state change, camera on: " + cameraOn);
                                            if (listener != null) {
                                                listener.onPeerStreamStateChange(cameraOn ? STREAM_CHANGE_VIDEO_ON : STREAM_CHANGE_VIDEO_OFF);
                                            }
                                            break;
                                        /* 对方发来重连请求 */
                                        case "reconnect":
                                            // Callee: stops its wait timer and always
                                            // acknowledges. Unless it is already closing or
                                            // connecting, it disposes the peer connection and
                                            // resets remote state, digests and the answer flag, so
                                            // onPeerConnectionClosed rebuilds.
                                            LogUtil.d(TAG,SUB_TAG, "receive reconnect msg");
                                            if (!initiator) {
                                                if (mReconnectTimer != null) {
                                                    mReconnectTimer.cancel();
                                                    mReconnectTimer = null;
                                                }
                                                LogUtil.d(TAG,SUB_TAG, "receive reconnect msg, send ack.");
                                                JSONObject ack = new JSONObject();
                                                try {
                                                    ack.put("type", "reconnect_ack");
                                                } catch (JSONException e) {
                                                    throw new RuntimeException(e);
                                                }
                                                sendLocalMessage(peerId, ack.toString(), false);

                                                if (mConnectionState != ConnectionState.CLOSING &&
                                                        mConnectionState != ConnectionState.CONNECTING) {
                                                    mConnectionState = ConnectionState.CLOSING;
                                                    if (peerConnectionClient != null) {
                                                        peerConnectionClient.dispose();
                                                    }
                                                    if (appRtcClient != null) {
                                                        appRtcClient
                                                                .resetRemoteState();
                                                    }
                                                    MD5s.clear();
                                                    bCreateAnswer = false;
                                                }
                                            }
                                            break;
                                        /* 主叫收到对方的重连应答 */
                                        case "reconnect_ack":
                                            // The caller acts only in WAIT_ACK_MSG, so extra acks
                                            // for repeated reconnects are ignored. It stops the
                                            // retries and disposes the connection so it is
                                            // rebuilt.
                                            LogUtil.d(TAG,SUB_TAG, "receive reconnect_ack.");
                                            if (initiator && mConnectionState == ConnectionState.WAIT_ACK_MSG) {
                                                mConnectionState = ConnectionState.CLOSING;
                                                if (mReconnectTimer != null) {
                                                    mReconnectTimer.cancel();
                                                    mReconnectTimer = null;
                                                }
                                                if (peerConnectionClient != null) {
                                                    peerConnectionClient.dispose();
                                                }
                                            }
                                            break;
                                        /* 主叫收到对方网络变化的消息 */
                                        case "net_type_changed":
                                            // Sent by a callee whose network changed. The caller
                                            // rebuilds unless a rebuild is already under way.
                                            LogUtil.d(TAG,SUB_TAG, "receive net_type_changed.");
                                            if (initiator && (mConnectionState != ConnectionState.CLOSING) &&
                                                    (mConnectionState != ConnectionState.CONNECTING)) {
                                                mConnectionState = ConnectionState.CLOSING;
                                                if (mReconnectTimer != null) {
                                                    mReconnectTimer.cancel();
                                                    mReconnectTimer = null;
                                                }
                                                if (peerConnectionClient != null) {
                                                    peerConnectionClient.dispose();
                                                }
                                            }
                                            break;


                                        // Only when transfer is allowed; receiveReservedRoom
                                        // parses the id and looks up the session.
                                        case "reservedRoom":
                                            if (canTransfer) {
                                                mReservedConferenceId = messageJson
                                                        .getString("roomId");
                                                LogUtil.d(TAG,SUB_TAG, "Receive reserved conferenceID = "
                                                        + mReservedConferenceId);
                                                receiveReservedRoom(mReservedConferenceId);
                                            }
                                            break;
                                        default:
                                            LogUtil.w(TAG,SUB_TAG, "Unsupport message type! ignore it!");
                                            break;
                                    }
                                } else {
                                    LogUtil.w(TAG,SUB_TAG, "It's not the calling peer's message! ignore it!");
                                }
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG,SUB_TAG, "Error : " + e.getMessage());
                            if (baseListener != null) {
                                baseListener.onError(306);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * 网络切换检测
     *
     * @return
     */
    @Override
    protected Emitter.Listener getNetworkStatusListener() {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // args[0] is the availability flag; loss of network is ignored here.
                boolean networkStatus = (Boolean) args[0];
                if (networkStatus) {
                    int currentNetType = NetTypeUtils.getNetDetailType(context);
                    //连接成功过且网络切换才触发
                    if(mConnectedTimes > 0) {
                        // Only after at least one connect. A changed network makes the caller mark
                        // FAILED for the reconnect below. A connected callee sends
                        // net_type_changed and disposes for a rebuild.
                        if (NetTypeChanged(currentNetType,mOrgConnectedNetType,mOrgWifiExtraName)) {
                            if (initiator) {
                                if (mConnectionState == ConnectionState.CONNECTED) {
                                    mConnectionState = ConnectionState.FAILED;
                                    LogUtil.d(TAG,SUB_TAG, "send mConnectionState to FAILED.");
                                }
                            } else {
                                if (mConnectionState == ConnectionState.CONNECTED) {
                                    LogUtil.d(TAG,SUB_TAG, "send net_type_changed.");
                                    mConnectionState = ConnectionState.CLOSING;
                                    sendNetChangeMsg();
                                    if (peerConnectionClient != null) {
                                        peerConnectionClient.dispose();
                                    }
                                    if (appRtcClient != null) {
                                        appRtcClient.resetRemoteState();
                                    }
                                    MD5s.clear();
                                    bCreateAnswer = false;
                                }
                            }
                        }
                    }

                    // Off wifi without consent, a failed caller or an answered callee is asked
                    // about mobile data, or the question waits until the foreground. With consent
                    // or on wifi, a failed caller sends reconnect.
                    if (!mAcceptMobileNet && (currentNetType != NetTypeUtils.NET_SUB_TYPE_WIFI)) {
                        if ((mConnectionState == ConnectionState.FAILED)
                                || ((initiator == false) && hasLocalAnswer)) {
                            if (activityRunning) {
                                mAskUserAcceptMobileAfterResume = false;
                                if (baseListener != null) {
                                    baseListener
                                            .onPeerCallUsingMobileData(new UserCallback() {
                                                @Override
                                                public void onAccept(boolean bRemember) {
                                                    mAcceptMobileNet = true;
                                                    NetTypeUtils.savePermanentMobileDataInfo(context,
                                                            bRemember && mAcceptMobileNet);
                                                    RTCPeerCallManager.this.sendReconnectRequest();
                                                }

                                                @Override
                                                public void onDeny() {
                                                    mAcceptMobileNet = false;
                                                    NetTypeUtils.savePermanentMobileDataInfo(context,
                                                            mAcceptMobileNet);
                                                }
                                            });
                                }
                            } else {//界面不在前台，恢复后再询问
                                mAskUserAcceptMobileAfterResume = true;
                            }
                        }
                    } else {
                        // Only the caller starts reconnection; the callee waits for its message.
                        if ((mConnectionState == ConnectionState.FAILED) && initiator) {
                            RTCPeerCallManager.this.sendReconnectRequest();
                        }
                    }
                }
            }
        };
    }

    /**
     * Callee only: stops any wait timer and tells the caller its network changed, so the caller
     * disposes and reconnects.
     */
    private void sendNetChangeMsg() {//net_type_changed
        if (!initiator) {
            LogUtil.d(TAG,SUB_TAG, "local net type changed and send netchange msg.");
            if (mReconnectTimer != null) {
                mReconnectTimer.cancel();
                mReconnectTimer = null;
            }
            JSONObject message = new JSONObject();
            try {
                message.put("type", "net_type_changed");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            sendLocalMessage(peerId, message.toString(), false);
        }
    }

    /**
     * Caller only. Restarts the retry cycle also used by onPeerConnectionError: WAIT_ACK_MSG, send
     * reconnect, then a timer resending every second until acked or until the count passes 20.
     */
    private void sendReconnectRequest() {
        if (initiator) {
            LogUtil.d(TAG,SUB_TAG, "local net recover and send reconnect msg.");
            if (mReconnectTimer != null) {
                mReconnectTimer.cancel();
                mReconnectTimer = null;
            }
            JSONObject message = new JSONObject();
            try {
                message.put("type", "reconnect");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            mConnectionState = ConnectionState.WAIT_ACK_MSG;
            sendLocalMessage(peerId, message.toString(), false);
            if (mReconnectTimer == null) {
                LogUtil.d(TAG,SUB_TAG, "create mReconnectTimer.");
                mReconnectTimer = new Timer();
            }
            if (mReconnectTimer != null) {
                mReconnectTimerCount = 0;
                mEnableCountTimes = true;
                mReconnectTimer.schedule(new ReconnectTimer(), 1000, 1000);
            } else {
                LogUtil.d(TAG,SUB_TAG, "mReconnectTimer is " + mReconnectTimer);
            }
        }
    }

    /** 构建音视频约束的message */
    private String getAudioOnlyMessage(boolean useVideo) {
        // Audio is always true. Example: false gives type "constraints" with myuid and constraints
        // {audio: true, video: false}.
        JSONObject messageDes = new JSONObject();
        try {
            messageDes.put("type", "constraints");
            messageDes.put("myuid",
                    userId);
            JSONObject constraints = new JSONObject();
            constraints.put("audio", true);
            constraints.put("video", useVideo);
            messageDes.put("constraints", constraints);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageDes.toString();
    }

    /**
     * Read by the peer's streamState case, which reports VIDEO_ON or VIDEO_OFF.
     */
    private String getCameraStateChangeMessage(boolean cameraOn) {
        JSONObject messageDes = new JSONObject();
        try {
            messageDes.put("type", "streamState");
            messageDes.put("camera", cameraOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageDes.toString();
    }

    /**
     * Cancels recallTimer when set and keeps the reference; otherwise only logs.
     */
    private void cancelTimer() {
        if(recallTimer!=null)
        {
            LogUtil.d(TAG,SUB_TAG,"cancel the timer");
        	recallTimer.cancel();
        }else{
        	LogUtil.e(TAG,SUB_TAG,"recallTimer is null");
        }
    }

}
