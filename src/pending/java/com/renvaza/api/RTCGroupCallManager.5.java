package com.renvaza.api;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.common.log4j.LogUtil;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.base.r;
import com.intel.webrtc.base.v;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RTCGroupCallManager extends RTCBaseManager
        implements QualityDegreeManager.QualityDegreeListener, RTCSignalChannel.TelephoneCallListener, a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    private enum ConnectStatus { DISCONNECTED, CONNECTING, CONNECTED }
    private enum GroupVideoType { SELF, MIXED, FORWARD, SCREEN, NONE }
    private Listener listener;
    private BaseListener baseListener;
    private Set<String> inviteMembers = new HashSet<>();
    private String mMyId;
    private String mGroupId;
    private String mCreatorId;
    private String mPtMessage;
    private Map<String, String> extraInfo;
    private List<r> forwardStreamLists = new CopyOnWriteArrayList<>();
    private List<r> screenStreamLists = new CopyOnWriteArrayList<>();
    private List<r> mixedStreamLists = new CopyOnWriteArrayList<>();
    // Bit set of subscribed stream kinds: 0x100 screen, 0x10 forward, 1 mixed
    private int subscribeState;
    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private RoomHandler roomHandler;
    private ConnectStatus mConnectStatus;
    private String mRoomId;
    private org.bradarex.apprtc.a_2 audioManager;
    private String mCallId;
    private boolean isCallSelf;
    private GroupVideoType mGroupVideoType;
    private r lastForwardStream;
    private r lastScreenStream;
    private r lastMixedStream;
    private boolean bReportAudioDeviceError;
    private boolean bRenderSwitched;
    private boolean bInviteResetFlag;
    private boolean bAcceptRemoteHandler;
    private String mPeerToGroupPeerId;
    private boolean mHasStartSelfVideo;
    private boolean mAcceptOnce;
    private boolean mServerReconnectRequest;
    private boolean mInviteOnly;
    private boolean mAutoRenderControl;
    private boolean mIsAudioOnly;
    private boolean mAutoRetryEnable;
    private int mAutoRetryTimes;

    private void processReceivedSipMessage(final String GroupPeerId, final String SipMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject message = new JSONObject(SipMessage);
                    String type = message.optString("type");
                    if (TextUtils.isEmpty(type)) {
                        return;
                    }
                    if(type.equals("reconnRoom")) {
                        String uid = message.optString("uid");
                        String roomID = message.optString("roomID");
                        String role = message.optString("role");
                        // Only a reconnect whose role matches our own id with a non-empty uid and
                        // roomID is acted on; any other reconnRoom message is dropped without
                        // effect.
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(roomID) && mMyId.equals(role)) {
                            // Guards against a repeated server request while the leave triggered
                            // by the first one is still in progress.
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
                                // The room id from the message replaces ours before the ASID and
                                // call id are derived from it, so the rejoin targets the server's
                                // room.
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
                    // The event is dropped only when both ASIDs are present and differ; if either
                    // side is empty it is accepted.
                    if (!TextUtils.isEmpty(asid) && !TextUtils.isEmpty(groupChatASID) && !asid.equals(groupChatASID)) {
                        LogUtil.w("VideoConf", "RTCGroupCallManager", "Invalid asid, ignore this event");
                        return;
                    }
                    String contentStatus;
                    if (!TextUtils.isEmpty(status)) {
                        // Statuses not listed here, including plain "bye", fall through without
                        // any callback.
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
                                // In invite-only mode the first accepted answer makes this side
                                // join the room; later accepts only notify the listener.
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

    /**
     * Subscription runs on roomHandler, not here; the stream travels in message.obj with code 101.
     */
    private void subscribeStream(r rstream) {
        Message message = Message.obtain();
        message.obj = rstream;
        message.what = 101;
        roomHandler.sendMessage(message);
    }

    /**
     * Synchronized so that mode switches and their subscribe and unsubscribe steps do not
     * interleave.
     */
    private synchronized void switchToSelfMode() {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "switchToSelfMode");
        // A swapped render layout is restored first so that the forward stream leaves the local
        // renderer before it is unsubscribed.
        if (bRenderSwitched) {
            switchVideoViewInternal(null);
        }
        if ((subscribeState & 0x100) != 0 && lastScreenStream != null) {
            unsubscribeStream(lastScreenStream);
        }
        if ((subscribeState & 0x10) != 0 && lastForwardStream != null) {
            unsubscribeStream(lastForwardStream);
        }
        // Renderer visibility changes only when auto render control is on; the listener is told in
        // either case.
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

    /**
     * Unlike self and mixed mode, this switch leaves bRenderSwitched as it is.
     */
    private synchronized void switchToForwardMode() {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "switchToForwardMode");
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
        if ((subscribeState & 0x10) != 0 && lastForwardStream != null) {
            unsubscribeStream(lastForwardStream);
        }
        // Screen mode shows the mixed view too, so the first mixed stream is subscribed if none is
        // subscribed yet.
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

    /**
     * bUser is only logged; the audio state change itself runs on roomHandler.
     */
    private void stopAudioInternal(boolean bUser) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "stopAudioInternal userAction=" + bUser);
        if (audioManager != null)
            audioManager.d(true);
        Message message = new Message();
        message.what = 112;
        roomHandler.sendMessage(message);

    }

    private void startAudioInternal(boolean bUser) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "startAudioInternal userAction=" + bUser);
        if (audioManager != null)
            audioManager.d(false);
        Message message = new Message();
        message.what = 113;
        roomHandler.sendMessage(message);
    }

    /**
     * Allows at most 3 retries per counter: with mAutoRetryTimes at 0, 1 and 2 a rejoin is posted,
     * at 3 it gives up. The counter is never reset here.
     */
    private boolean retryJoinRoom() {
        if (!mAutoRetryEnable) {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "No retry Mechanism!");
            return false;
        }
        if (mAutoRetryTimes < 3) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "retryJoinRoom times="+mAutoRetryTimes);
            Message message = new Message();
            message.what = 100;
            roomHandler.sendMessage(message);
            mAutoRetryTimes++;
            return true;
        } else {
            LogUtil.w("VideoConf", "RTCGroupCallManager", "retryJoinRoom 3 times, all failed!");
            return false;
        }

    }

    private void setAsidAndCallId() {
        // Does nothing without a channel or a room id, so the ASID and call id then keep their
        // previous values.
        if (channel != null && !TextUtils.isEmpty(mRoomId)) {
            channel.setGroupChatASID(mRoomId);
            LogUtil.d("VideoConf", "RTCGroupCallManager", "set group ASID: " + mRoomId);
            generateAndSetCallId(mRoomId);
        }
    }

    private void sendInviteMessage(List<String> members, boolean bSingleTalkMode, String ptMessage) {
        setAsidAndCallId();
        // When the single-talk peer is among the members, only that peer's invite carries the
        // single-talk flag. For example, members [A, B] with peer A give A true and B false.
        // Otherwise every member gets bSingleTalkMode as passed.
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
        // Overwritten for each member, so after a loop isCallSelf reflects the last member
        // invited; sendByeMessage later reads it.
        isCallSelf = member.equals(mMyId);
        JSONObject message = new JSONObject();
        try {

            message.put("type", "groupChat");
            message.put("callId", mCallId);
            message.put("roomId", mRoomId);
            message.put("groupId", mGroupId);
            message.put("creator", mCreatorId);
            message.put("asid", mRoomId);
            // The reset marker is consumed by the first invite built, so only one member of a
            // batch receives it.
            if (bInviteResetFlag) {
                bInviteResetFlag = false;
                message.put("Reset", true);
            }
            if (isCallSelf) {
                message.put("status", "inviteMessage_self");
            } else {
                message.put("status", "inviteMessage");
                // Only invites to other users carry the member list; a self invite does not.
                message.put("members", new JSONArray(members));
            }

            JSONObject extra = new JSONObject();
            // The pass-through text in extra comes from mPtMessage, not from the ptMessage
            // argument, which is only used when sending to self.
            extra.put("type", mIsAudioOnly ? "audio" : "video");
            if (bSingleTalkMode) {
                extra.put("single-talk-reserve-room-id", mRoomId);
            }
            if (!TextUtils.isEmpty(mPtMessage)) {
                extra.put("ptMessage", mPtMessage);
            }
            message.put("extra", extra);

            // These entries are written at the top level, so a key such as "type" or "status"
            // replaces the value set above.
            if ((extraInfo != null) && !extraInfo.isEmpty()) {
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    message.put(entry.getKey(), entry.getValue());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sipContent = message.toString();

        // The member is recorded as invited before sending, even if the send is skipped;
        // sendCancelMessage relies on this set.
        inviteMembers.add(member);
        if (isCallSelf) {
            if (channel != null) {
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
        // A cancel is sent only after at least one invite has been recorded.
        if (channel == null || inviteMembers.size() <= 0) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "groupChat");
            message.put("roomId", mRoomId);
            message.put("callId", mCallId);
            message.put("asid", mRoomId);
            // "cancel_self" is used only when the sole invited member is ourselves.
            if (inviteMembers.size() == 1 && inviteMembers.contains(mMyId)) {
                isCallSelf = true;
                message.put("status", "cancel_self");
            } else {
                message.put("status", "cancel");
            }

            // A null list cancels everyone invited so far; an empty list sends no members field at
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
            // The cancel is addressed to our own id, not to each member.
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
            // An inviter equal to our own id means the call came from this same user, so the
            // "_self" status is used.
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
        // Refreshes the ASID and call id from the current room before they are read into the
        // message.
        setAsidAndCallId();
        if (channel == null) {
            return;
        }
        if (TextUtils.isEmpty(inviterId)) {
            return;
        }
        // Accepting clears any pending reset marker so a later invite does not carry it.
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
            // The status depends on isCallSelf as left by the last invite, cancel, deny or accept.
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
        // A null or empty receiver list sends nothing.
        if (receivers == null || receivers.size() == 0)
            return;

        // Custom messages carry no callId; the same JSON text is sent once to each receiver.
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
                // While the render layout is swapped, the forward stream is paired with the local
                // renderer instead of its own.
                if (bRenderSwitched) {
                    if (localStreamRenderer != null) {
                        lastForwardStream.b(localStreamRenderer);
                    }
                } else {
                    if (forwardStreamRenderer != null) {
                        lastForwardStream.b(forwardStreamRenderer);
                    }
                }
                lastForwardStream = null;
            }

            if (lastScreenStream != null) {
                if (remoteScreenRenderer != null) {
                    lastScreenStream.b(remoteScreenRenderer);
                }

                lastScreenStream = null;
            }

            if (lastMixedStream != null) {
                if (mixedStreamRenderer != null) {
                    lastMixedStream.b(mixedStreamRenderer);
                }

                lastMixedStream = null;
            }
        } catch (v e) {
            e.printStackTrace();
        }

        forwardStreamLists.clear();
        screenStreamLists.clear();
        mixedStreamLists.clear();
        subscribeState = 0;
        mGroupVideoType = GroupVideoType.NONE;
        bRenderSwitched = false;
    }

    private void reportAudioDeviceError(final boolean bRecord,final String ErrMsg){
        // Only the first audio device error is reported; the flag is not cleared here, so later
        // errors are ignored.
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
        // Starting self video is posted at most once; further calls are no-ops until
        // mHasStartSelfVideo is cleared elsewhere.
        if (mHasStartSelfVideo) {
            return;
        }
        mHasStartSelfVideo = true;
        Message message = new Message();
        message.what = 99;
        roomHandler.sendMessage(message);
    }
}
