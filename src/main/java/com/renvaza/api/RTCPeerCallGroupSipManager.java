/*
 * Runs one group-mode WebRTC call, with signalling over an RTCSignalChannel and MQTT as a second
 * path for SDP and ICE messages. The constructor does all setup and starts signalling at once: it
 * sets the call asid, replays queued signalling, builds the renderers and peer-connection
 * settings, then connects through SipRTCClient. Local SDP and candidates from PeerConnectionClient
 * pass through onLocalMessageReady, which holds them until the peer's ack or accept. Remote ones
 * come through the message listener or MQTT, are de-duplicated by MD5, and go to SipRTCClient. A
 * ConnectionState machine and ReconnectTimer run a reconnect handshake, and destroy releases
 * everything once.
 */
package com.renvaza.api;

import android.content.Context;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.mqtt.DefaultSendCallback;
import com.renvaza.mqtt.MqttClient;
import com.renvaza.bean.AudioDevice;
import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.datalog.ClientTypeHelper;
import com.renvaza.datalog.LogHeader;
import com.renvaza.datalog.PeerDataLogger;
import com.renvaza.status.CallFailureParser;
import com.renvaza.media.MediaUtils;
import com.renvaza.pingback.PeerStatsReporter;
import com.renvaza.rtc.R;
import com.renvaza.utils.Cons;
import com.renvaza.utils.DigestUtils;
import com.renvaza.utils.SdkUtils;
import com.renvaza.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bradarex.apprtc.AudioManager2;
import org.bradarex.apprtc.PeerConnectionClient;
import org.bradarex.apprtc.SignalingClient;
import org.bradarex.apprtc.SipRTCClient;
import org.bradarex.apprtc.util.LooperExecutor;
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
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * Acts as the callback target for quality grading, phone-call state, MQTT delivery, signalling
 * events, peer-connection events and raw microphone data, so most of its public surface is driven
 * by those libraries rather than by the app.
 */
