/*
 * Connects a bound SIP channel to the rest of the app. Logins, calls and messages go out through
 * mSipChannelInterface, and its callbacks come back here. Those callbacks become RTC_EVENT or
 * RTC_MESSAGE emits, or listener calls for incoming peer and group invites. A signal that arrives
 * while nothing listens on its channel is held in a time-stamped queue, and readers only take
 * entries up to 5000 ms old. The phone's call state is checked so incoming SIP calls can be
 * refused during a cellular call. Between open() and close(), call-state changes and connectivity
 * broadcasts are also watched. bindChannelInterface must run before open() and login() for any of
 * this to reach the stack.
 */
package com.renvaza.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.renvaza.strategy.SipRegStateStrategy;
import com.renvaza.bean.GroupCallInfo;
import com.renvaza.bean.PeerCallGroupSipInfo;
import com.renvaza.bean.PeerCallInfo;
import com.renvaza.bean.SipQueryMsgReq;
import com.renvaza.bean.SipQueryMsgResp;
import com.renvaza.common.emit.Emitter;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipAccount;
import com.renvaza.common.sip.SipChannelInterface;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.common.utils.NetTypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RTCSignalChannel extends Emitter implements SipChannelInterface.SipEventListener {
    private final static String TAG = "Sip";
    private final static String SUB_TAG = "RTCSignalChannel";
    /**
     * common event
     */
    public static final String RTC_EVENT = "event";
    /**
     * Each value below names the kind of signal sent on the RTC_EVENT channel; in the emit calls
     * here it is followed by the peer ID and the call ID.
     */
    public static final String RTC_EVENT_BUSY = "busy";
    public static final String RTC_EVENT_PROCEEDING = "proceeding";
    public static final String RTC_EVENT_RINGING = "ringing";
    public static final String RTC_EVENT_CANCEL = "cancel";
    public static final String RTC_EVENT_REJECT = "reject";
    public static final String RTC_EVENT_HANGUP = "hangup";
    public static final String RTC_EVENT_VIDEO_INVITE = "video-invite";
    public static final String RTC_EVENT_AUDIO_INVITE = "audio-invite";
    public static final String RTC_EVENT_VIDEO_ANSWER = "video-answer";
    public static final String RTC_EVENT_AUDIO_ANSWER = "audio-answer";
    public static final String RTC_EVENT_ANSWERACK = "answerack";
    public static final String RTC_EVENT_REMOTEHANDLE = "remotehandle";
    public static final String RTC_EVENT_INCALL_INVITE = "incall-invite";
    public static final String RTC_EVENT_SHARESCREEN_INVITE = "sharescreen-invite";
    public static final String RTC_REQUEST_LANDSCAPE = "requestlandscape";
    public static final String RTC_EVENT_CALLFAILURE = "callfailure";
    public static final String RTC_NEGOTIATE_VCODEC = "negotiatevcodec";
    public static final String RTC_NETWORK_CHANGE = "networkchange";
    /**
     * message event
     */
    public static final String RTC_MESSAGE = "message";


    /**
     * Undoes open(): it tears down the channel and the registration strategy, then stops the phone
     * listener and the network receiver. Calling it without open() is tolerated, because both
     * teardown helpers cope with nothing being registered.
     */
    public void close() {
        LogUtil.d(TAG, SUB_TAG, "close");
        if (mSipChannelInterface != null) {
            mSipChannelInterface.destroy();
        }
        SipRegStateStrategy.getInstance().release();

        destroyPhoneCallListener();
        unregNetWorkReceiver();
    }

    @Deprecated
    public boolean isBusy() {
        return SipStatusManager.getInstance().isBusy();
    }

    /**
     * Needs bindChannelInterface first; otherwise only the phone listener and network receiver get
     * registered and the SIP stack is never initialised. Calling it twice without close()
     * registers the network receiver twice.
     */
    public void open() {
        Log.d("Sip", "RTCSignalChannel open.");
        if (mSipChannelInterface != null) {
            mSipChannelInterface.init();
        }
        initPhoneCallListener();
        regNetWorkReceiver();
    }

    /**
     * Set by login/relogin and cleared by logout. While false, registration results and network
     * loss are not reported to SipRegStateStrategy, so stray stack callbacks after logout cannot
     * restart its logic.
     */
    private boolean hasLogin = false;
    public void login(String uid, String nickname, String token, String serverToken, long expiretime, String devId) {
        // Only uid, token and serverToken are required; nickname and devId may be empty. When
        // validation fails, nothing is sent and hasLogin stays unchanged.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(serverToken)) {
            LogUtil.w(TAG, SUB_TAG, "login failed: invalid params");
            return;
        }
        SipAccount account = new SipAccount();
        account.setUid(uid);
        account.setNickname(nickname);
        account.setToken(token);
        account.setServerToken(serverToken);
        account.setDeviceId(devId);
        account.setExpireTime(expiretime);

        login(account);
    }
    public void login(SipAccount account) {
        LogUtil.d(TAG, SUB_TAG, "login");

        if(account == null) {
            LogUtil.w(TAG, SUB_TAG, "login failed: invalid params");
            return;
        }

        if (mSipChannelInterface != null) {
            mSipChannelInterface.login(account);
        }
        // hasLogin becomes true even when no channel is bound, so later registration callbacks
        // will be forwarded once one is.
        hasLogin = true;
    }

    public void logout() {
        LogUtil.d(TAG, SUB_TAG, "logout");
        if (mSipChannelInterface != null) {
            mSipChannelInterface.logout();
        }

        hasLogin = false;
        // Releases the registration strategy so it stops reacting to this session; close() does
        // the same.
        SipRegStateStrategy.getInstance().release();
    }

    public void relogin() {
        LogUtil.d(TAG, SUB_TAG, "relogin");
        if (mSipChannelInterface != null) {
            mSipChannelInterface.relogin();
        }

        // Re-enables registration reporting without new credentials; the channel reuses whatever
        // account it already holds.
        hasLogin = true;
    }

    /**
     * 主动呼叫
     *
     * @param peerId   被呼方ID
     * @param useVideo 是否使用视频
     */

    boolean invite(String peerId, boolean useVideo, String jsonCom) {
        return invite(peerId, "", useVideo, jsonCom);
    }

    /**
     * The local codec preference string from buildVideoCodecPref travels with the invite, so the
     * callee can pick a codec. Returns false when no channel is bound.
     */
    boolean invite(String peerId, String peerName, boolean useVideo, String jsonCom) {
        if (mSipChannelInterface != null) {
            return mSipChannelInterface.invite(peerId, peerName, useVideo, jsonCom, buildVideoCodecPref());
        }

        return false;
    }

    /**
     * 主动取消呼叫
     */
    boolean cancel() {

        if (mSipChannelInterface != null) {
            return mSipChannelInterface.cancel();
        } else {

            return false;
        }
    }

    public boolean reject() {
        boolean ret = false;
        if (mSipChannelInterface != null) {
            ret = mSipChannelInterface.reject();
            // The status is reset to IDLE whether or not the stack accepted the reject, but only
            // when a channel is bound.
            SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);
        }
        return ret;
    }

    boolean hangup() {
        if (mSipChannelInterface != null) {
            mSipChannelInterface.hangup();
        }

        return false;
    }

    boolean answer(boolean useVideo) {

        if (mSipChannelInterface != null) {
            // Like invite, the answer carries the local codec preference.
            return mSipChannelInterface.answer(useVideo, buildVideoCodecPref());
        } else {

            return false;
        }

    }


    /**
     * Plain send: no pass-through, an empty ASID and no codec preference.
     */
    boolean sendMessage(String peer, String message) {

        return sendMessageWithPassThrough(peer, message, false, false);
    }

    boolean sendMessage(String peer, String message, String peerAsid, boolean needGroupChatHeader) {

        return sendMessageWithPassThrough(peer, message, false, peerAsid, needGroupChatHeader);
    }

    /**
     * Codec preference most recently received via COMMON_EVENT_NEGOTIATE_VCODEC. The next peer
     * invite, or P2P-mode self group invite, hands it to the listener and then clears it to "". So
     * a stale value cannot leak into a later call.
     */
    private String peerCodecPrefInfo = "";

    boolean sendNeedCodecPrefMessage(String peer, String message) {

        return sendMessageWithPassThrough(peer, message, false, true);
    }

    boolean sendMessageWithPassThrough(String peer, String message, boolean passThrough, boolean needCodecPref) {

        return sendMessageWithPassThrough(peer, message, passThrough, "", needCodecPref);
    }

    /**
     * Every send path funnels into this overload. The codec preference is built only when asked
     * for, and an empty string is passed otherwise. The log line runs only when a channel is
     * bound, and the result is false when none is.
     */
    boolean sendMessageWithPassThrough(String peer, String message, boolean passThrough, String asid, boolean needCodecPref) {
        boolean ret = false;

        if (mSipChannelInterface != null) {
            ret = mSipChannelInterface.sendMessage(peer, message, passThrough, asid, (needCodecPref)? buildVideoCodecPref() : "");
            LogUtil.i(TAG, SUB_TAG, "send sipMessage[" + peer + "][" + passThrough + "] : " + message);
        }

        return ret;
    }

    /**
     * Wraps the request as {"type":"query","uqid":..,"request":..} and sends it as an ordinary
     * message. The peer side recognises it through isQueryMessage. A null request or one with an
     * empty peer ID is dropped silently.
     */
    public void sendQueryMessageRequest(SipQueryMsgReq request) {
        if(request != null && !TextUtils.isEmpty(request.getPeerId())) {
            try {
                JSONObject object = new JSONObject();
                object.put("type", "query");
                object.put("uqid", request.getUqid());
                object.put("request", request.getRequest());
                sendMessage(request.getPeerId(), object.toString());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors sendQueryMessageRequest, but puts the payload under "response", so the receiver can
     * tell the two apart in handleQueryMessage.
     */
    public void sendQueryMessageResponse(SipQueryMsgResp response) {
        if(response != null && !TextUtils.isEmpty(response.getPeerId())) {
            try {
                JSONObject object = new JSONObject();
                object.put("type", "query");
                object.put("uqid", response.getUqid());
                object.put("response", response.getResponse());
                sendMessage(response.getPeerId(), object.toString());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-JSON text and JSON without type "query" both give false, so such messages go down the
     * normal message path.
     */
    private boolean isQueryMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String type = object.optString("type");
            return TextUtils.equals("query", type);
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * A request is checked first: a payload carrying both "request" and "response" is treated as a
     * request only. When no query listener is registered, the parsed message is dropped rather
     * than queued.
     */
    private void handleQueryMessage(String peerId, String message) {
        try {
            JSONObject object = new JSONObject(message);
            if(object.has("request")) {
                String request = object.optString("request");
                String uqid = object.optString("uqid");
                if(sipQueryListener != null) {
                    SipQueryMsgReq req = new SipQueryMsgReq();
                    req.setPeerId(peerId);
                    req.setRequest(request);
                    req.setUqid(uqid);
                    sipQueryListener.onSipQueryMessageRequestReceived(req);
                }
            }else if(object.has("response")) {
                String response = object.optString("response");
                String uqid = object.optString("uqid");
                if(sipQueryListener != null) {
                    SipQueryMsgResp resp = new SipQueryMsgResp();
                    resp.setPeerId(peerId);
                    resp.setResponse(response);
                    resp.setUqid(uqid);
                    sipQueryListener.onSipQueryMessageResponseReceived(resp);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 群聊拒绝接听
     */
    public boolean groupCallReject(GroupCallInfo groupCallInfo, String jsonCom) {
        LogUtil.i(TAG, SUB_TAG, "groupCallReject");

        boolean ret = false;
        if (groupCallInfo != null) {
            sendGroupChatBusyMessage(groupCallInfo.peerId, groupCallInfo.roomId, groupCallInfo.callId, jsonCom, false);
            ret = true;
            SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.IDLE);
        }

        return ret;
    }

    /**
     * 设置群聊通话ASID
     */
    void setGroupChatASID(String groupChatASID) {
        // The group ASID identifies the room on the stack. sendGroupChatAckMessage sets it to the
        // room ID before acknowledging an invite.
        if (mSipChannelInterface != null) {
            mSipChannelInterface.setGroupCallASID(groupChatASID);
        }
    }

    void setGroupChatCallId(String callId) {
        if (mSipChannelInterface != null) {
            mSipChannelInterface.setGroupCallCallId(callId);
        }
    }

    /**
     * 设置协议栈心跳策略
     */
    void setSipHeartbeatStrategy(int strategy) {
        // 600 maps to the idle heartbeat and 601 to the calling heartbeat. Any other number falls
        // back to idle, so an unknown value cannot leave the stack in calling mode.
        switch (strategy) {
            case RTC_SIP_HEARTBEAT_IDLE:
                if (mSipChannelInterface != null) {
                    mSipChannelInterface.setHeartbeatStrategy(SipChannelInterface.HeartbeatStrategyType.TYPE_IDLE);
                }
                break;
            case RTC_SIP_HEARTBEAT_CALLING:
                if (mSipChannelInterface != null) {
                    mSipChannelInterface.setHeartbeatStrategy(SipChannelInterface.HeartbeatStrategyType.TYPE_CALLING);
                }
                break;
            default:
                if (mSipChannelInterface != null) {
                    mSipChannelInterface.setHeartbeatStrategy(SipChannelInterface.HeartbeatStrategyType.TYPE_IDLE);
                }
                break;
        }
    }

    /**
     * Only one call listener is held; registering another replaces the previous one.
     */
    public void registerListener(RTCCallListener listener) {
        this.listener = listener;
    }

    public void registerSipQueryListener(SipQueryListener listener) {
        LogUtil.d(TAG, SUB_TAG, "registerSipQueryListener");
        sipQueryListener = listener;
    }

    public void unregisterSipQueryListener() {
        LogUtil.d(TAG, SUB_TAG, "unregisterSipQueryListener");
        sipQueryListener = null;
    }

    public void unregisterListener() {
        this.listener = null;
    }

    public void registerTelephoneCallListener(TelephoneCallListener listener) {
        this.telephoneCallListener = listener;
    }

    public void unregisterTelephoneCallListener() {
        this.telephoneCallListener = null;
    }

    /**
     * Receives the invites decoded by this class: ordinary peer calls, group calls, self group
     * calls in P2P mode, and invites that arrive during an active call.
     */
    public interface RTCCallListener {
        void onGroupInvited(GroupCallInfo groupCallInfo);

        void onSelfPeerInvited(PeerCallGroupSipInfo peerCallInfo);

        void onPeerInvited(PeerCallInfo peerCallInfo);

        void onInCallPeerInvited(PeerCallInfo peerCallInfo);

        void onInCallGroupInvited(GroupCallInfo groupCallInfo);
    }

    public interface SipQueryListener {
        void onSipQueryMessageRequestReceived(SipQueryMsgReq msg);

        void onSipQueryMessageResponseReceived(SipQueryMsgResp msg);
    }

    /**
     * Fed by the PhoneStateListener installed in open(), with one callback per cellular call
     * state.
     */
    public interface TelephoneCallListener {
        void onTelephoneCallRinging();

        void onTelephoneCallOffHook();

        void onTelephoneCallIdle();
    }

    void clearAllNativeSipStatus() {
        if (this.mSipChannelInterface != null) {
            mSipChannelInterface.clearAllNativeSipStatus();
        }
    }

    /**
     * A message held because nothing listened on RTC_MESSAGE. The creation time drives the 5000 ms
     * expiry check. isGroupType separates group-chat messages from one-to-one ones for the two
     * readers.
     */
    private class SipMessageEntity {
        public SipMessageEntity(String peerId, String message, boolean groupType) {
            this.peerId = peerId;
            this.msg = message;
            isGroupType = groupType;
            timestamp = System.currentTimeMillis();
        }

        String peerId;
        String msg;
        boolean isGroupType;
        long timestamp;

        public String getMsg() {
            return msg;
        }

        public String getPeerId() {
            return peerId;
        }

        public boolean isGroupType() {
            return isGroupType;
        }
    }

    /**
     * An RTC_EVENT signal held while nothing listened. It records the call ASID current when it
     * arrived, so a reader can match it to a specific call.
     */
    public class SipEventEntity {
        public SipEventEntity(String peerId, String event, String asid) {
            this.peerId = peerId;
            this.event = event;
            this.asid = asid;
            timestamp = System.currentTimeMillis();
        }

        String peerId;
        String event;
        String asid;
        long timestamp;

        public String getAsid() {
            return asid;
        }

        public String getEvent() {
            return event;
        }

        public String getPeerId() {
            return peerId;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Copy-on-write lists let readers iterate while SIP callbacks append, without locking. Entries
     * are only removed by the clear methods, never by expiry.
     */
    private List<SipMessageEntity> queuedSipMessages = new CopyOnWriteArrayList<>();
    private List<SipEventEntity> queuedSipEvents = new CopyOnWriteArrayList<>();

    private void addQueuedSipEvent(String peerId, String event) {
        // The ASID is read from the channel at queue time; when no channel is bound it is "".
        SipEventEntity sipEvent = new SipEventEntity(peerId, event, getCallASID());
        queuedSipEvents.add(sipEvent);
        LogUtil.d(TAG, SUB_TAG, "add queued sip event[" + peerId + "] : " + sipEvent.getEvent());
    }

    private void addQueuedSipMessage(String peerId, String message, boolean isGroup) {
        SipMessageEntity sipMessage = new SipMessageEntity(peerId, message, isGroup);
        queuedSipMessages.add(sipMessage);
        LogUtil.d(TAG, SUB_TAG, "add queued sip message[" + peerId + "] : " + sipMessage.getMsg());
    }

    /**
     * An empty or null peerId matches every entry. Only entries at most 5000 ms old are returned,
     * e.g. one queued at t=1000 is kept at t=6000 and dropped at t=6001. The whole queue is then
     * cleared, including entries for other peers, so each queued event can be read once.
     */
    Set<SipEventEntity> getQueuedSipEvents(String peerId) {
        Set<SipEventEntity> ret = new HashSet<>();
        LogUtil.d(TAG, SUB_TAG, "start get queued sip event[" + peerId + "]");
        long now = System.currentTimeMillis();
        for (SipEventEntity msg : queuedSipEvents) {
            if ((TextUtils.isEmpty(peerId) || peerId.equals(msg.getPeerId())) && (now - msg.timestamp <= 5000)) {
                ret.add(msg);
                LogUtil.d(TAG, SUB_TAG, "get queued sip message[" + peerId + "][" + msg.getAsid() + "] : " + msg.getEvent());
            }
        }

        clearQueuedSipEvent();

        return ret;
    }

    /**
     * Unlike the event reader, this leaves the queue intact; callers must use
     * clearQueuedSipMessage to discard entries. peerId must be non-null, because it is compared
     * with equals.
     */
    List<String> getQueuedSipMessages(String peerId) {
        List<String> ret = new ArrayList<>();
        LogUtil.d(TAG, SUB_TAG, "start get queued sip message[" + peerId + "]");
        long now = System.currentTimeMillis();
        for (SipMessageEntity msg : queuedSipMessages) {
            if (peerId.equals(msg.getPeerId()) && (now - msg.timestamp <= 5000)) {
                ret.add(msg.getMsg());
                LogUtil.d(TAG, SUB_TAG, "get queued sip message[" + peerId + "] : " + msg.getMsg());
            }
        }

        return ret;
    }

    /**
     * Returns each group-type message up to 5000 ms old as a (peerId, message) pair, for any peer.
     * The queue is not cleared.
     */
    List<Pair<String, String>> getQueuedGroupSipMessages() {
        List<Pair<String, String>> ret = new ArrayList<>();
        LogUtil.d(TAG, SUB_TAG, "start get queued group type sip message");
        long now = System.currentTimeMillis();
        for (SipMessageEntity msg : queuedSipMessages) {
            if (msg.isGroupType() && (now - msg.timestamp <= 5000)) {
                ret.add(new Pair<>(msg.getPeerId(), msg.getMsg()));
                LogUtil.d(TAG, SUB_TAG, "get queued group type sip message[" + msg.getPeerId() + "] : " + msg.getMsg());
            }
        }

        return ret;
    }

    void clearQueuedSipEvent() {
        queuedSipEvents.clear();
        LogUtil.d(TAG, SUB_TAG, "clear queued sip events");
    }

    void clearQueuedSipMessage() {
        queuedSipMessages.clear();
        LogUtil.d(TAG, SUB_TAG, "clear queued sip messages");
    }

    public String sipStackInfo() {
        if (mSipChannelInterface != null) {
            return mSipChannelInterface.sdkInfo();
        }
        return "Unknow";
    }

    /**
     * Returns "" when no channel is bound, so queued events then carry an empty ASID.
     */
    String getCallASID() {
        if (mSipChannelInterface != null) {
            return mSipChannelInterface.getPeerCallASID();
        }

        return "";
    }

    /**
     * Encodes the local codec choice as "<priority ordinal>-<codec>". For example, a priority
     * whose ordinal is 2 with hardware preference 1 gives "2-H264", and with preference 0 gives
     * "2-VP8". MINOR priority, or a hardware preference of -1, yields "". Any other preference
     * value leaves just "2-".
     */
    private String buildVideoCodecPref() {
        StringBuilder builder = new StringBuilder();
        if (RTCConfig.getInstance().getVideoCodecPriority() != RTCConfig.VideoCodecPriority.MINOR) {
            if (RTCConfig.getInstance().getPeerVideoHardwarePreferred() != -1) {
                builder.append(RTCConfig.getInstance().getVideoCodecPriority().ordinal());
                builder.append('-');
                if (RTCConfig.getInstance().getPeerVideoHardwarePreferred() == 1) {
                    builder.append("H264");
                } else if (RTCConfig.getInstance().getPeerVideoHardwarePreferred() == 0) {
                    builder.append("VP8");
                }
            }
        }

        return builder.toString();
    }

    /**
     * JSON_RECEIVED_SIP_COMMON_EVENT
     */
    @Override
    public void onReceiveCommonEvent(SipChannelInterface.CommonEvent eventType, String jsonData) {

        String peerId = "";
        String callid = "";
        // arg1 and arg2 are reused with different meanings per event type: peer ID and call ID, a
        // failure code, a server event name, or a codec preference. On unparsable JSON both stay
        // "" and the switch still runs.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            peerId = jsonObject.optString("arg1");
            callid = jsonObject.optString("arg2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (eventType) {
            case COMMON_EVENT_REG_SUCCESS:
                if (hasLogin)
                    SipRegStateStrategy.getInstance().onRegResult(true, false);
                break;
            case COMMON_EVENT_REG_FAILURE:
                if (hasLogin) {
                    // arg1 carries the registration failure code
                    if ("403".equals(peerId)) {
                        LogUtil.d(TAG, SUB_TAG, "SipRegStateStrategy : 403 forbidden");
                        // The second argument marks the failure as a 403 rejection, so the
                        // strategy can treat it apart from other failures.
                        SipRegStateStrategy.getInstance().onRegResult(false, true);
                    } else {
                        LogUtil.d(TAG, SUB_TAG, "SipRegStateStrategy : unknown failed");
                        SipRegStateStrategy.getInstance().onRegResult(false, false);
                    }
                }
                break;
            case COMMON_EVENT_REMOTE_HANDLE:
                // With no RTC_EVENT listener, the remote-handle signal is queued for a later
                // reader instead of being lost; the call ID is not stored.
                if (!hasListeners(RTC_EVENT)) {
                    addQueuedSipEvent(peerId, RTC_EVENT_REMOTEHANDLE);
                } else {
                    emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_REMOTEHANDLE, peerId, callid);
                }
                break;
            case COMMON_EVENT_REQUEST_LANDSCAPE:
                // Landscape requests and call failures are emitted even with no listener and are
                // never queued.
                emit(RTC_EVENT, RTC_REQUEST_LANDSCAPE, peerId, callid);
                break;
            case COMMON_EVENT_REQUEST_FAILURE:
                emit(RTC_EVENT, RTC_EVENT_CALLFAILURE, peerId, callid);
                break;
            case COMMON_EVENT_IN_CALL_INVITE:
                handleInCallInvite(peerId, callid);
                break;
            case COMMON_EVENT_SERVER_EVENT:
                LogUtil.d(TAG, SUB_TAG, "It's a server event : " + callid);
                if (RTCLoginStatusManager.getInstance().getLoginStatusListener() != null) {
                    // Only "authcookie_expire", compared ignoring case, is acted on. It is
                    // reported as login failure code "201", and only when a login status listener
                    // is registered.
                    if ("authcookie_expire".equalsIgnoreCase(callid)) {
                        LogUtil.d(TAG, SUB_TAG, "call onRTCLoginFailure : ERR_CODE_AUTHCOOKIE_ERR");
                        RTCLoginStatusManager.getInstance().getLoginStatusListener().onRTCLoginFailure("201", callid);
                    }
                }
                break;
            case COMMON_EVENT_NEGOTIATE_VCODEC:
                // For this event, arg2 holds the peer's codec preference. It is kept until the
                // next invite consumes it.
                peerCodecPrefInfo = callid;
                break;
            default:
                break;

        }
    }

    /**
     * Here jsonData is the arg2 string of the common event. A missing call_type makes getInt
     * throw, which lands in the catch. Call types other than 0 and 1 are ignored, as are invites
     * arriving with no listener.
     */
    private void handleInCallInvite(String peerId, String jsonData) {
        try {
            if (TextUtils.isEmpty(peerId) || TextUtils.isEmpty(jsonData)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonData);
            // 0: peer call, 1: group call
            int callType = jsonObject.getInt("call_type");
            String extraInfo = jsonObject.optString("extra_info");
            if (callType == 0) {
                if (listener != null) {
                    LogUtil.d(TAG, SUB_TAG, "Receive a in peer call invite from " + peerId);
                    listener.onInCallPeerInvited(parsePeerCallInfoJson(peerId, extraInfo));
                }
            } else if (callType == 1) {
                if (listener != null) {
                    LogUtil.d(TAG, SUB_TAG, "Receive a in group call invite from " + peerId);
                    listener.onInCallGroupInvited(parseGroupCallInfoJson(peerId, extraInfo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d(TAG, SUB_TAG, "handleInCallInvite failure.");
        }
    }

    /**
     * onReceiveSipMessage
     */
    @Override
    public void onReceiveMessage(String peerId, String peerName, String message) {
        handleNormalMessage(peerId, peerName, message);
    }

    /**
     * onReceiveGroupChatMessage
     */
    @Override
    public void onReceiveGroupCallMessage(String peerId, String peerName, String message) {
        handleGroupMessage(peerId, peerName, message);
    }

    /**
     * onReceiveP2PInvite
     */
    @Override
    public void onReceivePeerCallInvite(String peerId, String peerName, SipChannelInterface.PeerCallType type) {
        // Queued events from a previous call are dropped, so a later reader cannot mistake a stale
        // cancel for one on this call.
        clearQueuedSipEvent();
        if (telephoneInUse()) {
            LogUtil.d(TAG, SUB_TAG, "In a telephone call, reject this sip call.");
            reject();
            return;
        }
        // Every type except audio counts as video, including screen share and projection.
        boolean useVideo = type != SipChannelInterface.PeerCallType.TYPE_AUDIO_CALL;
        boolean isScreen = type == SipChannelInterface.PeerCallType.TYPE_SHARE_SCREEN;
        boolean isProjection = type == SipChannelInterface.PeerCallType.TYPE_PROJECTION;

        SipStatusManager.SipStatus currentStatus = SipStatusManager.getInstance().getCurrentSipStatus();
        // A SIP call already in progress, peer or group, makes the new invite get rejected;
        // reject() then sets the status to IDLE.
        if (currentStatus == SipStatusManager.SipStatus.BUSY || currentStatus == SipStatusManager.SipStatus.GROUPBUSY) {
            reject();
        } else {
            if (listener != null) {
                PeerCallInfo peerCallInfo = new PeerCallInfo();
                peerCallInfo.setPeerId(peerId);
                if (isProjection) {
                    // For a projection call, the peerName argument carries the projection PIN code
                    // rather than a display name.
                    peerCallInfo.setProjectionPincode(peerName);
                } else {
                    peerCallInfo.setPeerName(peerName);
                }
                peerCallInfo.setUseVideo(useVideo);
                peerCallInfo.setShareScreen(isScreen);
                peerCallInfo.setProjection(isProjection);
                peerCallInfo.setPeerCodecPrefInfo(peerCodecPrefInfo);

                LogUtil.d(TAG, SUB_TAG, ((isProjection)? "Receive a projection call from " : "Receive a peer call from ") + peerCallInfo.peerId + "(" + peerCallInfo.peerName + ")");
                listener.onPeerInvited(peerCallInfo);
                // The codec preference is cleared only after a listener took it. With no listener
                // it survives to the next invite.
                peerCodecPrefInfo = "";
            }
        }
    }

    /**
     * onReceiveP2PAnswer
     */
    @Override
    public void onReceivePeerCallAnswer(String peerId, String callId, SipChannelInterface.PeerCallType type) {
        // Only audio and video answers are emitted. Answers of other call types, such as screen
        // share or projection, produce no signal.
        switch (type) {
            case TYPE_AUDIO_CALL:
                emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_AUDIO_ANSWER, peerId, callId);
                break;
            case TYPE_VIDEO_CALL:
                emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_VIDEO_ANSWER, peerId, callId);
                break;
            default:
                break;
        }
    }

    /**
     * onReceiveP2PReject
     */
    @Override
    public void onReceivePeerCallReject(String peerId, String callId) {
        emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_REJECT, peerId, callId);
    }

    /**
     * onReceiveAnswerAck
     */
    @Override
    public void onReceivePeerCallAnswerAck(String peerId, String callId) {
        emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_ANSWERACK, peerId, callId);
    }

    /**
     * onReceiveP2PHangup
     */
    @Override
    public void onReceivePeerCallHangup(String peerId, String callId) {
        emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_HANGUP, peerId, callId);
    }

    /**
     * onReceiveP2PRinging
     */
    @Override
    public void onReceivePeerCallRinging(String peerId, String callId) {
        emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_RINGING, peerId, callId);
    }

    /**
     * onReceiveP2PProceeding
     */
    @Override
    public void onReceivePeerCallProceeding(String peerId, String callId) {
        emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_PROCEEDING, peerId, callId);
    }

    /**
     * onReceiveP2PBusy
     */
    @Override
    public void onReceivePeerCallBusy(String peerId, String callId) {
        emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_BUSY, peerId, callId);
    }

    /**
     * onReceiveP2PCancel
     */
    @Override
    public void onReceivePeerCallCancel(String peerId, String callId) {
        // Cancel is the one peer-call signal here that is queued when nothing listens on
        // RTC_EVENT. This lets a reader attaching late still learn the call was withdrawn.
        if (!hasListeners(RTC_EVENT)) {
            addQueuedSipEvent(peerId, RTC_EVENT_CANCEL);
        } else {
            emit(RTC_EVENT, RTCSignalChannel.RTC_EVENT_CANCEL, peerId, callId);
        }
    }

    /**
     * True only for a JSON object whose "type" is exactly "groupChat"; empty or unparsable text
     * gives false.
     */
    private boolean isGroupChat(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                String type = object.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("groupChat")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Sorts group-chat traffic. Any message with a non-empty status other than an invite is
     * delivered as a plain group message, or queued. An invite must carry a roomId and is then
     * answered according to phone state and SIP status.
     */
    private void handleGroupMessage(String peerId, String peerName, String message) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        String type = jsonObject.optString("type");
        if (TextUtils.isEmpty(type) || !type.equals("groupChat")) {
            return;
        }

        String status = jsonObject.optString("status");
        // An empty status is handled as an invite, the same as "inviteMessage" and
        // "inviteMessage_self".
        if (!TextUtils.isEmpty(status) && !"inviteMessage".equals(status) && !"inviteMessage_self".equals(status)) {
            if (!hasListeners(RTC_MESSAGE)) {
                addQueuedSipMessage(peerId, message, true);
            } else {
                emit(RTC_MESSAGE, peerId, message);
            }
            return;
        }


        boolean isScreen = isGroupScreenShare(jsonObject);
        boolean audioOnly = isGroupAudio(jsonObject);
        String ptMessage = getPtMessage(jsonObject);
        // Both values are null when the message has no "extra" object, and TextUtils.isEmpty
        // treats null as empty below.
        String ptOffReserveRoomId = getSingleTalkReserveRoomMessage(jsonObject);

        String roomId = jsonObject.optString("roomId");
        if(TextUtils.isEmpty(roomId)) {
            return;
        }
        // The local call ID is made from the room and the current time, e.g. room "room7" at 12345
        // ms gives "room7_12345". So repeated invites to one room get distinct IDs.
        String callId = roomId + "_" + System.currentTimeMillis();
        if (telephoneInUse()) {
            LogUtil.d(TAG, SUB_TAG, "In a telephone call, ignore this sip group call.");
            // A cellular call answers the inviter with a busy deny, rather than leaving the invite
            // unanswered.
            sendGroupChatBusyMessage(peerId, roomId, callId, null, true);
            return;
        }
        SipStatusManager.SipStatus currentStatus = SipStatusManager.getInstance().getCurrentSipStatus();
        if (currentStatus == SipStatusManager.SipStatus.GROUPBUSY) {
            // While already in a group call, an invite carrying a reserve-room ID is ignored
            // silently. Any other invite gets a busy deny.
            if(!TextUtils.isEmpty(ptOffReserveRoomId)) {
                LogUtil.w(TAG, SUB_TAG, "Ignore single call to group call from when group busy");
            }else {
                sendGroupChatBusyMessage(peerId, roomId, callId, null, true);
            }
        } else if (currentStatus == SipStatusManager.SipStatus.BUSY) {
            boolean is_self = "inviteMessage_self".equals(status);
            // During a peer call the invite is acknowledged and re-emitted as a message with the
            // generated call ID, without calling the invite listener. So whatever handles
            // RTC_MESSAGE decides what to do.
            sendGroupChatAckMessage(peerId, roomId, callId, is_self);
            emit(RTC_MESSAGE, peerId, message, callId);
        } else {
            // When idle, an invite carrying a reserve-room ID is also ignored, and gets neither an
            // ack nor a deny.
            if(!TextUtils.isEmpty(ptOffReserveRoomId)) {
                LogUtil.w(TAG, SUB_TAG, "Ignore single call to group call from when idle");
                return;
            }

            boolean is_self = "inviteMessage_self".equals(status);
            // The ack is sent before the listener is called, and even when no listener is
            // registered.
            sendGroupChatAckMessage(peerId, roomId, callId, is_self);
            if (listener != null) {

                // In P2P self-call mode, an invite from the user's own other device becomes a
                // peer-style call with the stored codec preference. It is emitted as a message
                // too; every other invite goes to onGroupInvited.
                if ((RTCConfig.getInstance().getSelfCallMode() == RTCConfig.SelfCallMode.P2P_MODE) && is_self) {
                    PeerCallGroupSipInfo groupSipInfo = new PeerCallGroupSipInfo();

                    groupSipInfo.setRoomId(roomId);
                    groupSipInfo.setPeerId(peerId);
                    groupSipInfo.setPeerName(peerName);
                    groupSipInfo.setCallId(callId);
                    groupSipInfo.setAudioOnly(audioOnly);
                    groupSipInfo.setPeerCodecPref(peerCodecPrefInfo);

                    LogUtil.d(TAG, SUB_TAG, "Receive a calling self call from " + groupSipInfo.peerId + "(" + groupSipInfo.peerName + ")");
                    listener.onSelfPeerInvited(groupSipInfo);
                    peerCodecPrefInfo = "";

                    emit(RTC_MESSAGE, peerId, message, callId);
                } else {

                    GroupCallInfo groupCallInfo = new GroupCallInfo();

                    groupCallInfo.setRoomId(roomId);
                    groupCallInfo.setPeerId(peerId);
                    groupCallInfo.setPeerName(peerName);
                    groupCallInfo.setCallId(callId);
                    groupCallInfo.setAudioOnly(audioOnly);
                    groupCallInfo.setGroupId(jsonObject.optString("groupId"));
                    groupCallInfo.setCreatorId(jsonObject.optString("creator"));
                    groupCallInfo.setShareScreen(isScreen);
                    groupCallInfo.setMembers(jsonObject.optString("members"));
                    // An empty or missing ptMessage is not set, so GroupCallInfo keeps whatever
                    // default it has.
                    if(!TextUtils.isEmpty(ptMessage)) {
                        groupCallInfo.setPtMessage(ptMessage);
                    }

                    LogUtil.d(TAG, SUB_TAG, "Receive a group call from " + groupCallInfo.peerId + "(" + groupCallInfo.peerName + ")");
                    listener.onGroupInvited(groupCallInfo);
                }
            }
        }
    }

    private void handleNormalMessage(String peerId, String peerName, String message) {
        if (isQueryMessage(message)) {
            handleQueryMessage(peerId, message);
        } else {
            if (!hasListeners(RTC_MESSAGE)) {
                addQueuedSipMessage(peerId, message, false);
            } else {
                emit(RTC_MESSAGE, peerId, message);
            }
        }
    }

    /**
     * An empty peer sends nothing. Otherwise the group ASID is set to the room ID before the ack
     * goes out, and the same room ID is sent as "asid". "ack_self" marks an ack to a self invite.
     */
    private void sendGroupChatAckMessage(String peer, String roomId, String callId, boolean is_self) {
        if (TextUtils.isEmpty(peer)) {
            return;
        }

        setGroupChatASID(roomId);
        LogUtil.d(TAG, SUB_TAG, "set group ASID: " + roomId);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "groupChat");
            jsonObject.put("roomId", roomId);
            jsonObject.put("callId", callId);
            jsonObject.put("asid", roomId);
            if (is_self) {
                jsonObject.put("status", "ack_self");
            } else {
                jsonObject.put("status", "ack");
            }
            sendMessage(peer, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendGroupChatBusyMessage(String peer, String roomId, String callId, String ptString, boolean isBusy) {
        if (TextUtils.isEmpty(peer)) {
            return;
        }

        // When the inviter is this account's own UID, "deny_self" is used instead of "deny".
        boolean is_self = mSipChannelInterface != null && peer.equals(mSipChannelInterface.getSipAccountInfo().getUid());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "groupChat");
            jsonObject.put("roomId", roomId);
            jsonObject.put("callId", callId);
            jsonObject.put("asid", roomId);
            if (is_self) {
                jsonObject.put("status", "deny_self");
            } else {
                jsonObject.put("status", "deny");
            }
            // busy is sent as the string "true" or "false", not a JSON boolean. An "extra" object
            // is included even when empty.
            jsonObject.put("busy", String.valueOf(isBusy));

            JSONObject extra = new JSONObject();
            if (!TextUtils.isEmpty(ptString)) {
                extra.put("ptMessage", ptString);
            }
            jsonObject.put("extra", extra);

            sendMessage(peer, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills GroupCallInfo from the in-call invite's extra_info. Unparsable text returns an object
     * with nothing set, not even peerId, because the setters come after the parse.
     */
    private GroupCallInfo parseGroupCallInfoJson(String peerId, String jsonData) {
        GroupCallInfo groupCallInfo = new GroupCallInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String ptMessage = getPtMessage(jsonObject);

            groupCallInfo.setPeerId(peerId);
            groupCallInfo.setRoomId(jsonObject.optString("roomId"));
            groupCallInfo.setGroupId(jsonObject.optString("groupId"));
            groupCallInfo.setCreatorId(jsonObject.optString("creator"));
            boolean isScreen = isGroupScreenShare(jsonObject);
            boolean isAudio = isGroupAudio(jsonObject);

            groupCallInfo.setAudioOnly(isAudio);
            groupCallInfo.setShareScreen(isScreen);
            groupCallInfo.setMembers(jsonObject.optString("members"));
            if(!TextUtils.isEmpty(ptMessage)) {
                groupCallInfo.setPtMessage(ptMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupCallInfo;
    }

    /**
     * Needs an "extra" object whose "type" is "audio"; without "extra", getJSONObject throws and
     * the result is false.
     */
    private boolean isGroupAudio(JSONObject jsonObject) {
        boolean ret = false;
        try {
            JSONObject extra = jsonObject.getJSONObject("extra");
            String type = extra.optString("type");
            if (!TextUtils.isEmpty(type) && "audio".equals(type)) {
                LogUtil.d(TAG, SUB_TAG, "receive a group audio call.");
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same check as isGroupAudio but for type "screen", so a single message is never both audio
     * and screen.
     */
    private boolean isGroupScreenShare(JSONObject jsonObject) {
        boolean ret = false;
        try {
            JSONObject extra = jsonObject.getJSONObject("extra");
            String type = extra.optString("type");
            if (!TextUtils.isEmpty(type) && "screen".equals(type)) {
                LogUtil.d(TAG, SUB_TAG, "receive a group screen call.");
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only the peer ID is filled in; jsonData is not read.
     */
    private PeerCallInfo parsePeerCallInfoJson(String peerId, String jsonData) {
        PeerCallInfo peerCallInfo = new PeerCallInfo();
        peerCallInfo.peerId = peerId;

        return peerCallInfo;
    }

    private void setNetworkReachable(final boolean enable) {

        // The state change is posted to the main thread. That way status updates, relogin and the
        // RTC_NETWORK_CHANGE emit happen on one thread, whichever thread delivered the broadcast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registration is marked lost before anything else, for reachable and unreachable
                // alike, so the status never shows a registration from the old network.
                SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.UNREGISTERED);
                if (enable) {
                    if (mSipChannelInterface != null) {
                        // On reconnect the channel is relogged directly, whatever hasLogin says.
                        // On loss the strategy is told only while logged in.
                        mSipChannelInterface.relogin();
                    }
                } else {
                    if (hasLogin)
                        SipRegStateStrategy.getInstance().onNetworkLost();
                }

                emit(RTC_NETWORK_CHANGE, enable);
            }
        });
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // A network type of 0 is treated as no connection; any other value counts as
                // reachable.
                if (NetTypeUtils.GetNetType(context) != 0) {
                    LogUtil.d(TAG, SUB_TAG, "NetworkReceiver: true");
                    setNetworkReachable(true);
                } else {
                    LogUtil.d(TAG, SUB_TAG, "NetworkReceiver: false");

                    setNetworkReachable(false);
                }
            }
        }
    }

    /**
     * Returns "" when "extra" exists without the key, and null when "extra" is missing or not an
     * object.
     */
    private String getSingleTalkReserveRoomMessage(JSONObject jsonObject) {
        try {
            JSONObject jsonExtra = jsonObject.getJSONObject("extra");
            String ptOffRoomId = jsonExtra.optString("single-talk-reserve-room-id");

            return ptOffRoomId;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as above for "ptMessage": "" when the key is absent, null when there is no "extra"
     * object.
     */
    private String getPtMessage(JSONObject jsonObject) {
        try {
            JSONObject jsonExtra = jsonObject.getJSONObject("extra");
            String ptMessage = jsonExtra.optString("ptMessage");

            return ptMessage;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private SipChannelInterface mSipChannelInterface = null;
    /**
     * Registers this object as the channel's event listener, so every stack callback lands in the
     * overrides here. Passing null unbinds, and every call on the channel then turns into a no-op
     * or false.
     */
    public void bindChannelInterface(SipChannelInterface mChannelInterface) {
        this.mSipChannelInterface = mChannelInterface;
        if (this.mSipChannelInterface != null) {
            this.mSipChannelInterface.setSipEventListener(this);
        }
    }

    private RTCCallListener listener;
    private SipQueryListener sipQueryListener;
    private TelephoneCallListener telephoneCallListener;
    private Context context;
    private Handler mainHandler;
    private NetworkReceiver mNetworkReceiver = new NetworkReceiver();
    /**
     * Inputs for setSipHeartbeatStrategy; values other than these two select the idle strategy.
     */
    public static final int RTC_SIP_HEARTBEAT_IDLE = 600;
    public static final int RTC_SIP_HEARTBEAT_CALLING = 601;

    /**
     * The handler is bound to the context's main looper for runOnUiThread. The shared SIP status
     * is cleared so a new channel does not inherit an old call state.
     */
    public RTCSignalChannel(Context context) {
        this.context = context;
        Looper mainLooper = context.getMainLooper();
        mainHandler = new Handler(mainLooper);
        SipStatusManager.getInstance().clearSipStatus();
    }

    private void runOnUiThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    private void regNetWorkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The application context is used so the registration outlives the context that was passed
        // in, and so close() can unregister it through the same object.
        context.getApplicationContext().registerReceiver(mNetworkReceiver, intentFilter);
    }

    private void unregNetWorkReceiver() {
        if (mNetworkReceiver != null) {
            // Unregistering a receiver that was never registered, such as close() without open(),
            // throws IllegalArgumentException; that is swallowed here.
            try {
                context.getApplicationContext().unregisterReceiver(mNetworkReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private PhoneStateListener phoneStateListener;

    /**
     * Each call installs a new listener and overwrites the field, so only the latest one can be
     * removed by destroyPhoneCallListener.
     */
    private void initPhoneCallListener() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtil.d(TAG, SUB_TAG, "TelephoneCall: onTelephoneCallOffHook");
                        if (telephoneCallListener != null) {
                            LogUtil.d(TAG, SUB_TAG, "TelephoneCall: notify RTCManager");
                            telephoneCallListener.onTelephoneCallOffHook();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogUtil.d(TAG, SUB_TAG, "TelephoneCall: onTelephoneCallRinging");
                        if (telephoneCallListener != null) {
                            LogUtil.d(TAG, SUB_TAG, "TelephoneCall: notify RTCManager");
                            telephoneCallListener.onTelephoneCallRinging();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtil.d(TAG, SUB_TAG, "TelephoneCall: onTelephoneCallIdle");
                        if (telephoneCallListener != null) {
                            LogUtil.d(TAG, SUB_TAG, "TelephoneCall: notify RTCManager");
                            telephoneCallListener.onTelephoneCallIdle();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops call-state updates with LISTEN_NONE and clears the field, so a second close() returns
     * early.
     */
    private void destroyPhoneCallListener() {
        if (phoneStateListener == null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
    }

    /**
     * Polls the current call state rather than the listener's, so it also works before open().
     * Ringing and off-hook both count as in use; idle and unknown states do not.
     */
    private boolean telephoneInUse() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.d(TAG, SUB_TAG, "TelephonyManager: CALL_STATE_RINGING");
                return true;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.d(TAG, SUB_TAG, "TelephonyManager: CALL_STATE_OFFHOOK");
                return true;
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.d(TAG, SUB_TAG, "TelephonyManager: CALL_STATE_IDLE");
                break;
            default:
                break;
        }

        return false;
    }

}
