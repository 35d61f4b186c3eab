/*
 * Requests go one way, from the SDK to the stack (login, invite, answer, sendMessage), and what
 * the stack receives comes back the other way through the single listener given to
 * setSipEventListener. cancel, reject, hangup and answer take no peer id, so they act on the
 * stack's current call.
 */
package com.renvaza.common.sip;

/**
 * The SIP stack the host binds to RTCSignalChannel (bindChannelInterface): it logs an account in, places and
 * answers peer calls, sends SIP messages, and reports what it receives through a SipEventListener.
 */
public interface SipChannelInterface {

    /**
     * Events without a callback of their own; each arrives in onReceiveCommonEvent with its data
     * as a JSON string.
     */
    enum CommonEvent {
        COMMON_EVENT_REG_SUCCESS, COMMON_EVENT_REG_FAILURE, COMMON_EVENT_REMOTE_HANDLE,
        COMMON_EVENT_REQUEST_LANDSCAPE, COMMON_EVENT_REQUEST_FAILURE, COMMON_EVENT_IN_CALL_INVITE,
        COMMON_EVENT_SERVER_EVENT, COMMON_EVENT_NEGOTIATE_VCODEC
    }

    /**
     * The kind of peer call reported with an invite or an answer.
     */
    enum PeerCallType { TYPE_AUDIO_CALL, TYPE_VIDEO_CALL, TYPE_SHARE_SCREEN, TYPE_PROJECTION }

    /**
     * Passed to setHeartbeatStrategy to pick the heartbeat used while idle or while in a call.
     */
    enum HeartbeatStrategyType { TYPE_IDLE, TYPE_CALLING }

    interface SipEventListener {
        void onReceiveCommonEvent(CommonEvent eventType, String jsonData);

        void onReceiveMessage(String peerId, String peerName, String message);

        void onReceiveGroupCallMessage(String peerId, String peerName, String message);

        void onReceivePeerCallInvite(String peerId, String peerName, PeerCallType type);

        void onReceivePeerCallAnswer(String peerId, String callId, PeerCallType type);

        void onReceivePeerCallReject(String peerId, String callId);

        void onReceivePeerCallAnswerAck(String peerId, String callId);

        void onReceivePeerCallHangup(String peerId, String callId);

        void onReceivePeerCallRinging(String peerId, String callId);

        void onReceivePeerCallProceeding(String peerId, String callId);

        void onReceivePeerCallBusy(String peerId, String callId);

        void onReceivePeerCallCancel(String peerId, String callId);
    }

    void init();

    void destroy();

    void login(SipAccount account);

    void logout();

    void relogin();

    /**
     * The callee's reply is reported later through listener callbacks such as
     * onReceivePeerCallAnswer or onReceivePeerCallBusy.
     */
    boolean invite(String peerId, String peerName, boolean useVideo, String extra, String videoCodecPref);

    boolean cancel();

    boolean reject();

    void hangup();

    boolean answer(boolean useVideo, String videoCodecPref);

    boolean sendMessage(String peer, String message, boolean passThrough, String asid, String videoCodecPref);

    void setGroupCallASID(String asid);

    void setGroupCallCallId(String callId);

    void setHeartbeatStrategy(HeartbeatStrategyType type);

    void clearAllNativeSipStatus();

    String sdkInfo();

    String getPeerCallASID();

    SipAccount getSipAccountInfo();

    void setSipEventListener(SipEventListener listener);
}