public class RTCPeerCallGroupSipManager extends RTCBaseManager
		implements QualityDegreeManager.QualityDegreeListener,
		RTCSignalChannel.TelephoneCallListener,
		DefaultSendCallback,
		SignalingClient.SignalingEvents,
		PeerConnectionClient.PeerConnectionEvents,
		WebRtcAudioRecord.WebRtcAudioRecordDataCallback {
	private static final String SUB_TAG = "RTCPeerCallGroupSipManager";
	private static final String TAG = "VideoConf";

	/**
	 * Passed to Listener.onFirstFrameRendered to tell the app whether the local or the remote
	 * renderer drew its first frame.
	 */
	public static final int STREAM_TYPE_LOCAL_STREAM = 0;
	public static final int STREAM_TYPE_REMOTE_STREAM = 1;

	/**
	 * Values for Listener.onPeerStreamStateChange; the streamState handler maps the peer's camera
	 * flag to VIDEO_ON or VIDEO_OFF.
	 */
	public static final int STREAM_CHANGE_VIDEO_ON = 0;
	public static final int STREAM_CHANGE_VIDEO_OFF = 1;
	public static final int STREAM_CHANGE_AUDIO_ON = 2;
	public static final int STREAM_CHANGE_AUDIO_OFF = 3;

	private SignalingClient.SignalingParameters signalingParameters;
	private EglBase rootEglBase;
	private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
	/**
	 * Built in initializePeerConnectionSetting from peerId and the configured uid, and passed to
	 * every connectToRoom call, including the one that rebuilds the call in
	 * onPeerConnectionClosed.
	 */
	private SignalingClient.SignalingConfig parternerConnectionParameters;

	/**
	 * Buffers remote candidates that reach the answering side before the user answers;
	 * answerInternal replays them through addQueuedIceCandidates.
	 */
	private List<IceCandidate> remoteIceCandidates = new CopyOnWriteArrayList<>();
	private boolean iceConnected;

	private SurfaceViewRenderer localRender;
	private SurfaceViewRenderer remoteRender;
	private FrameLayout localRenderLayout;
	private FrameLayout remoteRenderLayout;
	/**
	 * Applied to both renderers at init and in updateVideoView; the reset*RenderContainer methods
	 * set aspect-fill directly instead.
	 */
	private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
	private int localBackgroundColor = 0;
	private int remotegroundColor = 0;

	private int localRenderScaleType;
	private int remoteRenderScaleType;

	/**
	 * hasRemoteFirstFrameRendered gates switchVideoViews, so the feeds can only be flipped after
	 * remote video has actually been drawn.
	 */
	private boolean hasLocalFirstFrameRendered;
	private boolean hasRemoteFirstFrameRendered;
	private boolean hasRemoteStream;
	private int roomType;
	private Timer recallTimer;

	/**
	 * callBuildupTimeMs is the base for the "delay" values logged by the signalling callbacks and
	 * is reset in onIceDisconnected; callConnectingTimeMs is set when answering and feeds the ICE
	 * connect duration.
	 */
	private long callBuildupTimeMs;
	private long callConnectingTimeMs;
	private long callConnectedTimeMs;
	private long callStartedTimeMs;

	/**
	 * True on the inviting side; it decides who generates the asid, who creates the offer, who
	 * sends reconnect and who sends net_type_changed.
	 */
	private boolean initiator;
	private String myId;
	private String peerId;
	/**
	 * callASID filters incoming messages, is stamped onto outgoing ones by rebuildMessage and
	 * names the MQTT topics; mCallId is replaced by inviteInternal with the asid plus a timestamp.
	 */
	private String callASID = "";
	private String mCallId = "";

	/**
	 * MD5 digests of every remote offer, answer and candidate already passed on, so repeats from
	 * the channel, MQTT or the queued-message replay are dropped; cleared on reconnect so the new
	 * negotiation is not filtered.
	 */
	private Set<String> MD5s = new HashSet<>();
	/**
	 * Local SDP and candidate messages held until the peer is ready for them; addMessageToQueue
	 * caps it at 100 entries.
	 */
	private List<String> queuedMessages = new CopyOnWriteArrayList<>();
	private boolean isInviteSent;
	private boolean hasLocalAnswer;
	/**
	 * Set by ack_self or accept_self; once true, the initiator sends local signalling straight
	 * away instead of only queueing it.
	 */
	private boolean hasRemoteRing;
	private boolean hasRemoteAnswer;
	/**
	 * Ensures onPeerCallHungup fires only once, however many bye_self events arrive.
	 */
	private boolean hasByeSelfReceived;
	/**
	 * Set when the answerer creates its answer so a second remote SDP does not trigger another
	 * one; reset with the MD5 set when a reconnect tears the peer connection down.
	 */
	private boolean bCreateAnswer;

	private SipRTCClient appRtcClient;
	private MqttClient mqttClient;
	private PeerConnectionClient peerConnectionClient;

	private AudioManager2 audioManager;
	private VideoCapturer videoCapturer;

	private EglBase.Context eglShareContext;
    /**
     * When set, initializePeerConnectionSetting forces 1280x720 with a 1000 maximum bitrate
     * regardless of the options.
     */
    private boolean qijuMode;
    /**
     * Flipped at runtime by constraint messages and by switchToAudio/switchToVideo; read when
     * connecting, when backgrounding and when grading stats.
     */
    private boolean useVideo;
	private RTCCallCaptureType mRtcCallCaptureType;

	private boolean bListenersRegistered;
	private String mPtMessage = "";
	private String mPeerCodecPref = "";
	/**
	 * Codec name taken from a peer preference that ranks ahead of the local one; handed to
	 * setRemoteDescription.
	 */
	private String peerPreferredCodec;

	private PeerStatsReporter peerPingBack;
	private QualityDegreeManager qualityDegreeManager;

	private int drawTextureType = 1;

	private boolean hasDestroyResource;
	/**
	 * Set on the first ICE connection; it is never cleared in this class and stops local
	 * signalling from also going out over MQTT.
	 */
	private boolean hasCallConnected;

	/**
	 * Set by a camera error in onPeerConnectionError; updateVideoView then keeps the local preview
	 * hidden.
	 */
	private boolean mOpenCameraFailure;
	private boolean mOpenMicFailure;

	/**
	 * Defaults of 640x480, 1000 maximum and 30 minimum are applied in the constructor when an
	 * option is 0, then clamped in initializePeerConnectionSetting.
	 */
	private int videoWidth;
	private int videoHeight;
	private int videoMaxBitrate;
	private int videoMinBitrate;
	/**
	 * Sent to the peer as a Desired-Resolution SDP extra only when both are positive.
	 */
	private int videoDesiredWidth;
	private int videoDesiredHeight;

	private PeerDataLogger peerDataLogger;

	private boolean mEnableAudioProcessing = true;
	private boolean mEnableAudioRecordData;
	private boolean mPreviewBeforeAnswer;

	private ICustomizedVideoFrameGenerator mICustomizedVideoFrameGenerator;
	private IGLVideoPreProcessHandler glVideoPreProcessHandler;

	/**
	 * These checkpoints record how far call setup got; analyzeICEErrorCode reads them at destroy
	 * to pick the reported error code.
	 */
	private boolean hasProceeding;
	private boolean hasAnswerAck;

	private boolean hasCollectSdp;
	private boolean hasCollectCandidate;

	private boolean hasReceiveSdp;
	private boolean hasReceiveCandidate;

	private boolean hasConnectFailed;
	private boolean hasOtherCauseError;

	private int netType = -1;
	/**
	 * -1 means ICE has not yet connected; onIceConnected fills it once, so reconnects do not
	 * overwrite the first duration.
	 */
	private long iceConnectedDurationTimesMs = -1;
	private long callDurationTimesMs = -1;
	/**
	 * Candidate counters; the matching hasCollectCandidate or hasReceiveCandidate flag is only set
	 * once a counter reaches 3.
	 */
	private int collectedCanCounts = 0;
	private int receivedCanCounts = 0;

	/**
	 * Whether the user allowed mobile data; onIceConnected also sets it when the call first
	 * connects on a non-Wi-Fi network.
	 */
	private boolean mAcceptMobileNet = false;
	private boolean mConnectFail = false;
	/**
	 * Network type, and on Wi-Fi the extra name, captured when ICE connects, so NetTypeChanged can
	 * detect a switch later.
	 */
	private int mOrgConnectedNetType = NetTypeUtils.NET_SUB_TYPE_NONE;
	private String mOrgWifiExtraName = null;
	/**
	 * Counts ICE connections; network-change handling and ICE-failure reconnects only apply once
	 * it is above 0.
	 */
	private int mConnectedTimes = 0;
	/**
	 * Set when a mobile-data prompt was needed while the activity was in the background;
	 * enterForeground shows it.
	 */
	private boolean mAskUserAcceptMobileAfterResume = false;
	private boolean activityRunning;
	/**
	 * The timer drives ReconnectTimer; the count limits resends and mEnableCountTimes chooses
	 * between resending and giving up on the first tick.
	 */
	private Timer mReconnectTimer = null;
	private int mReconnectTimerCount = 0;
	private boolean mEnableCountTimes = false;
	private boolean mIsFrontCamera = true;
	/**
	 * Cleared by accept, reject, cancel, bye and busy so a later remotehandle event is ignored,
	 * and by the first remotehandle so it fires only once.
	 */
	private boolean mIsAcceptRemoteHandle = true;

	/**
	 * Record that the last audio/video switch came from the peer, so switchToAudio/switchToVideo
	 * do not echo it back and registerListener can replay it.
	 */
	private boolean bReceivedAudioConstrain = false;
	private boolean bSentAudioConstrain = false;
	private boolean bReceivedVideoConstrain = false;

	/**
	 * Callbacks for the app. Those from the signalling, renderer and network paths are posted
	 * through runOnUiThread; those raised inside public methods such as answer run on the caller's
	 * thread.
	 */
	public interface Listener {
		void onPeerCallDestroy();

		void onPeerCallConnected();

		void onPeerCallDisonnectAndRecover();

		void onPeerCallRequestFailure(int errorCode);

		void onPeerCallRinging();

		void onPeerCallBusy();

		void onPeerCallAccepted(String ptMessage);

		void onPeerCallRejected(String ptMessage);

		void onPeerCallCanceled(String ptMessage);

		void onPeerCallHungup();

		void onPeerCallUsingMobileData(UserCallback userCallback);

		void onFirstFrameRendered(int streamType);

		void onAudioDeviceChanged(Set<AudioDevice> availableAudioDevices, AudioDevice selectedAudioDevice);

		void onConnectionStatus(StatsReport[] reports);

		void onError(int errorCode);

		void onCustomMessageReceived(String message);

		void onRemoteHandle();

		void onAudioVideoSwitch(boolean audioOnly);

		void onPeerStreamStateChange(int streamType);
	}

	/**
	 * Secondary callbacks. Phone state and quality grade arrive through the listener paths shown
	 * below, and recorded audio is passed on directly from the WebRtcAudioRecord callback.
	 */
	public interface ExtraListener {
		void onTelephoneCallStateChanged(int state);

		void onQualityUpdate(int degree);

		void onGotSessionId(String sessionId, int roomCount);

		void onGotRecordAudioData(byte[] audioData, int bitsPerSample, int sampleRate, int channels, int frames);

		void onRequestOrientationChanged(boolean isLandscape);
	}

	/**
	 * Reconnect state. CONNECTED is set on ICE connect and FAILED on network change or recoverable
	 * error. The initiator goes to WAIT_ACK_MSG after sending reconnect, and the answerer waits in
	 * WAIT_RECONNECT_MSG. Either side moves to CLOSING before closing the peer connection, and
	 * onPeerConnectionClosed turns CLOSING into CONNECTING and rebuilds.
	 */
	private enum ConnectionState {
		NULL,
		CONNECTING,
		CONNECTED,
		FAILED,
		WAIT_NET_RECOVER,
		WAIT_RECONNECT_MSG,
		WAIT_ACK_MSG,
		CLOSING
	}

	private ConnectionState mConnectionState;

	private Listener listener;
	private ExtraListener extraListener;

	/**
	 * Runs on a java.util.Timer thread and hops to the UI thread, so it reads and writes the same
	 * fields as the message handlers without extra locking.
	 */
	private class ReconnectTimer extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With counting on, the first tick is 1 s after scheduling and each tick
					// resends and increments: ticks 1 to 21 send with counts 0 to 20, and tick 22
					// sees 21 > 20, gives up and reports error 102.
					if (mReconnectTimerCount > 20) {
						LogUtil.e(TAG, SUB_TAG, "mReconnectTimerCount time out,exit.");
						mReconnectTimer.cancel();
						mReconnectTimer = null;
						mReconnectTimerCount = 0;
						mConnectFail = true;

						LogUtil.e(TAG, SUB_TAG, "Error : Reconnect fail!");
						if (listener == null) {
							return;
						}
						listener.onError(102);
					} else {
						if ((initiator) && (mEnableCountTimes)) {
							LogUtil.d(TAG, SUB_TAG, "No answer, send reconnect msg again.");
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("type", "reconnect");
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
							sendLocalMessage(peerId, jsonObject.toString(), false);
							mReconnectTimerCount++;
						} else {
							LogUtil.e(TAG, SUB_TAG, "wait reconnect msg timeout.");
							mReconnectTimer.cancel();
							mReconnectTimer = null;
							mReconnectTimerCount = 0;
							mConnectFail = true;

							LogUtil.e(TAG, SUB_TAG, "Error : Reconnect fail!");
							if (listener == null) {
								return;
							}
							listener.onError(102);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns null when no desired size was configured, so the offer or answer carries no extras;
	 * otherwise the peer's onRemoteDescription reads the Desired-Resolution entry and resizes its
	 * capture.
	 */
	private Map<String, Object> buildSDPExtras() {
		if (videoDesiredWidth <= 0 || videoDesiredHeight <= 0) {
			return null;
		}

		Map<String, Object> extras = new HashMap<>();
		try {
			JSONObject resolution = new JSONObject();
			resolution.put("", videoDesiredWidth);
			resolution.put("", videoDesiredHeight);
			extras.put("Desired-Resolution", resolution);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extras;
	}

	/**
	 * Picks a code for the ping-back report. A connected call gives "000"; otherwise the first
	 * missing setup step wins, in the order the role reaches them. For example, an initiator that
	 * produced its SDP but never received the remote SDP gets "102".
	 */
	private String analyzeICEErrorCode() {
		if (hasCallConnected) {
			return  "000";
		} else {
			// The initiator produces its SDP before receiving one, while the answerer receives
			// first, so the two branches check the same four flags in a different order.
			if (initiator) {
				if (!hasCollectSdp) {
					return "104";
				} else if (!hasReceiveSdp){
					return "102";
				} else if(!hasCollectCandidate) {
					return "105";
				} else if(!hasReceiveCandidate) {
					return "103";
				}
			} else {
				if (!hasReceiveSdp) {
					return "102";
				} else if (!hasCollectSdp) {
					return "104";
				} else if(!hasReceiveCandidate) {
					return "103";
				} else if(!hasCollectCandidate) {
					return "105";
				}
			}
			// Reached only when all four checkpoints passed but ICE never connected; an
			// unrecoverable error in onPeerConnectionError decides between "101" and "106".
			if (hasConnectFailed) {
				return "101";
			} else if (hasOtherCauseError) {
				return "106";
			} else {
				return "107";
			}
		}
	}

	/**
	 * Throws if channel is null or the rtc native library fails to load. The constructor connects
	 * and registers this manager globally before it returns, so callers must call destroy even if
	 * they drop the instance.
	 */
	public RTCPeerCallGroupSipManager(Context context,
                                      RTCSignalChannel channel,
                                      RTCPeerCallGroupSipOptions options) throws Exception {
        super(context, channel);
        // Checked after super, so the base class has already received the channel before a null
        // one is rejected.
        if (channel == null) {
            throw new IllegalArgumentException("RTCPeerCallManager must be init with RTCSignalChannel");
        }

        this.initiator = options.initiator;
        this.qijuMode = options.qijuMode;
        this.useVideo = options.useVideo;
        this.mEnableAudioProcessing = options.enableAudioProcessing;
        this.mEnableAudioRecordData = options.enableAudioRecordData;
        this.mPreviewBeforeAnswer = options.previewBeforeAnswer;
        this.mRtcCallCaptureType = options.rtcCallCaptureType;
        this.mICustomizedVideoFrameGenerator = options.customizedVideoFrameGenerator;

        this.myId = options.myId;
        this.peerId = options.peerId;
        this.callASID = options.roomId;
        this.mCallId = options.callId;
        this.eglShareContext = options.eglShareContext;
        this.mPtMessage = options.ptMessage;
        this.mPeerCodecPref = options.peerCodecPref;

        // A 0 option means unset: 0x0 becomes 640x480, a maximum of 0 becomes 1000 and a minimum
        // of 0 becomes 30.
        this.videoWidth = options.videoWidth == 0 ? 640 : options.videoWidth;
        this.videoHeight = options.videoHeight == 0 ? 480 : options.videoHeight;
        this.videoMaxBitrate = options.videoMaxBitrate == 0 ? 1000 : options.videoMaxBitrate;
        this.videoMinBitrate = options.videoMinBitrate == 0 ? 30 : options.videoMinBitrate;
        this.videoDesiredWidth = options.videoDesiredWidth;
        this.videoDesiredHeight = options.videoDesiredHeight;

        this.localRenderLayout = options.localRenderLayout;
        this.remoteRenderLayout = options.remoteRenderLayout;
        this.localRenderScaleType = options.localRenderScaleType;
        this.remoteRenderScaleType = options.remoteRenderScaleType;

        // A per-renderer colour pair takes priority; a single non-zero backgroundColor is used for
        // both renderers; otherwise both stay 0.
        int[] colorResult = options.getBackgroundColors();
        if (colorResult != null) {
            localBackgroundColor = colorResult[0];
            remotegroundColor = colorResult[1];
        } else if (options.backgroundColor != 0) {
            localBackgroundColor = options.backgroundColor;
            remotegroundColor = options.backgroundColor;
        }

        // These are static settings on WebRtcAudioTrack and WebRtcAudioRecord, so they reset the
        // volume scale and mode for every call in the process, not just this one.
        WebRtcAudioTrack.setAudioTrackVolumeScale(100);
        WebRtcAudioRecord.setAudioRecordVolumeScale(100);
        WebRtcAudioTrack.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());
        WebRtcAudioRecord.setCommunicationMode(!RTCConfig.getInstance().isDisableVoIPMode());
        // Only when recording data was requested does this manager receive microphone buffers and
        // forward them to ExtraListener; destroy sets the callback back to null.
        WebRtcAudioRecord.setRecordDataCallback(mEnableAudioRecordData ? this : null);

        if (options.rtcVideoPreProcessEntity != null) {
            this.glVideoPreProcessHandler = options.rtcVideoPreProcessEntity.getGlVideoPreProcessHandler();
            this.drawTextureType = options.rtcVideoPreProcessEntity.getDrawTextureType();
        }

        localRender = new SurfaceViewRenderer(this.context);
        localRender.setId(R.id.local_surface_render);
        localRender.setRenderScaleType(this.localRenderScaleType);

        remoteRender = new SurfaceViewRenderer(this.context);
        remoteRender.setId(R.id.remote_surface_render);
        remoteRender.setRenderScaleType(this.remoteRenderScaleType);

		// Must exist before fetchQueuedSipMessage, which hands replayed offers and candidates to
		// it.
		appRtcClient = new SipRTCClient(this.context, this,
				new LooperExecutor(), options.needSplitSdp);

		initializeMqttClient();

		// The initiator makes a fresh asid; the answerer keeps the roomId from the options and
		// subscribes to its MQTT topic.
		if (initiator) {
            generateAndSetCallAsid();
        } else {
            setCallAsid();
        }

		// Runs after the asid is set so queued messages from other calls are filtered out, and
		// only on the answering side.
		fetchQueuedSipMessage();

		this.peerPingBack = new PeerStatsReporter(this.context, initiator, useVideo);
		this.qualityDegreeManager = new QualityDegreeManager();
		this.qualityDegreeManager.setListener(this);

		// Marks the SIP status as group-busy for the whole call; destroy sets it back to idle.
		SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);
		channel.registerTelephoneCallListener(this);

		MediaUtils.applyHardwareCapabilities(this.context);
		// Applies the peer codec preference from the options; a later negotiatevcodec event can
		// apply another one.
		handlePeerVCodecPreference(mPeerCodecPref);
		initializeLogger();
		initializeRenders();
		// Must run before startRTCConnect, which passes parternerConnectionParameters built here
		// to connectToRoom.
		initializePeerConnectionSetting();

		// Registers this instance globally; destroy unregisters it.
		RTCManagerContainer.getInstance().setPeerCallGroupSipManager(this);
		startRTCConnect();

		if (mPreviewBeforeAnswer) {
			showPreviewBeforeAnswer();
		}
    }

	@Override
	protected void onNetworkReachable(boolean isConnected) {

	}

	@Override
	protected Emitter.Listener getNetworkStatusListener() {
		// Network callbacks. A reconnection after the call was up triggers the reconnect
		// handshake, and a non-Wi-Fi network may first need the user's consent.
		return new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				boolean isConnected = (boolean) args[0];
				if (isConnected) {
					/** check net type changed **/
					int orgNetType = NetTypeUtils.getNetDetailType(context);
					// Only after a first ICE connection, since before that there is no recorded
					// network to compare against.
					if (mConnectedTimes > 0) {
						if (NetTypeChanged(orgNetType, mOrgConnectedNetType, mOrgWifiExtraName)) {
							// The initiator just marks the call FAILED; the reconnect is sent
							// further down once the network is acceptable.
							if (initiator) {
								if (mConnectionState == ConnectionState.CONNECTED) {
									mConnectionState = ConnectionState.FAILED;
									LogUtil.d(TAG, SUB_TAG, "send mConnectionState to FAILED.");
								}
							} else {
								// The answerer tells the initiator, closes its peer connection and
								// clears negotiation state, so the next offer is handled as new;
								// CLOSING makes onPeerConnectionClosed rebuild the connection.
								if (mConnectionState == ConnectionState.CONNECTED) {
									LogUtil.d(TAG, SUB_TAG, "send net_type_changed.");
									mConnectionState = ConnectionState.CLOSING;
									sendNetChangeMsg();
									if (peerConnectionClient != null) {
										peerConnectionClient.close();
										peerConnectionClient = null;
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

					// Without consent on a non-Wi-Fi network, the user is asked when the call has
					// failed, or when the answerer has already answered. Accepting stores the
					// choice and, for the initiator, sends the reconnect request.
					if ((!mAcceptMobileNet) && (orgNetType != NetTypeUtils.NET_SUB_TYPE_WIFI)) {
						boolean needAskUser = false;
						if (mConnectionState == ConnectionState.FAILED) {
							needAskUser = true;
						} else {
							if ((!initiator) && (hasLocalAnswer)) {
								needAskUser = true;
							}
						}
						if (needAskUser) {
							// A prompt cannot be shown while the activity is in the background, so
							// it is deferred to enterForeground.
							if (activityRunning) {
								mAskUserAcceptMobileAfterResume = false;
								if (listener != null) {
									listener.onPeerCallUsingMobileData(new UserCallback() {
										@Override
										public void onAccept(boolean askNext) {
											mAcceptMobileNet = true;
											NetTypeUtils.savePermanentMobileDataInfo(context,
													askNext && mAcceptMobileNet);
											sendReconnectRequest();
										}

										@Override
										public void onDeny() {
											mAcceptMobileNet = false;
											NetTypeUtils.savePermanentMobileDataInfo(context,
													mAcceptMobileNet);
										}
									});
								}
							} else {
								mAskUserAcceptMobileAfterResume = true;
							}
						}
					} else {
						// On Wi-Fi or with consent given, a failed initiator starts the reconnect
						// handshake at once.
						if ((mConnectionState == ConnectionState.FAILED) && (initiator)) {
							sendReconnectRequest();
						}
					}
				}

			}
		};
	}

	@Override
	protected void onListenersRegistered() {
		// Records that the base class finished registering the emitter listeners.
		bListenersRegistered = true;
	}

	@Override
	protected Emitter.Listener getMessageListener() {
		return new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				// Signalling messages are parsed on the UI thread, so every state change below is
				// serialised with the other UI-thread handlers.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String fromId = (String) args[0];
						String message = (String) args[1];

						try {
							JSONObject messageJSONObject = new JSONObject(message);

							String messageType = messageJSONObject.optString("type");
							if (TextUtils.isEmpty(messageType)) {
								//invalid message.
								return;
							}

							// Group-chat status events are matched by asid only, not by sender.
							if(messageType.equals("groupChat")) {

								String asId = messageJSONObject.optString("asid");
								String status = messageJSONObject.optString("status");
								JSONObject extra = messageJSONObject.optJSONObject("extra");

								LogUtil.d(TAG, SUB_TAG,
										"Got a p2p chat event(asid=" + asId + ", status=" + status + "): " + messageJSONObject);

								String currentAsid = getCallASID();

								// An event is dropped only when both asids are non-empty and
								// differ; an event without an asid is accepted.
								if ((!TextUtils.isEmpty(asId) && !TextUtils.isEmpty(currentAsid) &&
										!asId.equals(currentAsid))) {
									LogUtil.w(TAG, SUB_TAG, "Invalid asid, ignore this event");
									return;
								}

								if (TextUtils.isEmpty(status)) {
									return;
								}

								switch (status) {
									// Accept means the peer passed every setup stage, so all three
									// flags are set and queued local signalling is flushed and
									// cleared.
									case "accept_self": {
										String ptMessage = "";
										if (extra != null) {
											ptMessage = extra.optString("ptMessage");
										}
										hasProceeding = true;
										hasRemoteRing = true;
										hasRemoteAnswer = true;
										mIsAcceptRemoteHandle = false;
										sendQueuedLocalMessages(true);

										if (listener != null) {
											listener.onPeerCallAccepted(ptMessage);
										}
										break;
									}

									case "deny_self": {
										String ptMessage = "";
										if (extra != null) {
											ptMessage = extra.optString("ptMessage");
										}
										mIsAcceptRemoteHandle = false;
										if (listener != null) {
											listener.onPeerCallRejected(ptMessage);
										}
										break;
									}

									case "cancel_self": {
										String ptMessage = "";
										if (extra != null) {
											ptMessage = extra.optString("ptMessage");
										}
										if (listener != null) {
											listener.onPeerCallCanceled(ptMessage);
										}
										break;
									}

									// The first ack flushes the queue but keeps it, so accept_self
									// sends the same messages again; the peer drops exact repeats
									// through its MD5 check.
									case "ack_self": {
										if (!hasRemoteRing) {
											hasRemoteRing = true;
											sendQueuedLocalMessages(false);

											if (listener != null) {
												listener.onPeerCallRinging();
											}
										}
										break;
									}

									case "busy_self": {
										mIsAcceptRemoteHandle = false;
										if (listener != null) {
											listener.onPeerCallBusy();
										}
										break;
									}

									case "message": {
										String ptMessage = messageJSONObject.optString("content");
										if (listener != null) {
											listener.onCustomMessageReceived(ptMessage);
										}
										break;
									}

									// Multiple bye_self events produce a single onPeerCallHungup.
									case "bye_self": {
										if (!hasByeSelfReceived) {
											hasByeSelfReceived = true;
											if (listener != null) {
												listener.onPeerCallHungup();
											}
										}
										break;
									}

									default: {
										break;
									}
								}
							} else {
								// Other message types must come from peerId and, when they carry
								// an asid, match callASID.
								if (!peerId.equals(fromId)) {
									LogUtil.w(TAG, SUB_TAG,
											"It's not the calling peer's message! ignore it!");
									return;
								}
								String msgAsid = messageJSONObject.optString("asid");
								if(!TextUtils.isEmpty(msgAsid) && !msgAsid.equals(callASID)) {
									LogUtil.w(TAG, SUB_TAG, "receive sip msg with wrong asid.");
									return;
								}
								// Offer, answer and candidate go to SipRTCClient only the first
								// time their exact text is seen, so copies arriving over both the
								// channel and MQTT are handled once.
								switch (messageType) {
									case "offer":
										if (validMD5(message)) {
											if (appRtcClient != null) {
												appRtcClient.receiveOffer(message);
											}
										}
										break;
									case "answer":
										if (validMD5(message)) {
											if (appRtcClient != null) {
												appRtcClient.receiveAnswer(message);
											}
										}
										break;
									case "candidate":
										if (validMD5(message)) {
											if (appRtcClient != null) {
												appRtcClient.receiveCandidate(message);
											}
										}
										break;

									// The answerer's network changed. The initiator closes its
									// peer connection and enters CLOSING, unless it is already
									// closing or reconnecting.
									case "net_type_changed": {
										LogUtil.d(TAG, SUB_TAG, "receive net_type_changed.");
										if (initiator) {
											if (mConnectionState != ConnectionState.CLOSING
													&& mConnectionState != ConnectionState.CONNECTING) {
												mConnectionState = ConnectionState.CLOSING;

												if (mReconnectTimer != null) {
													mReconnectTimer.cancel();
													mReconnectTimer = null;
												}

												if (peerConnectionClient != null) {
													peerConnectionClient.close();
													peerConnectionClient = null;
												}
											} else {
												return;
											}
										}
										break;
									}

									// The answerer always acknowledges, even when the guard below
									// ignores the request, so the initiator's resend timer can
									// stop.
									case "reconnect": {
										LogUtil.d(TAG, SUB_TAG, "receive reconnect msg");
										if (!initiator) {
											if (mReconnectTimer != null) {
												mReconnectTimer.cancel();
												mReconnectTimer = null;
											}

											LogUtil.d(TAG, SUB_TAG, "receive reconnect msg, send ack.");

											JSONObject jsonObject = new JSONObject();
											try {
												jsonObject.put("type", "reconnect_ack");
											} catch (JSONException e) {
												throw new RuntimeException(e);
											}
											sendLocalMessage(peerId, jsonObject.toString(), false);

											// Only one teardown per reconnect: a repeated
											// reconnect while CLOSING or CONNECTING is
											// acknowledged but does not close again.
											if (mConnectionState != ConnectionState.CLOSING
													&& mConnectionState != ConnectionState.CONNECTING) {
												mConnectionState = ConnectionState.CLOSING;

												if (peerConnectionClient != null) {
													peerConnectionClient.close();
													peerConnectionClient = null;
												}

												if (appRtcClient != null) {
													appRtcClient.resetRemoteState();
												}

												MD5s.clear();
												bCreateAnswer = false;
											} else {
												return;
											}
										}
										break;
									}

									// Only an initiator waiting in WAIT_ACK_MSG acts on the ack,
									// which stops repeat acks from causing extra teardowns.
									case "reconnect_ack": {
										LogUtil.d(TAG, SUB_TAG, "receive reconnect_ack.");
										if ((initiator)
												&& (mConnectionState == ConnectionState.WAIT_ACK_MSG)) {
											mConnectionState = ConnectionState.CLOSING;
											if (mReconnectTimer != null) {
												mReconnectTimer.cancel();
												mReconnectTimer = null;
											}

											if (peerConnectionClient != null) {
												peerConnectionClient.close();
												peerConnectionClient = null;
											}
										} else {
											return;
										}
										break;
									}

									case "streamState": {
										boolean camera = messageJSONObject.optBoolean("camera");
										LogUtil.d(TAG, SUB_TAG,
												"receive stream state change, camera on: " + camera);

										if (listener != null) {
											listener.onPeerStreamStateChange(
													camera ? STREAM_CHANGE_VIDEO_ON : STREAM_CHANGE_VIDEO_OFF);
										}
										break;
									}

									// A missing video key counts as true. The flag records that
									// the switch came from the peer so switchToAudio/switchToVideo
									// do not send it back.
									case "constraints":
										LogUtil.d(TAG, SUB_TAG, "receive constraints");

										JSONObject constrain = messageJSONObject.optJSONObject("constraints");
										if (constrain == null) {
											LogUtil.w(TAG, SUB_TAG, "constraints message without constraints, ignore it!");
											break;
										}
										useVideo = constrain.optBoolean("video", true);
										if (useVideo) {
											bReceivedVideoConstrain = true;
										} else {
											bReceivedAudioConstrain = true;
										}
										if (listener != null) {
											listener.onAudioVideoSwitch(!useVideo);
										}
										break;

									default:
										LogUtil.w(TAG, SUB_TAG, "Unsupport message type! ignore it!");
										return;
								}
							}
						} catch (JSONException e) {
							LogUtil.e(TAG, SUB_TAG, "Error : " + e.getMessage());
							if (listener == null) {
								return;
							}
							listener.onError(306);
						}
					}
				});
			}
		};
	}

	@Override
	protected Emitter.Listener getEventListener() {
		return new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no listener registered, events are dropped entirely, including
						// negotiatevcodec, which does not use the listener.
						if (listener == null) {
							return;
						}

						String event = (String) args[0];
						String fromId = (String) args[1];
						String description = (String) args[2];

						if (!fromId.equals(peerId)) {
							LogUtil.e(TAG, SUB_TAG,
									"Filter this sip event : " + event + ", wrong peer id : " + fromId);
							return;
						}

						LogUtil.d(TAG, SUB_TAG, "Got a sip event : " + event + ", from : " + fromId);
						switch (event) {
							case "callfailure": {
								listener.onPeerCallRequestFailure(
										CallFailureParser.parse(description));
								break;
							}
							// Only the first remotehandle is reported, and none after the local
							// side has accepted, rejected, cancelled or hung up.
							case "remotehandle": {
								if (mIsAcceptRemoteHandle) {
									listener.onRemoteHandle();
									mIsAcceptRemoteHandle = false;
								}
								break;
							}
							case "negotiatevcodec": {
								handlePeerVCodecPreference(description);
								break;
							}

							default: {
								break;
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Adopts the peer's codec when its priority ranks ahead of the local one. The string is
	 * "priority-codec"; any other shape is ignored.
	 */
	private void handlePeerVCodecPreference(String peerVCodecPref) {
		if (TextUtils.isEmpty(peerVCodecPref)) {
			return;
		}

		// format: priority-codec
		String[] codecInfo = peerVCodecPref.split("-");
		// The 1 to 9 digit check means Integer.valueOf cannot overflow, since 999999999 fits in an
		// int; a peer at MINOR priority is ignored.
		if (codecInfo.length != 2 || !codecInfo[0].matches("\\d{1,9}") || Integer.valueOf(codecInfo[0])
				== RTCConfig.VideoCodecPriority.MINOR.ordinal()) {
			return;
		}

		if (RTCConfig.getInstance().getVideoCodecPriority()
				== RTCConfig.VideoCodecPriority.MINOR) {
			return;
		}

		// A configured value of -1 turns peer-driven codec fallback off.
		if (RTCConfig.getInstance().getPeerVideoHardwarePreferred() == -1) {
			return;
		}

		if (Integer.valueOf(codecInfo[0]) == RTCConfig.getInstance().getVideoCodecPriority().ordinal()) {
			return;
		}

		// A lower ordinal ranks ahead. For example, a peer sending priority 1 against a local
		// ordinal of 2 is adopted, while an equal value was already returned above.
		if (Integer.valueOf(codecInfo[0]) < RTCConfig.getInstance().getVideoCodecPriority().ordinal()) {
			this.peerPreferredCodec = codecInfo[1];
			MediaUtils.applyCodecFallback(codecInfo[1], Integer.valueOf(codecInfo[0]));
		}
	}

	/**
	 * Also drops the GL pre-process handler; callbacks that arrive afterwards find null listeners
	 * and are skipped.
	 */
	public void unregisterListener() {
		this.listener = null;
		this.extraListener = null;
		this.glVideoPreProcessHandler = null;
	}

    public void registerListener(Listener listener) {
        this.listener = listener;
		// Replays a switch the peer requested before the app registered. For example, a queued
		// constraints message with video false sets bReceivedAudioConstrain, so the listener gets
		// onAudioVideoSwitch(true).
		if (this.listener != null && (bReceivedAudioConstrain || bReceivedVideoConstrain)) {
			this.listener.onAudioVideoSwitch(!bReceivedVideoConstrain);
		}
    }

	public void registerExtraListener(ExtraListener listener) {
		this.extraListener = listener;
	}

	public String getCallASID() {
		return callASID;
	}

	/**
	 * 接听通话。
	 *
	 * @return true , 成功 ; false , 失败, 可能是当前网络不可用
	 */
	public boolean answer() {
		// Same as answer(String) with no pass-through data.
		return answer(null);
	}

	/**
	 * 接听通话
	 *
	 * @param ptMessage 接听过程自定义透传数据
	 * @return true , 成功 ; false , 失败, 可能是当前网络不可用
	 */
	public boolean answer(String ptMessage) {
		// GetNetType 1 or 3 answers at once; 2 needs mobile-data consent first; any other value
		// reports error 301 and returns false.
		netType = NetTypeUtils.GetNetType(context);
		if (netType == 2) {
			if (mAcceptMobileNet) {
				return answerInternal(ptMessage);
			} else {
				if (listener != null) {
					listener.onPeerCallUsingMobileData(new UserCallback() {
						@Override
						public void onAccept(boolean askNext) {
							mAcceptMobileNet = true;
							NetTypeUtils.savePermanentMobileDataInfo(context, askNext);
							answerInternal(ptMessage);
						}

						@Override
						public void onDeny() {
							mAcceptMobileNet = false;
							NetTypeUtils.savePermanentMobileDataInfo(context, false);
						}
					});
				}
				// Returns true before anything is sent: the answer happens in onAccept, and onDeny
				// only stores the refusal.
				return true;
			}
		} else if (netType == 1
				|| netType == 3) {
			return answerInternal(ptMessage);
		} else {
			LogUtil.e(TAG, SUB_TAG, "Error : " + context.getString(R.string.videotime_network_error));
			if (listener == null) {
				return false;
			}
			listener.onError(301);
			return false;
		}
	}

	public boolean bye() {
		// Same as bye(String) with no pass-through data.
		return bye(null);
	}

	public boolean bye(String ptMessage) {
		LogUtil.d(TAG, SUB_TAG, "bye clicked, initiator: "
				+ initiator + " hasRemoteAnswer: " + hasRemoteAnswer + " hasLocalAnswer: " + hasLocalAnswer);
		// The call state picks the message. A connected call on either side is hung up; otherwise
		// the initiator cancels its invite and the answerer rejects it.
		if (initiator) {
			if (hasRemoteAnswer) {
				return hungup();
			}
			return cancel(ptMessage);
		}
		if (hasLocalAnswer) {
			return hungup();
		}
		return reject(ptMessage);
	}

    /**
     * 邀请多人或指定人，异步返回。
     *
     * @return true , 成功 ; false , 失败, 可能是当前网络不可用
     */
    public boolean invite() {
        // With no list, inviteInternal sends an empty device list, which it logs as inviting all
        // devices.
        return invite(null);
    }

    /**
     * 邀请通话。
     *
     */
    public boolean invite(List<String> peerIdList) {
        // Needs a peerId and follows the same network and consent rules as answer, including
        // returning true while the consent prompt is open.
        if (TextUtils.isEmpty(peerId)) {
        	return false;
		}

        String jsondevices = StringUtils.formatDeviceListString(peerIdList);
        netType = NetTypeUtils.GetNetType(context);

        if (netType == 2) {
            if (mAcceptMobileNet) {
                return inviteInternal(TextUtils.isEmpty(jsondevices) ? null : jsondevices);
            } else {
                if (listener != null) {
                    listener.onPeerCallUsingMobileData(new UserCallback() {
                        @Override
                        public void onAccept(boolean askNext) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context, askNext);
                            inviteInternal(TextUtils.isEmpty(jsondevices) ? null : jsondevices);
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context, false);
                        }
                    });
                }
                return true;
            }
        } else if (netType == 1
                || netType == 3) {
            return inviteInternal(TextUtils.isEmpty(jsondevices) ? null : jsondevices);
        } else {
            LogUtil.e(TAG, SUB_TAG, "Error : " + context.getString(R.string.videotime_network_error));
            if (listener == null) {
                return false;
            }
            listener.onError(301);
            return false;
        }
    }

	/**
	 * The flags are set before anything is sent, so remote candidates arriving later are added
	 * straight to the peer connection.
	 */
	private boolean answerInternal(String ptMessage) {
		hasLocalAnswer = true;
		callConnectingTimeMs = System.currentTimeMillis();

        if (useVideo) {
            if (localRender != null) {
                localRender.setVisibility(View.VISIBLE);
            }
            if (localRenderLayout != null) {
                localRenderLayout.setVisibility(View.VISIBLE);
            }
            if (remoteRender != null) {
                remoteRender.setVisibility(View.VISIBLE);
            }
            if (remoteRenderLayout != null) {
                remoteRenderLayout.setVisibility(View.VISIBLE);
            }
        }

		// Sets the asid again and subscribes to this side's MQTT topic before any signalling goes
		// out.
		setCallAsid();

		addQueuedIceCandidates();

		// Sends the accept first and only then sets hasAnswerAck, so onLocalMessageReady switches
		// from queueing to direct sending; the flush afterwards sends and clears what was held.
		boolean result = sendAcceptSelfMessage(ptMessage);
        hasAnswerAck = true;
		sendQueuedLocalMessages(true);
		return result;
	}

	/**
	 * Each invite gets a new callId made from the asid plus the current time in milliseconds.
	 */
	private boolean inviteInternal(String peerIdList) {
		mCallId = callASID + "_" + System.currentTimeMillis();

		isInviteSent = true;
        if (TextUtils.isEmpty(peerIdList)) {
            LogUtil.i(TAG, SUB_TAG, "invite all devices");
            peerIdList = "";
        } else {
            LogUtil.i(TAG, SUB_TAG, "invite specified devices: " + peerIdList);
        }
        return sendInviteSelfMessage(peerIdList, useVideo);
	}

	private boolean hungup() {
		LogUtil.d(TAG, SUB_TAG, "User choose hangup.");

		return sendByeSelfMessage();
	}

	private boolean cancel(String ptMessage) {
		LogUtil.d(TAG, SUB_TAG, "User choose cancel, " + ptMessage);

		return sendCancelSelfMessage(ptMessage);
	}

	private boolean reject(String ptMessage) {
		LogUtil.d(TAG, SUB_TAG, "User choose reject, " + ptMessage);

		return sendDenySelfMessage(ptMessage);
	}

	private void cancelTimer() {
		if (recallTimer != null) {
			LogUtil.d(TAG, SUB_TAG, "cancel the timer");
			recallTimer.cancel();
		} else {
			LogUtil.e(TAG, SUB_TAG, "recallTimer is null");
		}
	}

	@Override
	public void enterBackground() {
		// Capture is paused only for video calls; an audio-only call keeps its peer connection
		// untouched.
		activityRunning = false;
		if (null != peerConnectionClient) {
			if (useVideo) {
				peerConnectionClient.stopVideoCapture();
			}
		}
	}

	@Override
	public void enterForeground() {
		activityRunning = true;
		if (null != peerConnectionClient) {
			if (useVideo) {
				peerConnectionClient.startVideoCapture();
			}
		}

		// Shows a mobile-data prompt deferred while in the background, or reconnects at once if
		// consent was already given.
		if (mAskUserAcceptMobileAfterResume) {
			if (mAcceptMobileNet) {
				sendReconnectRequest();
			} else {
				if (listener != null) {
					listener.onPeerCallUsingMobileData(new UserCallback() {
						@Override
						public void onAccept(boolean askNext) {
							mAcceptMobileNet = true;
							NetTypeUtils.savePermanentMobileDataInfo(context,
									askNext && mAcceptMobileNet);
							sendReconnectRequest();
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

	private boolean useCamera2() {
		return Camera2Enumerator.isSupported(context);
	}

	/**
	 * Prefers the first front camera that yields a capturer, then tries the other cameras, and
	 * returns null if none works.
	 */
	private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
		final String[] deviceNames = enumerator.getDeviceNames();

		// First, try to find front facing camera
		LogUtil.d(TAG, SUB_TAG, "Looking for front facing cameras.");
		for (String deviceName : deviceNames) {
			if (enumerator.isFrontFacing(deviceName)) {
				LogUtil.d(TAG, SUB_TAG, "Creating front facing camera capturer.");
				CameraVideoCapturer videoCapturer =  enumerator.createCapturer(deviceName, null);

				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}

		// Front facing camera not found, try something else
		LogUtil.d(TAG, SUB_TAG, "Looking for other cameras.");
		for (String deviceName : deviceNames) {
			if (!enumerator.isFrontFacing(deviceName)) {
				LogUtil.d(TAG, SUB_TAG, "Creating other camera capturer.");
				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

				if (videoCapturer != null) {
					return videoCapturer;
				}
			}
		}

		return null;
	}

	private VideoCapturer createCustomCapturer() {
		if (this.mICustomizedVideoFrameGenerator != null) {
			VideoCapturer videoCapturer = new CustomizedVideoCapturer(this.mICustomizedVideoFrameGenerator);
			return videoCapturer;
		} else {
			LogUtil.e(TAG, SUB_TAG, "Failed to create custom capturer: frame generator is null.");
			return null;
		}
	}

	/**
	 * Uses the custom frame generator when the capture type asks for it, otherwise the Camera1
	 * API. The result is stored in videoCapturer, which flash control later casts to
	 * Camera1Capturer.
	 */
	private VideoCapturer createVideoCapturer() {
	    VideoCapturer videoCapturer;

		if (this.mRtcCallCaptureType == RTCCallCaptureType.CUSTOM_CAPTURE) {
			LogUtil.d(TAG, SUB_TAG, "Creating customized video capturer.");
			videoCapturer = createCustomCapturer();
		} else {
            LogUtil.d(TAG, SUB_TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }

		this.videoCapturer = videoCapturer;
		if (this.videoCapturer == null) {
			LogUtil.e(TAG, SUB_TAG, "Failed to create video capture");
			return null;
		}

		return this.videoCapturer;
	}

	public void setAcceptMobileNet(boolean acceptMobileNet) {
		mAcceptMobileNet = acceptMobileNet;
	}

	/**
	 * Reports a change when the type differs, or on the same Wi-Fi type when a recorded extra name
	 * no longer matches. For example, Wi-Fi before and after with a different extra name returns
	 * true.
	 */
	private boolean NetTypeChanged(int netType, int lastNetType, String wifiExtraName) {
		if (netType != lastNetType) {
			LogUtil.d(TAG, SUB_TAG, "net type changed");
			return true;
		} else if ((netType == NetTypeUtils.NET_SUB_TYPE_WIFI) && (wifiExtraName != null)) {
			if (!(wifiExtraName.equals(NetTypeUtils.getWifiExtraName(context)))) {
				LogUtil.d(TAG, SUB_TAG, "wifi net type changed");
				return true;
			}
		}

		return false;
	}

	/**
	 * Initiator only. It moves to WAIT_ACK_MSG before sending, so a fast reconnect_ack already
	 * passes its state check, then resends every second through ReconnectTimer.
	 */
	private void sendReconnectRequest() {
		if (!initiator) {
			return;
		}

		LogUtil.d(TAG, SUB_TAG, "local net recover and send reconnect msg.");

		// Any running timer is cancelled and dropped, so the null check below always creates a new
		// one.
		if (mReconnectTimer != null) {
			mReconnectTimer.cancel();
			mReconnectTimer = null;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "reconnect");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		mConnectionState = ConnectionState.WAIT_ACK_MSG;
		sendLocalMessage(peerId, jsonObject.toString(), false);

		if (mReconnectTimer == null) {
			LogUtil.d(TAG, SUB_TAG, "create mReconnectTimer.");
			mReconnectTimer = new Timer();
		}

		if (mReconnectTimer != null) {
			mReconnectTimerCount = 0;
			mEnableCountTimes = true;
			mReconnectTimer.schedule(new ReconnectTimer(), 1000, 1000);
		} else {
			LogUtil.d(TAG, SUB_TAG, "mReconnectTimer is " + mReconnectTimer);
		}
	}

	/**
	 * Answerer only. It stops any wait timer, since the initiator will rebuild the connection
	 * after this message.
	 */
	private void sendNetChangeMsg() {
		if (initiator) {
			return;
		}

		LogUtil.d(TAG, SUB_TAG, "local net type changed and send netchange msg.");

		if (mReconnectTimer != null) {
			mReconnectTimer.cancel();
			mReconnectTimer = null;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "net_type_changed");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		sendLocalMessage(peerId, jsonObject.toString(), false);
	}

	/**
	 * Updates useVideo only when a channel exists, but always records whether audio-only was sent.
	 */
	private void sendAudioContraints(boolean isOpenVideo) {
        if (channel != null) {
        	useVideo = isOpenVideo;
			sendLocalMessage(peerId, getAudioOnlyMessage(isOpenVideo), false);
        }
		bSentAudioConstrain = !isOpenVideo;
    }

	/**
	 * Unlike the other status messages this goes out through sendNeedCodecPrefMessage. ptMessage
	 * is added only when non-empty, so extra may be an empty object.
	 */
	private boolean sendAcceptSelfMessage(String ptMessage) {
		if (channel == null) {
			return false;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "groupChat");
			jsonObject.put("roomId", callASID);
			jsonObject.put("callId", mCallId);
			jsonObject.put("asid", callASID);
			jsonObject.put("status", "accept_self");
			JSONObject extra = new JSONObject();
			if (!TextUtils.isEmpty(ptMessage)) {
				extra.put("ptMessage", ptMessage);
			}
			jsonObject.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After any local decision a remotehandle event no longer reaches the listener.
		mIsAcceptRemoteHandle = false;
		return channel.sendNeedCodecPrefMessage(peerId, jsonObject.toString());
	}

	private boolean sendCancelSelfMessage(String ptMessage) {
		if (channel == null) {
			return false;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "groupChat");
			jsonObject.put("roomId", callASID);
			jsonObject.put("callId", mCallId);
			jsonObject.put("asid", callASID);
			jsonObject.put("status", "cancel_self");
			JSONObject extra = new JSONObject();
			if (!TextUtils.isEmpty(ptMessage)) {
				extra.put("ptMessage", ptMessage);
			}
			jsonObject.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIsAcceptRemoteHandle = false;
		return channel.sendMessage(peerId, jsonObject.toString());
	}

	private boolean sendDenySelfMessage(String ptMessage) {
		if (channel == null) {
			return false;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "groupChat");
			jsonObject.put("roomId", callASID);
			jsonObject.put("callId", mCallId);
			jsonObject.put("asid", callASID);
			jsonObject.put("status", "deny_self");
			JSONObject extra = new JSONObject();
			if (!TextUtils.isEmpty(ptMessage)) {
				extra.put("ptMessage", ptMessage);
			}
			jsonObject.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIsAcceptRemoteHandle = false;
		return channel.sendMessage(peerId, jsonObject.toString());
	}

	private boolean sendByeSelfMessage() {
		if (channel == null) {
			return false;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "groupChat");
			jsonObject.put("roomId", callASID);
			jsonObject.put("callId", mCallId);
			jsonObject.put("asid", callASID);
			jsonObject.put("status", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIsAcceptRemoteHandle = false;
		return channel.sendMessage(peerId, jsonObject.toString());
	}

	/**
	 * Returns false without a channel or own id.
	 */
	private boolean sendInviteSelfMessage(String peerIdList, boolean isOpenVideo) {
		if (null == channel || TextUtils.isEmpty(myId)) {
			return false;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "groupChat");
			jsonObject.put("callId", mCallId);
			jsonObject.put("roomId", callASID);
			jsonObject.put("Reset", true);
			jsonObject.put("status", "inviteMessage_self");
			jsonObject.put("asid", callASID);

			JSONObject extra = new JSONObject();
			extra.put("type", isOpenVideo ? "video" : "audio");
			if (!TextUtils.isEmpty(mPtMessage)) {
				extra.put("ptMessage", mPtMessage);
			}
			jsonObject.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean success;
		// In this group mode the invite is sent to the user's own id with the device list, so
		// peerId must equal myId or nothing is sent.
		if (!myId.equals(peerId)) {
			LogUtil.e("", SUB_TAG, "using PeerCallGroupSip but myId is not equal to peerId");
			return false;
		} else {
			success = null != channel
					&& channel.sendMessage(myId, jsonObject.toString(), peerIdList, true);
		}
		return success;
	}

	/**
	 * Posted to the UI thread because the constructor may run elsewhere; only the local preview is
	 * shown before answering.
	 */
	private void showPreviewBeforeAnswer() {
		runOnUiThread(new Runnable() {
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
	 * Synchronized because it is reached from the UI thread, from the camera-switch callback path
	 * and from public calls.
	 */
	private synchronized void updateVideoView() {
		if (remoteRender == null || localRender == null) {
			return;
		}

		// Without a peer connection the feeds count as not swapped. Only one renderer is mirrored,
		// and only for a front camera.
		boolean isSwappedFeeds = peerConnectionClient != null
				? peerConnectionClient.isFrontCamera()
				: false;

		remoteRender.setScalingType(scalingType);
		remoteRender.setMirror(isSwappedFeeds && mIsFrontCamera);
		localRender.setMirror(!isSwappedFeeds && mIsFrontCamera);

		// Hides the local preview for audio-only calls or after a camera failure.
		if (!useVideo) {
			localRender.setVisibility(View.INVISIBLE);
			if (localRenderLayout != null) {
				localRenderLayout.setVisibility(View.INVISIBLE);
			}
		}

		if (mOpenCameraFailure) {
			LogUtil.e(TAG, SUB_TAG, "open camera failure, disable preview");
			localRender.setVisibility(View.INVISIBLE);
			if (localRenderLayout != null) {
				localRenderLayout.setVisibility(View.INVISIBLE);
			}
		}

		localRender.requestLayout();
		remoteRender.requestLayout();
	}

	/**
	 * Both timestamps start here. connectToRoom needs parternerConnectionParameters, which
	 * initializePeerConnectionSetting builds first.
	 */
	private void startRTCConnect() {

		callStartedTimeMs = System.currentTimeMillis();
		callBuildupTimeMs = System.currentTimeMillis();

		appRtcClient.connectToRoom(parternerConnectionParameters, initiator);

		audioManager = AudioManager2.create(context.getApplicationContext(), false,
				new AudioManager2.AudioManagerEvents() {
			@Override
			public void onAudioDeviceChanged(
					final Set<AudioDevice> availableAudioDevices, final AudioDevice selectedAudioDevice) {
				// Device changes can come from other threads, so they are posted to the UI thread
				// before reaching the listener.
				RTCPeerCallGroupSipManager.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onAudioDeviceChanged(availableAudioDevices, selectedAudioDevice);
						}
					}
				});
			}
		});

		LogUtil.d(TAG, SUB_TAG, "Initializing the audio manager...");
		audioManager.start();

		// Starts on the speakerphone with Bluetooth SCO allowed.
		setSpeakerphoneOn(true, false);
	}

	@Override
	public void onMqttConnectionComplete(boolean reconnect) {

	}

	@Override
	public void onMqttConnectionLost(String cause) {

	}

	@Override
	public void onMqttMessageDelivered() {

	}

	/**
	 * Role filters apply: only the answerer takes offers and only the initiator takes answers,
	 * while candidates go to either side after the MD5 check.
	 */
	@Override
	public void onMqttMessageReceived(String message) {
		try {
			LogUtil.d(TAG, SUB_TAG, "mqtt onMessageReceived: " + message);
			JSONObject messageJSONObject = new JSONObject(message);
			// getString throws when type is missing, which the catch below turns into a logged
			// stack trace.
			String messageType = messageJSONObject.getString("type");
			String msgAsid = messageJSONObject.optString("asid");
			if(!TextUtils.isEmpty(msgAsid) && !msgAsid.equals(callASID)) {
				LogUtil.w(TAG, SUB_TAG, "receive queued sip msg with wrong asid.");
				return;
			}
			switch (messageType) {
				case "offer":
					if (initiator) {
						return;
					}

					if (validMD5(message)) {
						if (appRtcClient != null) {
							appRtcClient.receiveOffer(message);
						}
					}
					break;
				case "answer":
					if (!initiator) {
						return;
					}

					if (validMD5(message)) {
						if (appRtcClient != null) {
							appRtcClient.receiveAnswer(message);
						}
					}
					break;
				case "candidate":
					if (!validMD5(message)) {
						return;
					}

					if (appRtcClient != null) {
						appRtcClient.receiveCandidate(message);
					}
					break;


				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * nextInt() divided by 100000 is between -21474 and 21474, so the number is 78526 to 121474.
	 * For example, 1234567890 gives 12345 + 100000 = 112345, then the timestamp and myId follow.
	 */
	private void generateAndSetCallAsid() {
		callASID = "Android_" + String.valueOf(new Random().nextInt() / 100000 + 100000)
				+ "_" + System.currentTimeMillis() + "_" + myId;
		channel.setGroupChatASID(callASID);
	}

	/**
	 * Subscribes to this side's MQTT topic as well as setting the channel asid.
	 */
	private void setCallAsid() {
		channel.setGroupChatASID(callASID);
		subscribeMqttMessage();
	}

	/**
	 * The client id comes from the device id; the broker address depends on the debug flag. This
	 * manager receives all MQTT events.
	 */
	private void initializeMqttClient() {
		String clientId = "Android_mqtt_" + SdkUtils.getDeviceId(context);
		mqttClient = new MqttClient(context,
				RTCConfig.getInstance().isDebug() ? "tcp://203.0.113.10:1883" : "",
				clientId, RTCConfig.getInstance().getUid(), RTCConfig.getInstance().getToken());
		mqttClient.setListener(this);
	}

	/**
	 * Publishes to "<asid>/<peerId>", the topic the peer subscribes to as its own "<asid>/<myId>".
	 */
	private void publishMqttMessage(String message) {
		if (mqttClient == null || TextUtils.isEmpty(callASID)) {
			return;
		}

		String topic = callASID + "/" + peerId;
		mqttClient.publish(topic, message);
	}

	private void subscribeMqttMessage() {
		if (mqttClient == null || TextUtils.isEmpty(callASID)) {
			return;
		}

		// Subscribes only while isConnected() reports false.
		if (!mqttClient.isConnected()) {
			String topic = callASID + "/" + myId;
			mqttClient.subscribe(topic);
		}
	}

	/**
	 * Once an asid exists every outgoing message carries it, which the peer uses to filter; MQTT
	 * publishing is only asked for when sending SDP and candidates before the call connects.
	 */
	private void sendLocalMessage(String parternerId, String message, boolean needPublishMqtt) {
		if (!TextUtils.isEmpty(callASID)) {
			message = rebuildMessage(message, callASID);
		}

		if (channel != null) {
			channel.sendMessage(parternerId, message);
		}

		if (needPublishMqtt) {
			publishMqttMessage(message);
		}
	}

	/**
	 * Returns the message unchanged if it is not valid JSON.
	 */
	private String rebuildMessage(String message, String asid) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			jsonObject.put("asid", asid);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}

	private void initializePeerConnectionSetting() {
		// Clamps both bitrates to 30..10000. For example, a maximum of 50000 becomes 10000 and a
		// minimum of 5 becomes 30.
		boolean noAudioProcessing = !mEnableAudioProcessing;

        if (videoMaxBitrate < 30) {
            videoMaxBitrate = 30;
            LogUtil.w(TAG, SUB_TAG, "Maximum video bitrate cannot smaller than 30k.");
        } else if (videoMaxBitrate > 10000) {
            videoMaxBitrate = 10000;
            LogUtil.w(TAG, SUB_TAG, "Maximum video bitrate cannot bigger than 10M.");
        }

        if (videoMinBitrate < 30) {
            videoMinBitrate = 30;
            LogUtil.w(TAG, SUB_TAG, "Minimum video bitrate cannot smaller than 0k.");
        } else if (videoMinBitrate > 10000) {
            videoMinBitrate = 10000;
            LogUtil.w(TAG, SUB_TAG, "Minimum video bitrate cannot bigger than 10M.");
        }

        // Taken after clamping but before the qijuMode override, so that override changes the
        // maximum but not the start bitrate.
        int videoStartBitrate = videoMaxBitrate;

        boolean isEncodeHWAvalable = false;
        boolean encForceSW = false;
        // When hardware is enabled but reports no codec name, software is forced; otherwise the
        // hardware flag follows whether a name was found.
        if (MediaUtils.getEncoderHWEnable(context) == 1) {
			String encCodecName = MediaUtils.getEncoderCodecName(context);
			if (!encCodecName.equals("")) {
				isEncodeHWAvalable = true;
			} else {
				encForceSW = true;
			}
        }

        boolean decForceSW = false;
        boolean isDecodeHWAvalable = false;
        if (MediaUtils.getDecoderHWEnable(context) == 1) {
			String decCodecName = MediaUtils.getDecoderCodecName(context);
			if (!decCodecName.equals("")) {
				isDecodeHWAvalable = true;
			} else {
				decForceSW = true;
			}
        }

        if (this.qijuMode) {
            this.videoWidth = 1280;
            this.videoHeight = 720;
            this.videoMaxBitrate = 1000;
        }

        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                true, true,
                false, false, videoWidth, videoHeight,
                15, videoMinBitrate, videoMaxBitrate,
                videoStartBitrate, "", true,
                true, encForceSW, isEncodeHWAvalable,
                decForceSW, isDecodeHWAvalable, 64, "OPUS",
                noAudioProcessing, false, false,
                false, false, false,
                true, false, true, null);

		parternerConnectionParameters = new SignalingClient.SignalingConfig(peerId, RTCConfig.getInstance().getUid());

		// PeerConnectionClient is a shared instance: it is reset before initialize so settings
		// from an earlier call are not carried over.
		peerConnectionClient = PeerConnectionClient.getInstance();
		if (peerConnectionClient != null) {
			peerConnectionClient.reset();
			peerConnectionClient.initialize(context, peerConnectionParameters, this);

            // Audio-only calls stop capture right away.
            if (!useVideo) {
                peerConnectionClient.stopVideoCapture();
            }
		}

	}

	/**
	 * Writes the call log under the storage root. Throws if the rtc native library cannot be
	 * loaded, which aborts the constructor.
	 */
	private void initializeLogger() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("", Locale.CHINESE);
		String date = df.format(new Date());
		String path = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir()
				+ File.separator + "";
		String controlMode = initiator ? "" : "";
		String logName = path + File.separator + controlMode + myId + "_" + peerId
				+ "_" + date + "." + RTCConfig.getInstance().getAppId() + ".txt";
		File container = new File(path);
		// mkdir creates only the last directory, so the parent directories are expected to exist.
		if (!container.exists()) {
			container.mkdir();
		}
		LogUtil.LogLevel logLevel = RTCConfig.getInstance().getLog4jLevel();
		LogUtil.configureLog(logName, TAG, logLevel);

		boolean loadNativeLibSuccess = Logging.loadNativeLibrary();
		if (!loadNativeLibSuccess) {
			throw new Exception("failed to load rtc native lib.");
		}

		Logging.enableLogRegister();
		LogUtil.d(TAG, SUB_TAG, "Start single video call log : <" + myId + "> and <" + peerId + ">.");
		LogUtil.d(TAG, SUB_TAG, "" + SdkUtils.getSdkInfo());
		LogUtil.d(TAG, SUB_TAG, "Sip Stack Info : " + channel.sipStackInfo());
	}

	/**
	 * Uses the caller's EGL context when given; otherwise it creates its own and shares that
	 * context with both renderers and with createPeerConnection.
	 */
	private void initializeRenders() {
		if (eglShareContext != null) {
			rootEglBase = EglBase.create(eglShareContext);
		} else {
			rootEglBase = EglBase.create();
			eglShareContext = rootEglBase.getEglBaseContext();
		}

		LogUtil.d(TAG, SUB_TAG, "eglShareContext: " + eglShareContext);

		localRender.init(eglShareContext, new RendererCommon.RendererEvents() {
			@Override
			public void onFirstFrameRendered() {
				RTCPeerCallGroupSipManager.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hasLocalFirstFrameRendered = true;
						LogUtil.d(TAG, SUB_TAG, "localRender: onFirstFrameRendered");
						if (listener != null) {
							listener.onFirstFrameRendered(STREAM_TYPE_LOCAL_STREAM);
						}
					}
				});
			}

			@Override
			public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

			}
		});
		remoteRender.init(eglShareContext, new RendererCommon.RendererEvents() {
			@Override
			public void onFirstFrameRendered() {
				RTCPeerCallGroupSipManager.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hasRemoteFirstFrameRendered = true;
						LogUtil.d(TAG, SUB_TAG, "remoteRender: onFirstFrameRendered");
						updateVideoView();
						if (listener != null) {
							listener.onFirstFrameRendered(STREAM_TYPE_REMOTE_STREAM);
						}
					}
				});
			}

			@Override
			public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

			}
		});


		localRender.setMirror(mIsFrontCamera);
		// Puts the local preview above the remote surface where the two overlap.
		localRender.setZOrderMediaOverlay(true);
		localRender.setScalingType(scalingType);
		remoteRender.setScalingType(scalingType);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		localRender.setLayoutParams(params);
		if(localRenderLayout != null) {
			localRenderLayout.removeAllViews();
			localRenderLayout.addView(localRender);
		}
		remoteRender.setLayoutParams(params);
		if (remoteRenderLayout != null) {
            remoteRenderLayout.removeAllViews();
            remoteRenderLayout.addView(remoteRender);
        }

		// The answerer keeps both views hidden until answerInternal or the preview-before-answer
		// option shows them.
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

    /**
     * Opened on the first ICE connection. The header is filled from callASID and myId, and the
     * logger is dropped if its file cannot be opened, so stats logging is then skipped.
     */
    private void openDataLogger() {
        LogHeader logHeader = new LogHeader();
        logHeader.sdkVersion = ClientTypeHelper.getClientCode();
        logHeader.userId = callASID;
        logHeader.roomId = myId;

        peerDataLogger = new PeerDataLogger(logHeader, RTCConfig.getInstance().getLogRootdir());
        if (!peerDataLogger.openLogFile()) {
            peerDataLogger = null;
        }
    }

	private void closeDataLogger() {
		if (peerDataLogger != null) {
			peerDataLogger.closeLogFile();
			peerDataLogger = null;
		}
	}

	/**
	 * The answerer replays offers, candidates and constraints the channel queued for this peer
	 * before the manager existed. Constraints only set flags here; registerListener reports them
	 * later.
	 */
	private void fetchQueuedSipMessage() {
		if (!initiator && channel != null) {
			String peerId = this.peerId;
			List<String> queuedSipMessages = channel.getQueuedSipMessages(peerId);
			for (String message : queuedSipMessages) {
				try {
					JSONObject messageJSONObject = new JSONObject(message);
					String messageType = messageJSONObject.optString("type");
					String msgAsid = messageJSONObject.optString("asid");
					if (!TextUtils.isEmpty(msgAsid) && !msgAsid.equals(callASID)) {
						LogUtil.w(TAG, SUB_TAG, "receive queued sip msg with wrong asid.");
						continue;
					}
					switch (messageType) {
						case "offer":
							if (validMD5(message)) {
								if (appRtcClient != null) {
									appRtcClient.receiveOffer(message);
								}
							}
							break;
						case "candidate":
							if (validMD5(message)) {
								if (appRtcClient != null) {
									appRtcClient.receiveCandidate(message);
								}
							}
							break;
						case "constraints": {
							JSONObject constrain = messageJSONObject.optJSONObject("constraints");
							if (constrain == null) {
								break;
							}
							useVideo = constrain.optBoolean("video", true);
							if (useVideo) {
								bReceivedVideoConstrain = true;
							} else {
								bReceivedAudioConstrain = true;
							}
							break;
						}

						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onConnectedToRoom(final SignalingClient.SignalingParameters params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onConnectedToRoom");
				onConnectedToRoomInternal(params);
			}
		});
	}

	/**
	 * Runs for the first connect and after every reconnect, each time creating a fresh capturer
	 * and peer connection on the shared client.
	 */
	private void onConnectedToRoomInternal(final SignalingClient.SignalingParameters params) {
		long delta = System.currentTimeMillis() - callBuildupTimeMs;

		if (peerConnectionClient == null) {
			LogUtil.e(TAG, SUB_TAG, "ConnectedToRoomInternal for non-initilized peer connection.");
			return;
		}

		signalingParameters = params;
		videoCapturer = createVideoCapturer();

		peerConnectionClient.createPeerConnection(eglShareContext, localRender, remoteRender,
				videoCapturer, signalingParameters);


		// The initiator starts negotiation; the answerer asks SipRTCClient to flush the remote
		// messages it is holding.
		if (signalingParameters.initiator) {
			// Create offer. Offer SDP will be sent to answering client in
			// PeerConnectionEvents.onLocalDescription event.
			peerConnectionClient.createOffer();
		} else {
			if (appRtcClient != null) {
				appRtcClient.flushPendingRemote();
			}
		}
	}

	public void onChannelClose() {
		LogUtil.d(TAG, SUB_TAG, "onChannelClose");
		destroy();
	}

	@Override
	public void onChannelError(String description) {
		LogUtil.d(TAG, SUB_TAG, "onChannelError : " + description);
		if (listener == null) {
			return;
		}
		listener.onError(306);
	}

	/**
	 * A null argument is reported as error 306, but the message still goes on through the code
	 * below.
	 */
	@Override
	public void onLocalMessageReady(String parternerId, String message) {
		if (parternerId == null
				|| message == null) {
			LogUtil.e(TAG, SUB_TAG, "Error : parternerId or message is null!");
			if (listener != null) {
				listener.onError(306);
			}
		}

		// Queue SDP or ICE candidate messages until the peer's accept/ack has been handled.
		if (!initiator) {
			if (hasAnswerAck) {
				// The answerer sends directly after its accept. The MQTT copy is only published
				// until the call first connects.
				sendLocalMessage(parternerId, message, !hasCallConnected);
				return;
			} else if (queuedMessages == null) {
				queuedMessages = new CopyOnWriteArrayList<>();
			}
		} else {
			// Unlike the answerer branch this one does not return, so after ringing a message is
			// both sent and added to the queue.
			if (hasRemoteRing) {
				sendLocalMessage(parternerId, message, !hasCallConnected);
			} else if (queuedMessages == null) {
				queuedMessages = new CopyOnWriteArrayList<>();
			}
		}

		addMessageToQueue(message);
	}

	/**
	 * Keeps at most 100 messages by dropping the oldest. For example, the 101st add removes entry
	 * 0 first.
	 */
	private void addMessageToQueue(String message) {
		if (queuedMessages == null) {
			queuedMessages = new CopyOnWriteArrayList<>();
		}
		if (queuedMessages.size() >= 100) {
			queuedMessages.remove(0);
		}
		queuedMessages.add(message);
		LogUtil.d(TAG, SUB_TAG, "Add a message in queue message buffer first.");
	}

	/**
	 * Each held message goes out over the channel and MQTT; clear is false for ack_self so
	 * accept_self can send them again.
	 */
	private void sendQueuedLocalMessages(boolean clear) {
		if (queuedMessages.size() > 0) {
			LogUtil.d(TAG, SUB_TAG,
					"Still have " + queuedMessages.size() + " messages at queue messages buffer, check it.");

			for (String message : queuedMessages) {
				sendLocalMessage(peerId, message, true);
			}

			if (clear) {
				LogUtil.d(TAG, SUB_TAG, "Clear queue messages buffer.");
				clearQueuedMessages();
			} else {
				LogUtil.d(TAG, SUB_TAG, "Don't clear queue messages buffer.");
			}
		} else {
			LogUtil.d(TAG, SUB_TAG, "No message at queue messages buffer.");
		}
	}

	private void clearQueuedMessages() {
		if (queuedMessages != null) {
			queuedMessages.clear();
		}
	}

	@Override
	public void onRemoteDescription(final SessionDescription sdp, final Map<String, Object> extras) {
		// The delay is measured before the hop to the UI thread, so it reflects when SipRTCClient
		// delivered the SDP.
		final long delta = System.currentTimeMillis() - callBuildupTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onRemoteDescription");
				hasReceiveSdp = true;
				if (peerConnectionClient == null) {
					LogUtil.e(TAG, SUB_TAG, "Received remote SDP for non-initilized peer connection.");
					return;
				}

				Iterator<Map.Entry<String, Object>> iterator = extras.entrySet().iterator();
				while (iterator.hasNext()){
					Map.Entry<String, Object> entry = iterator.next();
					LogUtil.d(TAG, SUB_TAG,
							"onRemoteDescription extra key="
									+ entry.getKey() + ", value=" + entry.getValue());
					// Applies the peer's desired resolution to local capture at 15 fps; a bad
					// value is logged and the SDP is still applied.
					if (!TextUtils.isEmpty(entry.getKey()) &&
							"Desired-Resolution".equalsIgnoreCase(entry.getKey())) {
						try {
							JSONObject desireSizeJson = (JSONObject) entry.getValue();
							int remoteDesiredWidth = desireSizeJson.optInt("");
							int remoteDesiredHeight = desireSizeJson.optInt("");

							peerConnectionClient.setVideoResolution(remoteDesiredWidth, remoteDesiredHeight,
									15);
						} catch (Exception e) {
							LogUtil.e(TAG, SUB_TAG, e.getMessage());
						}
					}
				}

				LogUtil.d(TAG, SUB_TAG, "Received remote "
						+ sdp.type + ", delay=" + delta + "");
				peerConnectionClient.setRemoteDescription(sdp, peerPreferredCodec);
				// The remote SDP is always applied, but the answerer creates an answer only once
				// per negotiation.
				if (!initiator) {
					if (bCreateAnswer) {
						LogUtil.w(TAG, SUB_TAG, "Already receive remote sdp, ignore it and ignore create answer.");
						return;
					}

					bCreateAnswer = true;
					LogUtil.d(TAG, SUB_TAG, "Creating ANSWER...");
					peerConnectionClient.createAnswer();

				}
			}
		});
	}

	@Override
	public void onRemoteIceCandidate(final IceCandidate candidate) {
		final long delta = System.currentTimeMillis() - callBuildupTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onRemoteIceCandidate");
				// Counts all candidates, even those arriving before a peer connection exists.
				receivedCanCounts++;
				if (receivedCanCounts >= 3) {
					hasReceiveCandidate = true;
				}
				if (peerConnectionClient == null) {
					LogUtil.e(TAG, SUB_TAG,
							"Received ICE candidate for non-initilized peer connection.");
					return;
				}
				LogUtil.d(TAG, SUB_TAG,
						"Received remote Ice Candidate, delay=" + delta + "");
				// The answerer buffers candidates until it has answered; answerInternal replays
				// them.
				if (initiator) {
					peerConnectionClient.addRemoteIceCandidate(candidate);
				} else {
					if ((hasLocalAnswer)) {
						peerConnectionClient.addRemoteIceCandidate(candidate);
					} else {
						if (remoteIceCandidates == null) {
							remoteIceCandidates = new CopyOnWriteArrayList<>();
						}
						remoteIceCandidates.add(candidate);
					}
				}
			}
		});
	}


	/**
	 * Replays buffered candidates without removing them from the list.
	 */
	private void addQueuedIceCandidates() {
		if (remoteIceCandidates != null) {
			for (IceCandidate candidate : remoteIceCandidates) {
				if (peerConnectionClient != null) {
					peerConnectionClient.addRemoteIceCandidate(candidate);
				}
			}
		}
	}

	/**
	 * 屏幕反转
	 */
	public synchronized void switchVideoViews() {
		// Does nothing until the call is connected and remote video has been drawn; it then flips
		// the camera and remirrors the views.
		if (!hasCallConnected) {
			return;
		}
		if (!hasRemoteFirstFrameRendered) {
			return;
		}
		if (peerConnectionClient != null) {
			peerConnectionClient.flipCamera();
			updateVideoView();
		}
	}

	/**
	 * Hashes the full message text, so a resent message with any changed field, such as a
	 * different asid, counts as new.
	 */
	private boolean validMD5(String message) {
		String md5 = DigestUtils.encodeMD5(message);
		if (MD5s.contains(md5)) {
			LogUtil.d(TAG, SUB_TAG, "message md5 false");
			return false;
		} else {
			LogUtil.d(TAG, SUB_TAG, "message md5 true");
			MD5s.add(md5);
			return true;
		}
	}

	@Override
	public void onIceGatheringComplete() {
		final long delta = System.currentTimeMillis() - callBuildupTimeMs;
		LogUtil.d(TAG, SUB_TAG, "onIceGatheringComplete");
		LogUtil.d(TAG, SUB_TAG, "ICE gathering completed, delay=" + delta + "");
	}

	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		final long delta = System.currentTimeMillis() - callBuildupTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onLocalDescription");
				// Marks the local SDP checkpoint for analyzeICEErrorCode; signalling parameters
				// decide whether it goes out as offer or answer.
				hasCollectSdp = true;
				if (appRtcClient != null) {
					LogUtil.d(TAG, SUB_TAG,
							"Sending " + sdp.type + ", delay=" + delta + "");
					if (signalingParameters.initiator) {
						appRtcClient.sendOffer(sdp, buildSDPExtras());
					} else {
						appRtcClient.sendAnswer(sdp, buildSDPExtras());
					}
				}
			}
		});
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		final long delta = System.currentTimeMillis() - callBuildupTimeMs;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onIceCandidate");
				// The collected checkpoint needs three local candidates, the same threshold as for
				// received ones.
				collectedCanCounts++;
				if (collectedCanCounts >= 3) {
					hasCollectCandidate = true;
				}
				if (appRtcClient != null) {
					LogUtil.d(TAG, SUB_TAG,
							"Sending Ice Candidate, delay=" + delta + "");
					appRtcClient.sendLocalCandidate(candidate);
				}
			}
		});
	}

	@Override
	public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
		LogUtil.d(TAG, SUB_TAG, "onIceCandidatesRemoved");
	}

	@Override
	public void onStreamAdded(MediaStream stream) {
	}

	@Override
	public void onStreamRemoved(MediaStream stream) {
	}

	/**
	 * Every ICE connect, including after a reconnect, records the network in use and stops the
	 * reconnect timers.
	 */
	@Override
	public void onIceConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onIceConnected");
				iceConnected = true;
				hasCallConnected = true;

				// The -1 sentinel limits timing and data-logger setup to the first connection.
				if (iceConnectedDurationTimesMs == -1) {
					iceConnectedDurationTimesMs = System.currentTimeMillis() - callConnectingTimeMs;

					callConnectedTimeMs = System.currentTimeMillis();
					openDataLogger();
				}

				mConnectedTimes++;

				// An audio-only call stops capture once connected, since onConnectedToRoomInternal
				// always creates a capturer.
				if (!useVideo) {
					LogUtil.d(TAG, SUB_TAG, "receive a audio call, stop local video publish");
					if (peerConnectionClient != null) {
						peerConnectionClient.stopVideoCapture();
					}
				}

                // Stats collection every 1000 ms is only started when a listener is registered,
                // and is skipped if the peer connection is already gone.
                if (listener != null) {
                    if (peerConnectionClient == null) {
                        LogUtil.w(TAG, SUB_TAG, "Call is connected in closed or error state");
                        return;
                    }
					peerConnectionClient.startStatsCollection(true, 1000);
                    listener.onPeerCallConnected();
                }

                mConnectionState = ConnectionState.CONNECTED;
                // Connecting on mobile data counts as consent; on Wi-Fi consent is cleared and the
                // Wi-Fi extra name recorded for NetTypeChanged.
                mOrgConnectedNetType = NetTypeUtils.getNetDetailType(context);
				if (mOrgConnectedNetType != NetTypeUtils.NET_SUB_TYPE_WIFI) {
					mAcceptMobileNet = true;
				} else {
					mAcceptMobileNet = false;
					mOrgWifiExtraName = NetTypeUtils.getWifiExtraName(context);
				}

				if (null != recallTimer) {
					recallTimer.cancel();
					recallTimer = null;
				}
				if (mReconnectTimer != null) {
					mReconnectTimer.cancel();
					mReconnectTimer = null;
				}

				// Audio output switches to media or voice-call mode according to the VoIP setting.
				if (audioManager != null) {
                    audioManager.setEnabled(true);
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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, SUB_TAG, "onIceDisconnected");

				if (listener != null) {
					listener.onPeerCallDisonnectAndRecover();
				}

				iceConnected = false;
				// Resets the base time so later delay logs are measured from the disconnect.
				callBuildupTimeMs = System.currentTimeMillis();

				int activedNetWorkType = NetTypeUtils.getNetDetailType(context);
				// With no network the state waits for recovery. With a network the answerer waits
				// for the initiator's reconnect, while the initiator keeps its state and reacts to
				// the error callback.
				if (activedNetWorkType == NetTypeUtils.NET_SUB_TYPE_NONE) {
					LogUtil.d(TAG, SUB_TAG, "net is unavailable.");
					mConnectionState = ConnectionState.WAIT_NET_RECOVER;

				} else {
					if (initiator) {
						return;
					}
					mConnectionState = ConnectionState.WAIT_RECONNECT_MSG;
				}
			}
		});
	}

	@Override
	public void onPeerConnectionClosed() {
		LogUtil.d(TAG, SUB_TAG, "onPeerConnectionClosed");

		// Only a close made for a reconnect (CLOSING) rebuilds. It reinitializes the shared client
		// and reconnects the room; onConnectedToRoom then creates the new peer connection.
		if (mConnectionState == ConnectionState.CLOSING) {
			LogUtil.d(TAG, SUB_TAG, "connectToParterner...");
			mConnectionState = ConnectionState.CONNECTING;

			peerConnectionClient = PeerConnectionClient.getInstance();
			if (peerConnectionClient != null) {
				peerConnectionClient.initialize(context, peerConnectionParameters, this);
				if (appRtcClient != null) {
					appRtcClient.connectToRoom(parternerConnectionParameters, initiator);
				}
			}
		}
	}

	@Override
	public void onPeerConnectionStatsReady(final StatsReport[] reports) {
		// Grading, data logging and ping-back run on the stats thread; only the listener call is
		// posted to the UI thread.
		if (qualityDegreeManager != null) {
			qualityDegreeManager.analyze(reports, !useVideo);
		}

        if (peerDataLogger != null) {
            peerDataLogger.updateStats(reports);
        }

		if (peerPingBack != null) {
			peerPingBack.processStatsReports(reports);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onConnectionStatus(reports);
				}
			}
		});
	}

	@Override
	public void onPeerConnectionError (final String description, final boolean recoverable) {
		LogUtil.e(TAG, SUB_TAG, "onPeerConnectionError error: " + description);

		// Unrecoverable errors are classified by text. A camera error reports 302 only for video
		// calls but always hides the preview; the others report 304, 305 or 306.
		if (!recoverable) {
			hasOtherCauseError = true;
			if (description.contains("[Camera error]")) {
				if (listener != null && useVideo) {
					listener.onError(302);
				}
				mOpenCameraFailure = true;
			} else if (description.contains("[MediaCodecVideoDecoder error]")) {
				if (listener == null) {
					return;
				}
				listener.onError(304);
			} else if (description.contains("[MediaCodecVideoEncoder error]")) {
				if (listener == null) {
					return;
				}
				listener.onError(305);
			} else {

				if (listener == null) {
					return;
				}
				listener.onError(306);
			}
		} else {
			// A recoverable error marks the call FAILED. Only an ICE failure after at least one
			// connection tries to reconnect; anything else reports 101 and sets the flags
			// analyzeICEErrorCode reads.
			mConnectionState = ConnectionState.FAILED;

			if (description.contains("ICE connection failed.")
					&& (mConnectedTimes != 0)) {
				if (description.contains("ICE connection failed.")) {
					if (initiator) {
						int activedNetWorkType = NetTypeUtils.getNetDetailType(context);
						if (activedNetWorkType != NetTypeUtils.NET_SUB_TYPE_NONE) {
							int orgNetType = NetTypeUtils.getNetDetailType(context);
							// After a move to mobile data without consent, the initiator waits;
							// the network listener asks the user and sends the reconnect.
							if (NetTypeChanged(orgNetType, mOrgConnectedNetType, mOrgWifiExtraName)
									&& (orgNetType != NetTypeUtils.NET_SUB_TYPE_WIFI)
									&& (!mAcceptMobileNet)) {
								LogUtil.d(TAG, SUB_TAG, "wait user make choice. ");
								return;
							}

							LogUtil.d(TAG, SUB_TAG, "onPeerConnectionError,send reconnect msg.");

							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("type", "reconnect");
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}

							mConnectionState = ConnectionState.WAIT_ACK_MSG;
							sendLocalMessage(peerId, jsonObject.toString(), false);

							if (mReconnectTimer == null) {
								LogUtil.d(TAG, SUB_TAG, "create mReconnectTimer.");
								mReconnectTimer = new Timer();
							}

							mReconnectTimerCount = 0;
							mEnableCountTimes = true;
							mReconnectTimer.schedule(new ReconnectTimer(), 1000, 1000);
						} else {
							LogUtil.d(TAG, SUB_TAG,
									"ActivedNetWorkType is NET_SUB_TYPE_NONE and wait net recover.");
							if (mReconnectTimer == null) {
								LogUtil.d(TAG, SUB_TAG, "create Timer wait for localnet recover.");
								mReconnectTimer = new Timer();
							}

							mReconnectTimerCount = 0;
							mEnableCountTimes = false;
							mReconnectTimer.schedule(new ReconnectTimer(), 30*1000);
						}
					} else {
						// The answerer waits 30 s for the initiator's reconnect; the reconnect
						// handler cancels this timer.
						if (mReconnectTimer == null) {
							LogUtil.d(TAG, SUB_TAG, "create mReconnectTimer for answer side.");
							mReconnectTimer = new Timer();
						}

						mConnectionState = ConnectionState.WAIT_RECONNECT_MSG;
						mReconnectTimerCount = 0;
						mEnableCountTimes = false;
						mReconnectTimer.schedule(new ReconnectTimer(), 30*1000);
					}
				}
			} else {
				LogUtil.e(TAG, SUB_TAG, "onPeerConnectionError, unhandled, exit");
				mConnectFail = true;
				hasConnectFailed = true;

                if (listener == null) {
                    return;
                }
                listener.onError(101);
            }

		}
	}

	/**
	 * The camera state message is sent even when capture is kept running because releaseCamera is
	 * false.
	 */
	public void closeMyCamera(boolean releaseCamera) {
		LogUtil.d(TAG, SUB_TAG, "close my camera");
		if(null != peerConnectionClient && releaseCamera) {
			peerConnectionClient.stopVideoCapture();
		}
		sendCameraStateChanges(false);
	}

	public void openMyCamera() {
		LogUtil.d(TAG, SUB_TAG, "open my camera");

		if(null != peerConnectionClient) {
			peerConnectionClient.startVideoCapture();
		}
		sendCameraStateChanges(true);
	}

	/**
	 * Sent over the channel only, never over MQTT; the peer reports it through
	 * onPeerStreamStateChange.
	 */
	private void sendCameraStateChanges(boolean on) {
		if (channel != null) {
			sendLocalMessage(peerId, getCameraStateChangeMessage(on), false);
		}
	}

	private String getCameraStateChangeMessage(boolean on) {
		JSONObject message = new JSONObject();
		try {
			message.put("type", "streamState");
			message.put("camera", on);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message.toString();
	}

	/**
	 * Audio is always requested, and the on argument sets video.
	 */
	private String getAudioOnlyMessage(boolean on) {
		JSONObject message = new JSONObject();
		try {
			message.put("type", "constraints");
			message.put("myuid", userId);

			JSONObject constraints = new JSONObject();
			constraints.put("audio", true);
			constraints.put("video", on);
			message.put("constraints", constraints);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message.toString();
	}

	/**
	 * Only tells the peer when the switch started locally; a switch the peer asked for just clears
	 * its flag. useVideo is cleared only if a peer connection exists.
	 */
	public void switchToAudio() {
		LogUtil.d(TAG, SUB_TAG, "audio constraints " + bReceivedAudioConstrain);
		if (!bReceivedAudioConstrain) {
			sendAudioContraints(false);
		} else {
			bReceivedAudioConstrain = false;
		}

        if(null != peerConnectionClient) {
        	useVideo = false;
            peerConnectionClient.stopVideoCapture();
        }

        if (localRender != null) {
            localRender.setVisibility(View.GONE);

            if (localRenderLayout != null) {
                localRenderLayout.setVisibility(View.GONE);
            }

        }
	}

	/**
	 * Mirror of switchToAudio: starts capture, shows the local preview, and tells the peer only if
	 * it did not ask for the switch.
	 */
	public void switchToVideo() {
		LogUtil.d(TAG, SUB_TAG, "video constraints " + bReceivedVideoConstrain);
		if (!bReceivedVideoConstrain) {
			sendAudioContraints(true);
		} else {
			bReceivedVideoConstrain = false;
		}

        if(null != peerConnectionClient) {
        	useVideo = true;
            peerConnectionClient.startVideoCapture();
        }

		if (localRender != null) {
			localRender.setVisibility(View.VISIBLE);

			if(localRenderLayout != null) {
				localRenderLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void flashLightOn() {
		flashLightControlInternal(true);
	}

	public void flashLightOff() {
		flashLightControlInternal(false);
	}

	/**
	 * Works only with a rear Camera1 capturer whose parameters are readable; torch mode on means
	 * on, flash off means off.
	 */
	private synchronized void flashLightControlInternal(boolean onOff) {
		if (mIsFrontCamera) {
			LogUtil.w(TAG, SUB_TAG, "Failed to turn off flash light: front camera");
			return;
		}

		if (videoCapturer == null || !(videoCapturer instanceof Camera1Capturer)) {
			LogUtil.e(TAG, SUB_TAG, "Failed to turn off flash light, camera destroy.");
			return;
		}

		Camera.Parameters cameraParameters = ((Camera1Capturer) videoCapturer).getCameraParameters();
		if (cameraParameters == null) {
			LogUtil.e(TAG, SUB_TAG, "Failed to control flash light. Camera.Parameters is null");
			return;
		}

		LogUtil.d(TAG, SUB_TAG, "Flash light " + (onOff ? "" : "off"));
		cameraParameters.setFlashMode(onOff ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		// Set camera flash parameter.
		((Camera1Capturer) videoCapturer).setCameraParameters(cameraParameters);
	}

	public void switchCamera() {
		switchCamera(null);
	}

	/**
	 * On success the front/back state is stored and mirroring updated, with the view refresh
	 * posted to the UI thread; the callback may be null.
	 */
	public void switchCamera(final RTCActionCallback<Boolean> callback) {
		if(null != peerConnectionClient) {

            peerConnectionClient.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    LogUtil.d(TAG, SUB_TAG, "switchCamera: " + isFrontCamera);
                    if (callback != null) {
                        callback.onSuccess(isFrontCamera);
                    }

                    mIsFrontCamera = isFrontCamera;
                    if (peerConnectionClient != null) {
                        peerConnectionClient.setMirror(mIsFrontCamera);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
							updateVideoView();
                        }
                    });
                }

                @Override
                public void onCameraSwitchError(String description) {
                    LogUtil.d(TAG, SUB_TAG, "Fail to switchCamera : " + description);
                    if (callback != null) {
                        callback.onFailure(description);
                    }
                }
            });

		}
	}

	/**
	 * Idempotent through hasDestroyResource. Signalling stops first, then the peer connection
	 * closes before the renderers and the EGL base they share are released.
	 */
	@Override
	public void destroy() {
        if (hasDestroyResource) {
            LogUtil.d(TAG, SUB_TAG, "Has already destroy the resources");
            return;
        }
        hasDestroyResource = true;

		// Measured from callConnectedTimeMs, which stays 0 when ICE never connected.
		callDurationTimesMs = System.currentTimeMillis() - callConnectedTimeMs;
		if (mReconnectTimer != null) {
			mReconnectTimer.cancel();
			mReconnectTimer = null;
		}

		activityRunning = false;

		// Destroy appRtcClient
		if (appRtcClient != null) {
			appRtcClient.disconnect();
			appRtcClient = null;
		}

		if (peerConnectionClient != null) {
			peerConnectionClient.setMirror(true);
            peerConnectionClient.setAudioEnabled(false);
			peerConnectionClient.close();
			peerConnectionClient = null;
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

		if (mqttClient != null) {
			mqttClient.disconnect();
		}

        WebRtcAudioRecord.setRecordDataCallback(null);
        closeDataLogger();
		rootEglBase.release();

		// The ping-back report runs before the channel's SIP state is cleared, and reads the call
		// flags as they stand at teardown.
		doPeerPingBack();
		channel.clearAllNativeSipStatus();
		channel.unregisterTelephoneCallListener();
		channel.clearQueuedSipMessage();

		RTCManagerContainer.getInstance().unsetPeerCallGroupSipManager();
		SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);

		super.destroy();
	}

	private void doPeerPingBack() {
		// The ICE error code is computed now, from the checkpoints reached by the end of the call;
		// the report is sent only when the config asks for ping-back.
		peerPingBack.setCallState(isInviteSent, hasLocalAnswer, hasRemoteAnswer, hasProceeding,
				hasAnswerAck, hasCallConnected, NetTypeUtils.GetNetType(context),
				iceConnectedDurationTimesMs, callStartedTimeMs, callConnectedTimeMs,
				myId, NetTypeUtils.getNetDetail(context), analyzeICEErrorCode());

		if (RTCConfig.getInstance().isNeedPingback()) {
			peerPingBack.reportAll();
		}
	}

	public void setMicrophoneMute(boolean on) {
		if (null != audioManager) {
			audioManager.setMicrophoneMute(on);
		}
	}

	/**
	 * Picks speaker or earpiece; disableBluetooth turns Bluetooth SCO off.
	 */
	public void setSpeakerphoneOn(boolean on, boolean disableBluetooth) {
		if (null != audioManager) {
			audioManager.selectAudioDevice(on ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE);
			audioManager.setBluetoothScoEnabled(!disableBluetooth);
		}
	}

	/**
	 * Static scale on the audio library, so it applies process-wide and the next manager's
	 * constructor resets it to 100.
	 */
	public void setAudioRecordVolume(int level) {
		WebRtcAudioRecord.setAudioRecordVolumeScale(level);
	}

	public void setAudioPlayerVolume(int level) {
		WebRtcAudioTrack.setAudioTrackVolumeScale(level);
	}

	public void startVideo() {
		if(null != peerConnectionClient) {
			peerConnectionClient.startVideoCapture();
		}
	}

	/**
	 * Moves the local renderer into a new container, clearing the old one. A null container is
	 * ignored, and the scaling is forced to aspect-fill.
	 */
	public void resetLocalRenderContainer(FrameLayout pLocalRenderLayout) {
        if (pLocalRenderLayout == null) {
            return;
		}

        if (this.localRenderLayout != null) {
            this.localRenderLayout.removeAllViews();
            this.localRenderLayout = null;
        }

        this.localRenderLayout = pLocalRenderLayout;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		this.localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
		this.localRender.setLayoutParams(params);

        this.localRenderLayout.addView(this.localRender);

        updateVideoView();
    }

	public void resetRemoteRenderContainer(FrameLayout pRemoteRenderLayout) {
		if (null == pRemoteRenderLayout) {
			return;
		}

		if (null != this.remoteRenderLayout) {
			this.remoteRenderLayout.removeAllViews();
			this.remoteRenderLayout = null;
		}

		this.remoteRenderLayout = pRemoteRenderLayout;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		this.remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
		this.remoteRender.setLayoutParams(params);

		this.remoteRenderLayout.addView(this.remoteRender);

		updateVideoView();
	}

	@Override
	public void onSipHangUp() {

	}

	/**
	 * Passes the phone state on as the matching TelephonyManager constant; nothing is sent when no
	 * extra listener is registered.
	 */
	@Override
	public void onTelephoneCallRinging() {
		LogUtil.d(TAG, SUB_TAG, "onTelephoneCallRinging");
		if (extraListener != null) {
			extraListener.onTelephoneCallStateChanged(TelephonyManager.CALL_STATE_RINGING);
		}
	}

	@Override
	public void onTelephoneCallIdle() {
		LogUtil.d(TAG, SUB_TAG, "onTelephoneCallIdle");
		if (extraListener != null) {
			extraListener.onTelephoneCallStateChanged(TelephonyManager.CALL_STATE_IDLE);
		}
	}

	@Override
	public void onTelephoneCallOffHook() {
		LogUtil.d(TAG, SUB_TAG, "onTelephoneCallOffHook");
		if (extraListener != null) {
			extraListener.onTelephoneCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
		}
	}

	@Override
	public void onQualityDegreeReady(final int degree) {
		// Grades come from the stats thread and are posted to the UI thread.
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
	public void onWebRtcAudioRecordDataReady(final byte[] audioData,
											 final int bitsPerSample,
											 final int sampleRate,
											 final int channels,
											 final int frames) {
		// Buffers are passed on without a thread hop.
		if (extraListener != null) {
			extraListener.onGotRecordAudioData(audioData, bitsPerSample, sampleRate, channels, frames);
		}
	}
}
