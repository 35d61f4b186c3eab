package com.renvaza.api;

import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.pingback.GroupCallPingBack;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.datalog.VideoDataLogger;
import com.renvaza.utils.ThresholdWindow;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.conference.t;
import com.intel.webrtc.base.ConnectionStats;
import com.intel.webrtc.base.VideoFrameGeneratorInterface;
import com.intel.webrtc.base.g_2;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.r;
import com.intel.webrtc.base.s;
import com.intel.webrtc.base.u;
import com.intel.webrtc.base.v;
import com.intel.webrtc.base.w;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * Group call manager. It tracks participants, picks the video layout, subscribes to mixed, forward
 * or screen streams, and polls connection stats.
 */
public class RTCGroupCallManager extends RTCBaseManager
        implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener,
        a_2.a_3,
        WebRtcAudioRecord.WebRtcAudioRecordDataCallback,
        WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    /**
     * The layout currently shown. NONE is only the starting value, and no switch case handles it.
     */
    private enum GroupVideoType{
        SELF,           //1.只有自己
        MIXED,          //2.显示混流
        FORWARD,        //3.显示转发流
        SCREEN,         //4.显示屏幕共享流
        NONE,
    }

    private static final String tag = "RTCGroupCallManager";

    /**
     * Each subscription kind has its own bit (1, 16, 256), so subscribeState can hold several at
     * once.
     */
    private static final int SUBSCRIBE_OF_MIXED_STREAM = 1 << 0;    //mixedStream
    private static final int SUBSCRIBE_OTHER_CAMERA_STREAM = 1 << 4;//forwardStream
    private static final int SUBSCRIBE_SCREEN_SHARE_STREAM = 1 << 8;

    private List<r> forwardStreamLists = new CopyOnWriteArrayList<>();
    private List<r> screenStreamLists = new CopyOnWriteArrayList<>();
    private List<r> mixedStreamLists = new CopyOnWriteArrayList<>();

    //通话中的历史人员列表
    private List<t> historyUserLists = new CopyOnWriteArrayList<>();

    /**
     * Bit set of the SUBSCRIBE_* flags for streams currently subscribed.
     */
    private int subscribeState;

    private RoomHandler roomHandler;
    private a_2 mRoom;

    private GroupVideoType mGroupVideoType;

    private boolean mUseForwardMode;
    private boolean mOnlyForwardMode;
    private boolean mAcceptWithVideo;
    private boolean mIsAudioOnly;
    private boolean mPublishOnly;
    private boolean bAcceptRemoteHandler;
    private boolean mAcceptMobileNet;

    private FrameLayout localRenderContainer;

    private VideoDataLogger groupDataLogger;

    private GroupCallPingBack groupPingBack;

    private QualityDegreeManager qualityDegreeManager;

    private j_2 localStream;
    private r lastMixedStream;
    private r lastForwardStream;

    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;


    private ThresholdWindow mAudioLevelWindow;
    private RTCAudioDetectMode mAudioRecordActiveDetectMode;

    private VideoFrameGeneratorInterface mCustomizedVideoFrameGenerator;
    private String mCallId;

    private ConnectionStats uplinkStats;
    private ConnectionStats downlinkStats;

    private Timer statsTimer;

    private BaseListener baseListener;
    private Listener listener;


    /**
     * Returns the name of the first history entry whose c() equals channelId. Returns "" for an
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

        for (t user:historyUserLists) {
            if (channelId.equals(user.c())) {
                userName = user.b();
                break;
            }
        }
        return userName;
    }

    //获取有效参会人数不能有重复人员
    private synchronized int getValidUserCounts(List<t> participants) {
        HashSet<t> userLists = new HashSet<>();
        for (t user:participants) {
            LogUtil.d("VideoConf", tag, "getValidUserCounts role: " + user.a()
                    + "(" + user.b() + ", " + user.c() + ", " + user.e() + ")");
            if (!"control_subscribe".equals(user.a())) {
                userLists.add(user);
            }else{
                LogUtil.w("VideoConf", tag, "Unsupported role " + user.a());
            }
        }
        return userLists.size();
    }

    /**
     * Screen sharing wins over every other layout. Otherwise, with forward mode off the layout is
     * always MIXED. With only-forward mode it is FORWARD for two or more users and SELF for one.
     * Otherwise it is SELF for 1 user, FORWARD for exactly 2 and MIXED for 3 or more.
     */
    private synchronized void changeGroupVideoType(int validSize, boolean existScreenRender) {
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
        // An unchanged type returns here, so repeated participant updates do not re-subscribe or
        // re-switch the view.
        if (currentType != mGroupVideoType) {
            mGroupVideoType = currentType;
        }else{
            return;
        }

        // In publish-only mode the new type is still recorded, but no remote stream is subscribed
        // or shown.
        if (mPublishOnly) {
            LogUtil.i("VideoConf", tag, "GroupVideoType : publish only");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mGroupVideoType) {
                    case FORWARD: {
                        // If the matching bit is already set in subscribeState, only the view is
                        // switched. Otherwise the first stream of the matching list is subscribed,
                        // and an empty list leaves the view unchanged.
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
                        // In only-forward mode SELF switches directly without needing the mixed
                        // stream subscribed.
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


    /**
     * Returns false only for net types 0 and -1.
     */
    private boolean checkNetType() {
        boolean retValue;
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
        // The video flag is set before the accept message is sent and the room is joined.
        mAcceptWithVideo = acceptWithVideo;
        sendAcceptMessage(peerId, message);
        joinRoom(null);
    }

    /**
     * Only net types 1, 2 and 3 lead to an accept. Any other type, or type 2 without a listener to
     * ask, leaves the call unanswered.
     */
    private void acceptWithNet(String peerId, String message, boolean acceptWithVideo) {
        int netType = NetTypeUtils.GetNetType(context);
        if (netType == 1 || netType == 3) {
            acceptInternal(peerId, message, acceptWithVideo);
        } else if (netType == 2) {
            // Once mobile data has been accepted, later accepts skip the prompt.
            if (mAcceptMobileNet) {
                acceptInternal(peerId, message, acceptWithVideo);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onGroupCallUsingMobileData(102, new UserCallback() {
                                @Override
                                public void onAccept(boolean saveAsDefault) {
                                    // Accepting sets the flag before joining, so later accepts in
                                    // this session do not prompt again.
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

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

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
     * The token work is done by roomHandler when it handles the posted message.
     */
    private void createToken() {
        Message msg = new Message();
        msg.what = 97;
        roomHandler.sendMessage(msg);
    }

    private void drawLocalRenderNoFrameImage(Uri uri) {
        LogUtil.d("VideoConf", tag, "drawLocalRenderNoFrameImage: localStreamRenderer = " + localStreamRenderer);
        // Does nothing until both a renderer and an image uri exist.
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

    private void getStats() {
        LogUtil.d("VideoConf", tag, "getStats");
        r putStream;
        // Downlink stats come from the mixed stream when there is one, otherwise from the forward
        // stream.
        if (lastMixedStream != null) {
            putStream = lastMixedStream;
        } else {
            putStream = lastForwardStream;
        }

        // Stats cannot be queried without a room and a local stream, or without a remote stream
        // unless publish-only. The quality manager then gets null stats, and the listener is told
        // which side is missing.
        if ((mRoom == null || ((putStream == null) && !mPublishOnly)) || localStream == null) {
            LogUtil.d("VideoConf", tag, "getStats return");

            if (qualityDegreeManager != null) {
                qualityDegreeManager.updateStats((ConnectionStats)null, mIsAudioOnly);
            }

            final r remoteStream = putStream;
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

        // Publish-only calls query uplink stats only.
        if (!mPublishOnly) {
            mRoom.a((s)putStream, new com.intel.webrtc.base.a_2<ConnectionStats>() {
                @Override
                public void onFailure(u e) {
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
                    // Cached so the uplink callback can log both directions. The two requests are
                    // asynchronous, so the downlink value may come from an earlier tick.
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

        mRoom.a((s) localStream, new com.intel.webrtc.base.a_2<ConnectionStats>() {
            @Override
            public void onFailure(u e) {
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
            List<Pair<String, String>> messages = channel.getQueuedGroupSipMessages();
            // The queue is cleared before the returned pairs are replayed through
            // processReceivedSipMessage.
            channel.clearQueuedSipMessage();

            for(Pair<String, String> message : messages) {
                processReceivedSipMessage(message.first, message.second);
            }
        }
    }

    private void fetchQueuedSipEvent() {
        if (channel != null) {
            List<RTCSignalChannel.SipEventEntity> events = channel.getQueuedSipEvents("");
            for (RTCSignalChannel.SipEventEntity event : events) {
                LogUtil.d("VideoConf", tag, "Got a queued sip event : "
                        + event.getEvent() + ", from : " + event.getPeerId());

                switch (event.getEvent()) {
                    // A remote handle is acted on only once. The flag is cleared after the first
                    // event, and later ones are ignored. Other event names are ignored.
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
                throw (w) null;
            }

            localStream = new g_2(mCustomizedVideoFrameGenerator, true);
            localStream.a(localStreamRenderer);

            LogUtil.i("VideoConf", tag, "create LocalCustomizedStream");

        } catch (w|v e) {
            LogUtil.e("VideoConf", tag, "create LocalCustomizedStream failed: " + e.getMessage());
            e.printStackTrace();
            // A partly created stream is released and nulled, so a failed creation leaves no local
            // stream.
            if (localStream != null) {
                localStream.d();
                localStream = null;
            }
        }
    }

    private void generateAndSetCallId(String peerId) {
        if (channel != null) {
            // An existing call id is kept. A new one is generated only when empty, e.g.
            // "peer_12345" for peerId "peer" at 12345 ms. Without a channel nothing is generated
            // or set.
            if (TextUtils.isEmpty(mCallId)) {
                mCallId = peerId + "_" + System.currentTimeMillis();
                LogUtil.d("VideoConf", tag, "generate group call-id: " + mCallId);
            }
            channel.setGroupChatCallId(mCallId);

            LogUtil.d("VideoConf", tag, "set group call-id: " + mCallId);
        }
    }

    private void createAudioLevelWindows() {
        // The window is built once, so a later change of detect mode does not rebuild it.
        // mAudioRecordActiveDetectMode must be non-null, because switching on a null enum throws.
        if (mAudioLevelWindow == null) {
            int seconds = 1;
            int window = 1;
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
                // Any other mode uses 5 seconds with window 3.
                default:
                    seconds = 5;
                    window = 3;
                    break;
            }

            mAudioLevelWindow = new ThresholdWindow(window, seconds, 100L);
        }
    }

    /**
     * getStats runs on the timer thread, which is why its listener calls are posted to the UI
     * thread.
     */
    private void enableStatsEvents(boolean enable, int interval) {
        LogUtil.i("VideoConf", tag, "enableStatsEvents");

        if (enable) {
            try {
                // An existing timer is cancelled first so only one timer polls stats at a time.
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
        // Nulling makes a second close a no-op, and stats are no longer logged.
        if (groupDataLogger != null) {
            groupDataLogger.close();
            groupDataLogger = null;
        }
    }

}
