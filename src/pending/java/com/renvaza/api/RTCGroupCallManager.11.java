package com.renvaza.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.renvaza.bean.AudioDevice;
import com.renvaza.bean.SessionIDEntity;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.media.MediaUtils;
import com.renvaza.pingback.GroupCallPingBack;
import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.token.TokenGenerator;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.conference.i_2;
import com.intel.webrtc.conference.m;
import com.intel.webrtc.conference.t;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.k;
import com.intel.webrtc.base.o;
import com.intel.webrtc.base.q;
import com.intel.webrtc.base.r;
import com.intel.webrtc.base.u;
import com.intel.webrtc.base.v;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * Drives one group call room. Each room action runs as a RoomHandler message, and results come
 * back through listener callbacks on the UI thread.
 */
public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener, RTCSignalChannel.TelephoneCallListener,
        a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    private j_2 localStream;
    private r lastMixedStream;
    private r lastForwardStream;
    private r lastScreenStream;

    private String mMyId;
    private String mMyChannelId;
    private String mRoomId;
    private String mEncodeToken;
    private int mRoomUserCount;
    /**
     * Set to true when a screen stream is subscribed; it feeds the group video type choice.
     */
    private boolean mShareScreenMode;
    private boolean bRenderSwitched;

    private String mRecorderId;
    private boolean mIsUserDisconnect;
    private boolean useCamera;
    private boolean mIsAudioOnly;
    private boolean mHasStartSelfVideo;
    private boolean mAutoRenderControl;
    private String mSubscriptionId;
    private boolean mSubscribeOnly;
    /**
     * A negative value requests no layout; see case 101.
     */
    private int mMixedLayoutId;
    private boolean mCameraOpenStatus;

    /**
     * A value of 0 means use the publish default: max 300, min 30, start half of max.
     */
    private int videoOutMaxBitrate;
    private int videoOutMinBitrate;
    private int videoOutStartBitrate;

    private long callStartedTimeMs;
    private long callConnectingTimeMs;
    private boolean mCustomCameraRotate;

    private Uri mLocalRenderBgImageUri;
    private String mSessionId;
    private int mRoomType;

    private BaseListener baseListener;
    private ExtraListener extraListener;

    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private a_2 mRoom;
    /**
     * Copy-on-write lists give iterators a snapshot, so additions from the join callback do not
     * disturb a reader in progress.
     */
    private List<r> mixedStreamLists = new CopyOnWriteArrayList<>();
    private List<t> historyUserLists = new CopyOnWriteArrayList<>();
    // Bit flags: 0x1 mixed stream, 0x10 forward stream, 0x100 screen stream subscribed
    private int subscribeState;
    private org.bradarex.apprtc.a_2 audioManager;
    private ConnectStatus mConnectStatus;
    private boolean isLocalVideoOn;
    private GroupVideoType mGroupVideoType;
    /**
     * Reset to 0 after every successful join.
     */
    private int mAutoRetryTimes;
    private boolean bUserDenyUseMobile;
    private RoomEventCallback mRoomEventCallback;
    private RTCActionCallback mRecordEventCallback;
    private String mDeviceId;
    private GroupCallPingBack groupPingBack;

    /**
     * Callbacks for room, stream, device and recording events. They are invoked through
     * runOnUiThread.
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

        void onConnectionStatus(ConnectionStats stats, boolean isLocal);

        void onGroupCallUsingMobileData(int networkType, UserCallback listener);

        void onSyncDataReceived(String msg);

        void onFirstFrameRendered(int streamType);

        void onFirstFrameAvailable(int streamType);

        void onRecordStarted(String url);

        void onRecordStoped(String url);
    }

    /**
     * Adds call signalling events (accept, reject, busy, cancel) and custom messages to the base
     * callbacks.
     */
    public interface Listener extends BaseListener {
        void onGroupCallAccepted(String userId, String token);

        void onGroupCallRequestFailure(String token, int errorCode);

        void onGroupCallRejected(String userId, String token);

        void onGroupCallBusy(String userId);

        void onGroupCallCancel(String userId, String token);

        void onGroupCallUserByeSelf();

        void onGroupCallRemoteHandle();

        void onCustomMessageReceived(String sender, String msg);
    }

    /**
     * Optional callbacks for live show, quality, telephone state and session id updates.
     */
    public interface ExtraListener {
        void onLiveShowEnded();

        void onLiveShowStarted();

        void onEtherpadOpened();

        void onQualityUpdate(int degree);

        void onTelephoneCallStateChanged(int callState);

        void onGotSessionId(String sessionId, int sessionType);
    }

    /**
     * Which remote view layout is active. NONE triggers no mode switch after a subscription.
     */
    private enum GroupVideoType {
        SELF,
        MIXED,
        FORWARD,
        SCREEN,
        NONE
    }

    /**
     * CONNECTED is set only after a join succeeds. Failed joins and leaves set DISCONNECTED.
     */
    private enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    // Handles room messages: token, join/leave, publish/subscribe, output streams, recording,
    // local/remote audio and video control, and data/command sending.
    private class RoomHandler extends Handler {

        /**
         * Messages 97 to 115 each start one asynchronous room action. Results that touch views or
         * listeners are posted to the UI thread.
         */
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "RoomHandler msg == " + msg.what);
            switch(msg.what) {
            // Case 97 only prefetches a token. The join in case 100 reuses it when it is not
            // empty.
            case 97:
                mEncodeToken = TokenGenerator.getToken(mRoomId, mMyId, mDeviceId);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "get token = " + (TextUtils.isEmpty(mEncodeToken) ? "empty" : "***"));
                break;
            case 98:
                mRoom.b(new com.intel.webrtc.base.a_2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "leave room success.");
                        // State changes after leaving run on the UI thread. A successful leave
                        // only resets status and the self-video flag, while a failed leave
                        // releases the local stream and reports onRoomDisconnected.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mConnectStatus = ConnectStatus.DISCONNECTED;
                                mHasStartSelfVideo = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(u e) {
                        e.printStackTrace();
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "leave room failed:" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (localStream != null) {
                                        localStream.d();
                                        localStream = null;
                                    }
                                    if (baseListener != null) {
                                        // Camera status is reported as on only when the camera is
                                        // in use and open.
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
            case 99:
                if (localStream == null) {
                    return;
                }

                i_2 publishOptions = new i_2();
                // A bitrate of 0 means unset and falls back to a default. Max defaults to 300 and
                // min to 30. Start defaults to half of the max in effect: 300 gives 150, and a
                // configured max of 800 with no start gives 400.
                int maxBitrate = videoOutMaxBitrate == 0 ? 300 : videoOutMaxBitrate;
                int minBitrate = videoOutMinBitrate == 0 ? 30 : videoOutMinBitrate;
                int startBitrate = videoOutStartBitrate == 0 ? maxBitrate / 2 : videoOutStartBitrate;
                publishOptions.a(maxBitrate);
                publishOptions.b(minBitrate);
                publishOptions.c(startBitrate);
                publishOptions.d(64);
                // Any codec name other than exactly "H264" selects VP8.
                k.b_2 encoderCodec = !MediaUtils.getGroupEncoderCodecName(context).equals("H264") ? k.b_2.VP8 : k.b_2.H264;
                publishOptions.a(encoderCodec);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "Publish rotate=" + mCustomCameraRotate);
                publishOptions.a(mCustomCameraRotate);
                mRoom.a(localStream, publishOptions, new com.intel.webrtc.base.a_2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamPublished");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stats events start only once publishing has succeeded.
                                enableStatsEvents(true, 1000);
                                if (mRoomEventCallback != null) {
                                    mRoomEventCallback.onPublishSuccess();
                                }
                            }
                        });
                        // The pingback is sent from the callback itself, not from the UI thread.
                        groupPingBack.sendPublishSuccess(NetTypeUtils.GetNetType(context),
                                        callStartedTimeMs, callConnectingTimeMs, mMyId,
                                        NetTypeUtils.getNetDetail(context));
                    }

                    @Override
                    public void onFailure(u e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "onStreamPublish failed:" + e.getMessage());
                        // Failures whose message starts with "Left conference before" are not
                        // reported as error 205 and produce no error pingback. Neither is a
                        // failure with a null message; both are only logged.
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
            case 100:
                // A token prefetched by case 97 is reused. Otherwise it is generated here, and if
                // it is still empty the join stops. Error 202 and status DISCONNECTED follow only
                // when retryJoinRoom returns false; in both cases the method returns without
                // joining.
                if (TextUtils.isEmpty(mEncodeToken)) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "token is empty");
                    mEncodeToken = TokenGenerator.getToken(mRoomId, mMyId, mDeviceId);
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

                // The local stream is created before joining, so the publish step (case 99) has a
                // stream to send. Case 99 returns early when it is null.
                if (localStream == null) {
                    initLocalStream();
                }

                mRoom.a(mEncodeToken, new com.intel.webrtc.base.a_2<t>() {
                    @Override
                    public void onSuccess(t result) {
                        // If the user disconnected while the join was in flight, the room is left
                        // again right away. None of the join bookkeeping below runs.
                        if (mIsUserDisconnect) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "User already disconnect, redo leave");
                            leaveRoom(true);
                        } else {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "My channel Id: " + result.c());
                            mMyChannelId = result.c();
                            mConnectStatus = ConnectStatus.CONNECTED;
                            // The token is cleared after a successful join, so the next join in
                            // case 100 generates a fresh one instead of reusing it.
                            mEncodeToken = null;
                            mAutoRetryTimes = 0;
                            // When the user has denied mobile data, only join success is reported.
                            // History users, user count, video type, audio manager,
                            // onRoomConnected and self video are all skipped.
                            if (bUserDenyUseMobile) {
                                if (mRoomEventCallback != null) {
                                    mRoomEventCallback.onJoinSuccess();
                                }

                            } else {
                                // mRoom.a() may be null. History users are then left unchanged,
                                // but the count below is still taken from it.
                                if (mRoom.a() != null) {
                                    Iterator<t> iterator = mRoom.a().iterator();

                                    while(iterator.hasNext()) {
                                        t user = iterator.next();
                                        historyUserLists.add(user);
                                    }
                                }

                                // The valid user count and the share-screen flag decide the
                                // initial group video type.
                                mRoomUserCount = getValidUserCounts(mRoom.a());
                                LogUtil.i("VideoConf", "RTCGroupCallManager", "join success, userCount " + mRoomUserCount);
                                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
                                if (audioManager != null) {
                                    audioManager.a(true);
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

                                        // In subscribe-only mode self video is never started, so
                                        // nothing is published.
                                        if (!mSubscribeOnly) {
                                            startSelfVideo();
                                        }

                                    }
                                });
                                // Session id mapping is optional. Its failure is only logged and
                                // does not affect the joined room.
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
                    public void onFailure(u e) {
                        LogUtil.e("VideoConf", "RTCGroupCallManager", "join failure: " + e.getMessage());
                        mConnectStatus = ConnectStatus.DISCONNECTED;
                        // After a user-initiated disconnect a failed join is neither retried nor
                        // reported. Otherwise the token is cleared so a retry generates a new one,
                        // and error 203 is raised only when no retry is started.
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
            case 101:
                com.intel.webrtc.a.s subscribeOptions = new com.intel.webrtc.a.s();
                subscribeOptions.a(true);
                subscribeOptions.b(!mIsAudioOnly);
                // The decoder choice follows the same rule as publishing: only "H264" selects
                // H264, anything else VP8.
                k.b_2 decoderCodec = !MediaUtils.getGroupDecoderCodecName(context).equals("H264") ? k.b_2.VP8 : k.b_2.H264;
                subscribeOptions.a(decoderCodec);
                final r remoteStream = (r)msg.obj;
                // Resolution and layout requests apply only to streams that are instances of m.
                // Other streams are subscribed with the options set above.
                if (remoteStream instanceof m) {
                    List regionSizes = ((m)remoteStream).a();
                    if (regionSizes.size() != 0) {
                        for(int i = 0; i < regionSizes.size(); ++i) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "SupportedResolutions[" + i + "] width = "
                                    + ((Hashtable)regionSizes.get(i)).get("width") + " height = " + ((Hashtable)regionSizes.get(i)).get("height"));
                        }

                        // The first offered entry is requested. Each entry is read as a Hashtable
                        // holding Integer "width" and "height". In audio-only mode the size is
                        // logged but never requested.
                        int width = (Integer)((Hashtable)regionSizes.get(0)).get("width");
                        int height = (Integer)((Hashtable)regionSizes.get(0)).get("height");
                        if (!mIsAudioOnly) {
                            subscribeOptions.a(width, height);
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "Require Resolutions width = " + width + " height = " + height);
                        }
                    }

                    // A negative mMixedLayoutId means no layout is requested. A non-negative id is
                    // requested only if the stream lists it; otherwise the server default layout
                    // stays.
                    if (mMixedLayoutId >= 0) {
                        List layoutIds = ((m)remoteStream).g_();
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
                            subscribeOptions.a(mMixedLayoutId);
                        } else {
                            LogUtil.w("VideoConf", "RTCGroupCallManager",
                                      "Require layout id = " + mMixedLayoutId + " not found, use default");
                        }
                    }
                }

                // The subscribe start is marked before the request, so the success pingback can
                // measure from this point.
                groupPingBack.markSubscribeStart();
                LogUtil.i("VideoConf", "RTCGroupCallManager", "Subscribe Stream streamId=" + remoteStream.f());
                mRoom.a(remoteStream, subscribeOptions, new com.intel.webrtc.base.a_2<r>() {
                    @Override
                    public void onSuccess(final r result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamSubscribed streamId=" + result.f());

                        try {
                            // A subscription result whose id equals the local stream's id returns
                            // early. No renderer is attached, no subscribeState bit is set, no
                            // callback fires and no pingback is sent.
                            if (localStream != null && result.f().equals(localStream.f())) {
                                return;
                            }

                            final int streamType;
                            // Instances of m become type 1 and instances of q become type 3.
                            // Anything else counts as a forward stream, type 2.
                            if (result instanceof m) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamSubscribed RemoteMixedStream");
                                streamType = 1;
                                lastMixedStream = result;
                                if (mixedStreamRenderer != null) {
                                    mixedStreamRenderer.resetStatistics();
                                    lastMixedStream.a(mixedStreamRenderer);
                                }

                                subscribeState |= 1;
                            } else if (result instanceof q) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamSubscribed RemoteScreenStream");
                                streamType = 3;
                                // A screen stream switches share-screen mode on and recomputes the
                                // group video type before the UI callback checks the mode.
                                mShareScreenMode = true;
                                lastScreenStream = result;
                                if (remoteScreenRenderer != null) {
                                    remoteScreenRenderer.resetStatistics();
                                    lastScreenStream.a(remoteScreenRenderer);
                                }

                                subscribeState |= 256;
                                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
                            } else {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamSubscribed ForwardStream");
                                streamType = 2;
                                lastForwardStream = result;
                                // With bRenderSwitched the forward stream is drawn on the local
                                // renderer instead of the forward one. The unsubscribe path picks
                                // the renderer with the same test.
                                if (bRenderSwitched) {
                                    if (localStreamRenderer != null) {
                                        localStreamRenderer.resetStatistics();
                                        lastForwardStream.a(localStreamRenderer);
                                    }
                                } else if (forwardStreamRenderer != null) {
                                    forwardStreamRenderer.resetStatistics();
                                    lastForwardStream.a(forwardStreamRenderer);
                                }

                                subscribeState |= 16;
                            }

                            LogUtil.i("VideoConf", "RTCGroupCallManager", "Remote stream is attached to a view.");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (baseListener != null) {
                                        baseListener.onRemoteStreamSubscribed(result.f(), streamType);
                                    }

                                    // The mode switch runs only if the stream just subscribed
                                    // still fits the current group video type. Type 1 is accepted
                                    // in MIXED or SELF mode, type 2 only in FORWARD and type 3
                                    // only in SCREEN. For example, a type 2 stream that arrives
                                    // after the mode moved to MIXED only logs a warning. NONE has
                                    // no case, so nothing is switched.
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
                        } catch (u e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(u e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "onStreamSubscribe failed streamId=" + remoteStream.f() + ", err=" + e.getMessage());
                        // Besides the leave-before-finish message, "Stream is in subscribing"
                        // failures are also kept out of error 204. A null message is only logged
                        // too.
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
            case 102:
                final r sStream = (r)msg.obj;
                LogUtil.i("VideoConf", "RTCGroupCallManager", "UnSubscribe Stream streamId=" + sStream.f());
                mRoom.b(sStream, new com.intel.webrtc.base.a_2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed streamId=" + sStream.f());

                        try {
                            // Detaching must use the same renderer the subscribe callback attached
                            // to. For forward streams that means the local renderer when
                            // bRenderSwitched is set, otherwise the forward renderer.
                            if (sStream instanceof q) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed RemoteScreenStream");
                                if (remoteScreenRenderer != null) {
                                    lastScreenStream.b(remoteScreenRenderer);
                                }

                                lastScreenStream = null;
                                // -257 is ~256 in two's complement, so this clears only the 0x100
                                // bit and leaves the others set. Likewise -2 is ~1 and -17 is ~16
                                // below.
                                subscribeState &= -257;
                            } else if (sStream instanceof m) {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed RemoteMixedStream");
                                if (mixedStreamRenderer != null) {
                                    lastMixedStream.b(mixedStreamRenderer);
                                }

                                lastMixedStream = null;
                                subscribeState &= -2;
                            } else {
                                LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed ForwardStream");
                                if (bRenderSwitched) {
                                    if (localStreamRenderer != null) {
                                        lastForwardStream.b(localStreamRenderer);
                                    }
                                } else if (forwardStreamRenderer != null) {
                                    lastForwardStream.b(forwardStreamRenderer);
                                }

                                lastForwardStream = null;
                                subscribeState &= -17;
                            }
                        } catch (v e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(u e) {
                        LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnSubscribed failed streamId=" + sStream.f() + ", err=" + e.getMessage());
                        e.printStackTrace();
                    }
                });
                break;
            case 103:
                if (localStream != null) {
                    mRoom.a((o) localStream, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamUnPublished");
                            // The local stream is released only after the unpublish succeeds. On
                            // failure it stays alive.
                            localStream.d();
                            localStream = null;
                        }

                        @Override
                        public void onFailure(u e) {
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
            case 104:
                String outputUrl = (String)msg.obj;
                // An output is added only while at least one mixed stream is listed. Otherwise the
                // request is dropped without any callback. The option value is the current time in
                // milliseconds as a string.
                if (mixedStreamLists != null && mixedStreamLists.size() > 0 && mixedStreamLists.get(0) != null) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_ADD_OUTPUT url = " + outputUrl + " streamId = " + ((r)mixedStreamLists.get(0)).f());
                    com.intel.webrtc.a.h_2 outputOptions = new com.intel.webrtc.a.h_2();
                    outputOptions.a(String.valueOf(System.currentTimeMillis()));
                    mRoom.a(outputUrl, outputOptions, new com.intel.webrtc.base.a_2<com.intel.webrtc.a.g_2>() {
                        @Override
                        public void onSuccess(com.intel.webrtc.a.g_2 result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "StartRtspOut succeed: " + result.a());
                            // The id kept for the added output comes from the result's b(), not
                            // the a() value that is logged.
                            mSubscriptionId = result.b();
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
                        public void onFailure(u e) {
                        }
                    });
                }
                break;
            case 105:
                String removeUrl = (String)msg.obj;
                LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_REMOVE_OUTPUT url = " + removeUrl);
                mRoom.b(removeUrl, new com.intel.webrtc.base.a_2<Void>() {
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
                    public void onFailure(u e) {
                    }
                });
                break;
            case 106:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PAUSE_LOCAL_VIDEO pause local video");
                mRoom.b(localStream, new com.intel.webrtc.base.a_2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "pause local video succeed.");
                        if (localStream != null) {
                            localStream.c();
                        }

                        // The flag changes only after the server confirms the pause; a failed
                        // pause leaves it as it was.
                        isLocalVideoOn = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In FORWARD mode with switched renderers, local video shows on
                                // the forward renderer, so that one is covered or hidden. A
                                // background image wins over hiding, and hiding happens only under
                                // mAutoRenderControl. Outside FORWARD mode only the image is
                                // drawn.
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
                    public void onFailure(u e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "pause local video failed:" + e.getMessage());
                    }
                });
                break;
            case 107:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PLAY_LOCAL_VIDEO play local video");
                mRoom.c(localStream, new com.intel.webrtc.base.a_2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LogUtil.i("VideoConf", "RTCGroupCallManager", "play local video succeed.");
                        if (localStream != null) {
                            localStream.b();
                        }

                        isLocalVideoOn = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WoogeenSurfaceRenderer renderer;
                                // This mirrors the pause path: in FORWARD mode the renderer that
                                // shows local video depends on bRenderSwitched. Visibility changes
                                // only under mAutoRenderControl, but frame rendering is always
                                // enabled again.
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
                    public void onFailure(u e) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "play local video failed:" + e.getMessage());
                    }
                });
                break;
            case 108:
                LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_START_RECORD");
                mRoom.a(new com.intel.webrtc.base.a_2<com.intel.webrtc.a.j_2>() {
                    @Override
                    public void onSuccess(com.intel.webrtc.a.j_2 result) {
                        mRecorderId = result.a();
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
                    public void onFailure(final u e) {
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
            case 109:
                LogUtil.d("VideoConf", "RTCGroupCallManager", "MSG_STOP_RECORD");
                // Stopping without a recorder id reports the failure "no record" and sends nothing
                // to the room.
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
                    com.intel.webrtc.a.k stopOptions = new com.intel.webrtc.a.k();
                    stopOptions.a(mRecorderId);
                    mRoom.b(stopOptions, new com.intel.webrtc.base.a_2<com.intel.webrtc.a.j_2>() {
                        @Override
                        public void onSuccess(com.intel.webrtc.a.j_2 result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "stopRecorder success");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRecordEventCallback != null) {
                                        // Success reports the same recorder id that started the
                                        // recording. The id is not cleared here.
                                        mRecordEventCallback.onSuccess(mRecorderId);
                                    }

                                }
                            });
                        }

                        @Override
                        public void onFailure(final u e) {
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
            case 110:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PAUSE_REMOTE_AUDIO");
                // Remote audio pause and play act only on the last mixed stream. With none
                // subscribed they do nothing.
                if (lastMixedStream != null) {
                    mRoom.c(lastMixedStream, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "pause remote audio success.");
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "pause remote audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case 111:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PLAY_REMOTE_AUDIO");
                if (lastMixedStream != null) {
                    mRoom.d(lastMixedStream, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "play remote audio success.");
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "play remote audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case 112:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PAUSE_LOCAL_AUDIO");
                // Local audio pause and play do nothing when there is no local stream.
                if (localStream != null) {
                    mRoom.d(localStream, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "pause local audio success.");
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "pause local audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case 113:
                LogUtil.i("VideoConf", "RTCGroupCallManager", "MSG_PLAY_LOCAL_AUDIO");
                if (localStream != null) {
                    mRoom.e(localStream, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.i("VideoConf", "RTCGroupCallManager", "play local audio success.");
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.e("VideoConf", "RTCGroupCallManager", "play local audio failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case 114:
                // Sync data and commands are sent only when a room exists. Failures are only
                // logged.
                if (mRoom != null) {
                    String syncData = (String)msg.obj;
                    mRoom.c(syncData, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "send sync data success");
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.w("VideoConf", "RTCGroupCallManager", "send sync data failed:" + e.getMessage());
                        }
                    });
                }
                break;
            case 115:
                if (mRoom != null) {
                    String command = (String)msg.obj;
                    mRoom.d(command, new com.intel.webrtc.base.a_2<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "send cmd data success");
                        }

                        @Override
                        public void onFailure(u e) {
                            LogUtil.w("VideoConf", "RTCGroupCallManager", "send cmd data failed:" + e.getMessage());
                        }
                    });
                }
                break;
            default:
                break;
            }

            // The base handler is still called after every case that breaks out of the switch.
            super.handleMessage(msg);
        }
    }

}
