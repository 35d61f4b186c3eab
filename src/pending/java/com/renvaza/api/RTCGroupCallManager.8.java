package com.renvaza.api;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.renvaza.core.QualityDegreeManager;
import com.renvaza.core.VadStateManager;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.utils.ThresholdWindow;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.conference.m;
import com.intel.webrtc.conference.t;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.q;
import com.intel.webrtc.base.r;
import com.intel.webrtc.base.s;
import com.intel.webrtc.base.u;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener, a_2.a_3,
        WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    public interface Listener extends BaseListener {

        void onGroupCallRequestFailure(String userID, int errorCode);

        void onGroupCallRejected(String name, String deviceId);

        void onGroupCallCancel(String name, String deviceId);

        void onGroupCallBusy(String name);

        void onGroupCallAccepted(String name, String deviceId);

        void onGroupCallUserByeSelf();

        void onGroupCallRemoteHandle();

        void onCustomMessageReceived(String name, String deviceId);
    }

    public interface ExtraListener {

        void onLiveShowStarted();

        void onLiveShowEnded();

        void onEtherpadOpened();

        void onQualityUpdate(int quality);

        void onGotSessionId(String sessionId, int mode);

        void onTelephoneCallStateChanged(int state);
    }

    private enum GroupVideoType {
        SELF, MIXED, FORWARD, SCREEN, NONE
    }

    private a_2 mRoom;
    // 本地流渲染器
    private WoogeenSurfaceRenderer localStreamRenderer;
    private boolean bRenderSwitched;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private List<r> forwardStreamLists = new CopyOnWriteArrayList<>();
    private List<r> screenStreamLists = new CopyOnWriteArrayList<>();
    private List<r> mixedStreamLists = new CopyOnWriteArrayList<>();
    private List<String> selfForwardStreamIdLists = new CopyOnWriteArrayList<>();
    private List<t> historyUserLists = new CopyOnWriteArrayList<>();
    private RTCAudioEventListener audioEventListener;
    private volatile String currentSelfStreamId;
    private r lastMixedStream;
    private r lastForwardStream;
    private r lastScreenStream;
    private int subscribeState;
    private BaseListener baseListener;
    private ExtraListener extraListener;
    private Listener listener;
    private String mMyChannelId;
    private RoomHandler roomHandler;
    private boolean mOnlyForwardMode;
    private boolean mShareScreenMode;
    private boolean isLocalVideoOn;
    private boolean mPublishOnly;
    private boolean mPublishStreamVisible;
    private String mSubscriptionId;
    private GroupVideoType mGroupVideoType;
    private Uri mForwardRenderBgImageUri;
    private boolean mLocalAudioMute;
    private boolean bUserDenyUseMobile;
    private String mMyId;
    private String mDeviceId;
    private boolean mIsAudioOnly;
    private RTCCallCaptureType mRtcCallCaptureType;

    @Override
    public synchronized void onStreamAdded(r stream) {
        if (bUserDenyUseMobile) return;

        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded: streamId = " + stream.f() + ", from " + stream.e());
        boolean needSubscribe = true;
        if (stream instanceof q) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteScreenStream");
            if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE && TextUtils.equals(stream.e(), mMyChannelId)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self screen stream, ignore it");
                // The runnable reads the volatile field when it runs, not when it is posted. If a
                // newer own stream arrives first, the newer id is reported.
                currentSelfStreamId = stream.f();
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
        } else if (stream instanceof m) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteMixedStream");
            // The stream is listed even when not subscribed now, so it stays known for later
            // changes of video type.
            mixedStreamLists.add(stream);
            if (mOnlyForwardMode || mGroupVideoType == GroupVideoType.FORWARD) {
                needSubscribe = false;
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteMixedStream no need to subscribe. Reason: mOnlyForwardMode="
                        + mOnlyForwardMode + ", mGroupVideoType=" + mGroupVideoType);
            }
        } else {
            // 如果是转发流为自己的，则不用订阅，不再处理
            if (!TextUtils.isEmpty(stream.e()) && stream.e().equals(mMyChannelId)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self forward stream, ignore it");
                currentSelfStreamId = stream.f();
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
                // The return means the mPublishOnly check below is never reached for an own
                // stream, and it is never subscribed.
                return;
            }

            // 已经增加过的转发流，不再增加过始转发流
            if (selfForwardStreamIdLists.contains(stream.f())) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self history forward stream, ignore it");
                return;
            }

            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteForwardStream");
            forwardStreamLists.add(stream);

            String lastUserName = "";
            if (lastForwardStream != null) {
                lastUserName = getUserNameByChannelId(lastForwardStream.e());
            }
            String userName;
            userName = getUserNameByChannelId(stream.e());

            // A stream from the same user as lastForwardStream is subscribed in FORWARD mode
            // whatever bit 0x10 of subscribeState holds. Any other stream is subscribed only in
            // FORWARD mode with that bit clear. Empty names never count as a match.
            if (mGroupVideoType == GroupVideoType.FORWARD && !TextUtils.isEmpty(lastUserName)
                    && !TextUtils.isEmpty(userName) && lastUserName.equals(userName)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded " + lastForwardStream.e() + " update stream");
            } else if (mGroupVideoType != GroupVideoType.FORWARD || (subscribeState & 0x10) != 0) {
                needSubscribe = false;
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded event: RemoteForwardStream no need to subscribe. Reason: mGroupVideoType="
                        + mGroupVideoType + ", subscribeState=" + subscribeState);
            }
        }

        // Publish-only mode overrides every branch above. Streams still land in their lists but
        // are never subscribed.
        if (mPublishOnly) {
            LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded event: no need to subscribe. Reason: publish only");
            needSubscribe = false;
        }

        if (needSubscribe) {
            subscribeStream(stream);
        }
    }

    @Override
    public synchronized void onStreamRemoved(r stream) {
        if (bUserDenyUseMobile)
            return;

        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamRemoved: streamId = " + stream.f());
        if (stream instanceof q) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamRemoved event: RemoteScreenStream");

            // The own stream never entered screenStreamLists or changed mShareScreenMode in
            // onStreamAdded, so there is nothing to undo.
            if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE && TextUtils.equals(stream.e(), mMyChannelId)) {
                LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamAdded self screen stream, ignore it");
                return;
            }

            mShareScreenMode = false;
            // Removing inside the for-each is allowed because a CopyOnWriteArrayList iterator
            // walks a snapshot. Every entry with an equal f() is dropped.
            for (r stream2 : screenStreamLists) {
                if (stream2.f().equals(stream.f())) {
                    screenStreamLists.remove(stream2);
                }
            }

            // The video type is only re-chosen when the removed stream is the one last shown.
            // Removing any other listed stream changes nothing on screen.
            if (lastScreenStream != null && !TextUtils.isEmpty(stream.f()) && stream.f().equals(lastScreenStream.f())) {
                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
            }
        } else if (stream instanceof m) {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamRemoved event: RemoteMixedStream");

            for (r stream2 : mixedStreamLists) {
                if (stream2.f().equals(stream.f())) {
                    mixedStreamLists.remove(stream2);
                }
            }

            if (lastMixedStream != null && !TextUtils.isEmpty(stream.f()) && stream.f().equals(lastMixedStream.f())) {
                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
            }
        } else {
            LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamRemoved event: RemoteForwardStream");

            for (r stream2 : forwardStreamLists) {
                if (stream2.f().equals(stream.f())) {
                    forwardStreamLists.remove(stream2);
                }
            }

            if (lastForwardStream != null && !TextUtils.isEmpty(stream.f()) && stream.f().equals(lastForwardStream.f())) {
                changeGroupVideoType(mRoomUserCount, mShareScreenMode);
            }
        }
    }

    @Override
    public void onStreamError(final s stream, u exception) {
        // stream may be null. Every stream error, whatever the stream or exception, is reported to
        // the UI as code 206.
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onStreamError, streamId=" + (stream != null ? stream.f() : "null"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "Error : 206");
                if (baseListener != null) {
                    baseListener.onError(206);
                }
            }
        });
    }

    @Override
    public void onSyncDataReceived(final String fromUser, final String data, boolean whiteboard) {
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
        // The field is read once, so the null check and the call see the same listener. Codes:
        // idle 0, ringing 1, off-hook 2.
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


    private int mRoomUserCount;

    @Override
    public void onUserJoined(t user, int userCount, List<t> userList) {
        if (bUserDenyUseMobile)
            return;

        // Every join is appended, including repeat joins and control_subscribe users.
        historyUserLists.add(user);
        // A zero userCount falls back to the room's own list size, and a non-empty userList
        // overrides both. Example: userCount 0, three entries in mRoom.a(), userList null gives 3.
        mRoomUserCount = userCount == 0 ? mRoom.a().size() : userCount;
        if (userList != null && userList.size() > 0) {
            mRoomUserCount = getValidUserCounts(userList);
        }
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onUserJoined name=" + user.b() + ", role=" + user.a() + ", userCount=" + mRoomUserCount);
        // The video type is recomputed before the control_subscribe check, so such users still
        // count toward the layout.
        changeGroupVideoType(mRoomUserCount, mShareScreenMode);

        if ("control_subscribe".equals(user.a())) {
            return;
        }

        final String uid = user.b();
        final String deviceId = user.e();
        // Self means the same uid and the same non-empty device id. The same uid on another device
        // is reported like any other participant.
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
    public void onUserLeft(t user, int userCount, List<t> userList) {
        if (bUserDenyUseMobile)
            return;

        mRoomUserCount = userCount == 0 ? mRoom.a().size() : userCount;
        if (userList != null && userList.size() > 0) {
            mRoomUserCount = getValidUserCounts(userList);
        }
        LogUtil.i("VideoConf", "RTCGroupCallManager", "onUserLeft name=" + user.b() + ", role=" + user.a() + ", userCount=" + mRoomUserCount);
        changeGroupVideoType(mRoomUserCount, mShareScreenMode);

        if ("control_subscribe".equals(user.a())) {
            return;
        }

        final String uid = user.b();
        final String deviceId = user.e();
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

                    // Inside this else branch the self test in the second half can never hold. So
                    // onRoomEmpty fires only when a different uid leaves and mRoomUserCount, read
                    // when the runnable runs, is 1.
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
                // ConcurrentHashMap rejects null keys and values. Channels with no known user name
                // and null levels are therefore dropped here rather than throwing.
                if (!TextUtils.isEmpty(userName) && value != null) {
                    userVadMap.put(userName, value);
                }
            }
            if (userVadMap.size() > 0) {
                // Only the entries returned by VadStateManager are reported, and only states 1 and
                // 0 reach the listener.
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
    public void onStreamOnOff(r stream, String type) {
        LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamOnOff streamId=" + stream.f());
        String channelId = stream.e();
        // With no room, nothing is reported.
        if (mRoom != null) {
            String uid1 = "";
            String uDeviceId1 = "";
            List<t> participantList = mRoom.a();
            for (t p : participantList) {
                // If no participant matches, uid1 stays empty. The self test then fails and the
                // change is reported with an empty uid.
                if (p.c().equals(channelId)) {
                    uid1 = p.b();
                    uDeviceId1 = p.e();
                    break;
                }
            }

            if (uid1.equals(mMyId) && !TextUtils.isEmpty(uDeviceId1) && uDeviceId1.equals(mDeviceId)) {
                // Ignore self
                return;
            } else {
                if ("video".equals(type)) {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamOnOff uid=" + uid1 + ", video_status=" + stream.i());
                    final boolean video_status = stream.i();
                    final String finalUid1 = uid1;
                    // 视频重新开启时，重置渲染统计
                    if (video_status && lastForwardStream != null && (lastForwardStream.f()).equals(stream.f())) {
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
                                baseListener.onStreamChanged(finalUid1, video_status ? 0 : 1);
                        }
                    });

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
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onStreamOnOff uid=" + stream.e() + ", audio_status=" + stream.j());
                    final boolean audio_status = stream.j();
                    final String finalUid1 = uid1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 2 表示音频开启，3 表示音频关闭
                            if (baseListener != null)
                                baseListener.onStreamChanged(finalUid1, audio_status ? 2 : 3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onWebRtcAudioRecordDataReady(byte[] buffer, int bytesRead, int sampleRate,
                                             int channels, int type) {
        // This runs on the recording thread with no hop to the UI thread. The buffer is handed on
        // as received.
        if (audioEventListener != null) {
            audioEventListener.onGotRecordAudioData(buffer, bytesRead, sampleRate, channels, type);
        }
    }

    private ThresholdWindow mAudioLevelWindow;
    private long recordAudioActiveLastTimestamp;
    private long mAudioRecordActiveNotifyIntervalMS;

    @Override
    public void onWebRtcAudioRecordLevelReady(int level) {

        // The window is built lazily on the first level callback.
        if (mAudioLevelWindow == null) {
            createAudioLevelWindows();
        }
        // Get voice active state from the audio level window.
        int active = mAudioLevelWindow.getActive(level);

        // Notifications are throttled, but every level still feeds the window. Example: interval
        // 200, last notify 1000; a level at 1150 is not sent, one at 1200 is. The timestamp starts
        // at 0, so the first level is always sent.
        long now = System.currentTimeMillis();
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
        // Video and renderers are touched only while the publish stream is visible. Audio is
        // stopped either way.
        if (mPublishStreamVisible) {
            stopVideo();
            invisibleSurfaceRenders();
        }
        stopAudioInternal(false);
    }

    public void playPublishedStream() {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "playPublishedStream");
        if (mPublishStreamVisible) {
            visibleSurfaceRenders();
            startVideo();
        }
        // A user mute set earlier is kept rather than undone by resuming.
        if (mLocalAudioMute) {
            stopAudioInternal(false);
        } else {
            startAudioInternal(false);
        }
    }

    public void removeFilter() {
        e_2.g();
    }

    public void registerListener(Listener listener) {
        // Only one of Listener and BaseListener may be registered. A Listener fills both fields,
        // so the base callbacks also go to it.
        if (baseListener != null && !(baseListener instanceof Listener)) {
            throw new IllegalStateException("BaseListener and Listener could only choose one.");
        }
        this.baseListener = listener;
        this.listener = listener;
        // The listener is stored before queued SIP messages and events are fetched, so they can
        // reach it.
        fetchQueuedSipMessage();
        fetchQueuedSipEvent();
    }

    public void registerBaseListener(BaseListener baseListener) {
        // Fails once a Listener is registered, since that one already serves as the BaseListener.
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
        message.what = 105;
        message.obj = mSubscriptionId;
        // sendMessage queues message 105 with mSubscriptionId for roomHandler. The handler runs it
        // later, not during this call.
        roomHandler.sendMessage(message);
    }

    public void reject(String userId) {
        // Without a device id, null is passed on.
        reject(userId, null);
    }

    public void reject(String userId, String deviceId) {
        LogUtil.i("VideoConf", "RTCGroupCallManager", "User choose reject.");
        sendDenyMessage(userId, deviceId);
    }

}
