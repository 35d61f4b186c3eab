package com.renvaza.api;

import android.hardware.Camera;
import android.text.TextUtils;

import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.error.ErrorCodeParser;
import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.utils.StringUtils;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.conference.t;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.r;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RTCGroupCallManager extends RTCBaseManager
        implements QualityDegreeManager.QualityDegreeListener, RTCSignalChannel.TelephoneCallListener,
        a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    private static final String TAG = "RTCGroupCallManager";
    private static final String RTC_USER_WILL_REJOIN = "user_will_rejoin";

    private enum ConnectStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    // call back to api
    private BaseListener baseListener;
    private ExtraListener extraListener;
    private Listener listener;

    private String mMyId;

    private boolean bRenderSwitched = false;
    private boolean bAcceptRemoteHandler;
    private boolean mEnableAutoReconnect;
    private boolean mAcceptMobileNet = false;

    // android audio manager
    private org.bradarex.apprtc.a_2 audioManager;
    /**
     * Only CONNECTED counts as connected; CONNECTING reports false from isRoomConnected().
     */
    private ConnectStatus mConnectStatus;

    private boolean isFrontCamera;

    // data
    private boolean isExternalOutputRunning = false;
    private r lastScreenStream;
    private r lastMixedStream;
    private r lastForwardStream;
    private int mRoomUserCount = 0;
    // my stream
    private j_2 localStream;

    // stats
    private Timer statsTimer;
    private a_2 mRoom;
    private boolean mHasStartSelfVideo = false;

    private boolean mIsUserDisconnect = false;
    private boolean mServerReconnectRequest = false;
    private String mSubscriptionId;
    private boolean mCameraOpenStatus;
    private boolean mWaitNetRecover = false;

    private boolean useCamera;

    @Override
    protected Emitter.Listener getEventListener() {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // deliver sip events on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // args must hold three Strings in the order event, trigger, data; any
                        // other type throws ClassCastException on the UI thread.
                        String event = (String) args[0];
                        String trigger = (String) args[1];
                        String data = (String) args[2];
                        LogUtil.d("VideoConf", TAG, "Got a sip event : " + event + ", from : " + trigger);
                        if (listener != null) {
                            switch (event) {
                                case "callfailure":
                                    listener.onGroupCallRequestFailure(trigger, ErrorCodeParser.parse(data));
                                    break;
                                case "remotehandle":
                                    // The remote-handle event is delivered once: the flag is
                                    // cleared after the first one, and later events are only
                                    // logged until the flag is set again. If listener is null the
                                    // whole switch is skipped and the flag stays unchanged.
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
                // Any exception from parsing or handling a message is printed and dropped, so one
                // bad message does not break the emitter.
                try {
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
            // After the user accepts once, mAcceptMobileNet stays true and later calls skip the
            // prompt. On mobile data with no baseListener, nothing is sent and no error is
            // reported.
            if (mAcceptMobileNet) {
                inviteInternal(uidList, roomCreator, passThrough, "");
            } else {
                if (baseListener != null) {
                    baseListener.onGroupCallUsingMobileData(101, new UserCallback() {
                        @Override
                        public void onAccept(boolean hasChecked) {
                            // hasChecked is saved as given, while a denial always saves false.
                            // Only acceptance continues to inviteInternal.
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
        // Accepted only when the list has exactly one entry and it is the current user's id;
        // otherwise the call is just logged.
        if (uidList != null && uidList.size() == 1 && uidList.get(0).equals(mMyId)) {
            // The device string is built once, before the prompt, so the deferred accept callback
            // sends the same value.
            final String finalJsonDevices = StringUtils.formatDeviceListString(deviceList);
            int netType = NetTypeUtils.GetNetType(context);
            // 2: mobile data
            if (netType == 2) {
                if (mAcceptMobileNet) {
                    // passThrough is always false on this path.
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
                    // Same flow as invite(), but reports code 104 to the listener instead of 101.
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
        // hangup leaves with true and then sends a bye message; leave() passes false and sends no
        // bye.
        leaveRoom(true);
        sendByeMessage();
    }

    public void leave() {
        LogUtil.i("VideoConf", TAG, "User choose leave.");
        leaveRoom(false);
    }

    public boolean isRoomConnected() {
        return mConnectStatus == ConnectStatus.CONNECTED;
    }

    public void mute() {
        LogUtil.i("VideoConf", TAG, "mute");
        // Mutes both the global record path and the audio manager. The static mute applies even
        // when audioManager is null.
        WebRtcAudioRecord.setMicrophoneMute(true);
        if (audioManager != null) {
            audioManager.d(true);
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
        if (localStream != null && localStream instanceof e_2) {
            Camera.Parameters param = e_2.e();
            if (param != null && param.isZoomSupported()) {
                return param.getMaxZoom();
            }
            return 0;
        }
        return -1;
    }

    public int getRemoteStreamStatus(String userId, String type) {
        // Returns 1 or 0 for the stream's video or audio flag. It returns -1 for an empty
        // argument, no room, an unmatched user or stream, or a type other than "video" or "audio".
        int result = -1;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(type) && mRoom != null) {
            String streamId = null;
            // Find user streamId
            for (t p : mRoom.a()) {
                // The loop does not break, so if several entries match the user, the last match's
                // stream id wins.
                if (userId.equals(p.b())) {
                    streamId = p.c();
                }
            }

            // Find streamId status
            if (!TextUtils.isEmpty(streamId)) {
                for (r stream : mRoom.b()) {
                    if (streamId.equals(stream.e())) {
                        switch (type) {
                            case "video":
                                result = stream.i() ? 1 : 0;
                                break;
                            case "audio":
                                result = stream.j() ? 1 : 0;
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

    public List<String> getRoomUsers() {
        // Returns a new list each call, empty when there is no room, so callers may modify it.
        List<String> usersList = new ArrayList<>();
        if (mRoom != null) {
            for (t user : mRoom.a()) {
                usersList.add(user.b());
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
        LogUtil.d("VideoConf", TAG, "onLiveShowStarted, subscription id size = " + subscriptions.size());
        // With an empty set nothing is recorded and no callback fires. Otherwise only the first id
        // the set's iterator yields is kept.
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
        // Cleared whatever subscriptionId is passed; mSubscriptionId is not compared or reset.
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
            // Data is parsed twice: the outer object's "value" string must itself hold JSON. Input
            // that is not JSON at either level falls through to the catch block below.
            JSONObject outerObject = new JSONObject(data);
            String value = outerObject.optString("value");
            JSONObject valueObj = new JSONObject(value);
            String message = valueObj.optString("message");
            if (!TextUtils.isEmpty(message)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only "open-pad" is acted on; any other non-empty message is silently
                        // ignored.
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
                // Runs only from CONNECTED, and sets DISCONNECTED below, so repeated disconnect
                // callbacks, or one that arrives before the room connected, do nothing.
                if (mConnectStatus != ConnectStatus.CONNECTED) {
                    return;
                }
                if (statsTimer != null) {
                    statsTimer.cancel();
                    statsTimer = null;
                }
                // Both notifications are sent back to back, false before true.
                if (baseListener != null) {
                    baseListener.onConnectionStatus(null, false);
                    baseListener.onConnectionStatus(null, true);
                }

                // Cached streams and the self-video flag are cleared before listeners are told, so
                // a rejoin starts from empty state.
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
                    // When not reconnecting, the local stream is released here and the field
                    // nulled, so a later join must create a new one.
                    if (localStream != null) {
                        localStream.d();
                        localStream = null;
                    }
                } else {
                    if (extraListener != null) {
                        extraListener.onQualityUpdate(0);
                    }
                    // A reconnect the server asked for rejoins at once and resets the flag, so it
                    // applies to one disconnect only.
                    if (mServerReconnectRequest) {
                        mServerReconnectRequest = false;
                        joinRoom(null);
                    } else {
                        int netType = NetTypeUtils.GetNetType(context);
                        // With no network (type 0) nothing is attempted now. mWaitNetRecover is
                        // set in both branches so a later network change can resume the reconnect.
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
        LogUtil.e("VideoConf", TAG, "Receive statusReport code="
                + type + " scenario=" + message + " message=" + code
                + " event=" + baseUrl + " callId=" + userId);
    }

    public interface Listener extends BaseListener {
        void onGroupCallAccepted(String uid, String sessionId);

        void onGroupCallRejected(String uid, String sessionId);

        void onGroupCallUserByeSelf();

        void onGroupCallCancel(String uid, String sessionId);

        void onGroupCallRemoteHandle();

        void onGroupCallBusy(String uid);

        void onGroupCallRequestFailure(String uid, int code);

        void onCustomMessageReceived(String uId, String message);
    }
}
