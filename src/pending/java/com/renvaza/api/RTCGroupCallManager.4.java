package com.renvaza.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.sip.SipStatusManager;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.datalog.ClientTypeHelper;
import com.renvaza.datalog.LogHeader;
import com.renvaza.datalog.VideoDataLogger;
import com.renvaza.pingback.GroupCallPingBack;
import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.rtc.R;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.base.c_2;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener, RTCSignalChannel.TelephoneCallListener, a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {

    private EglBase rootEglBase;
    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private WoogeenSurfaceRenderer mixedStreamRenderer;
    private WoogeenSurfaceRenderer remoteScreenRenderer;
    private HandlerThread mRenderThread;
    private Handler mRenderThreadHandler;

    private int localBackgroundColor;
    private int forwardBackgroundColor;
    private int mixedBackgroundColor;
    private int remoteBackgroundColor;

    // 0: for local render FrameView on top of zOrder, 1: for forward render
    // FrameView on top of zOrder, default is 0.
    private int renderZorderType;
    private boolean mAcceptMobileNet;
    private FrameLayout localRenderContainer;
    private FrameLayout forwardRenderContainer;
    private FrameLayout mixedRenderContainer;
    private FrameLayout screenRenderContainer;
    private int localRenderScaleType;
    private int forwardRenderScaleType;
    private int mixRenderScaleType;
    private int screenRenderScaleType;
    /**
     * Cleared whenever a room is joined through joinInternal.
     */
    private boolean bInviteResetFlag;

    private EglBase.Context eglShareContext;

    private String mMyId;
    private String mCallId;
    private Listener listener;
    private BaseListener baseListener;
    private RoomHandler roomHandler;
    private ConnectStatus mConnectStatus;
    private boolean mReconnectDependOnNetChange;
    private boolean mInviteOnly;
    private boolean mIsUserDisconnect;
    private boolean mWaitNetRecover;
    private boolean isFrontCamera;
    private String mRoomId;
    private long callConnectingTimeMs;
    private long callStartedTimeMs;
    private GroupCallPingBack groupPingBack;
    private VideoDataLogger groupDataLogger;
    private boolean bUserDenyUseMobile;
    private org.bradarex.apprtc.a_2 audioManager;

    private interface RoomEventCallback {
        void onJoinSuccess();

        void onPublishSuccess();

        void onSubscribeSuccess();
    }

    /**
     * A fresh join moves the status from DISCONNECTED to CONNECTING. Joins are accepted only from
     * DISCONNECTED.
     */
    private enum ConnectStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private RoomEventCallback mRoomEventCallback;


    private RTCCallCaptureType mRtcCallCaptureType;

    /**
     * Builds the four renderers, a render thread and the root EGL context, then attaches each
     * renderer to its container. First-frame codes sent to baseListener are 0 for local, 2 for
     * forward, 1 for mixed and 3 for screen.
     */
    private void initializeRenders() {
        localStreamRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        localStreamRenderer.setId(R.id.group_local_surface_render);
        localStreamRenderer.setRenderScaleType(localRenderScaleType);
        localStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.LOCAL);

        forwardStreamRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        forwardStreamRenderer.setId(R.id.group_forward_surface_render);
        forwardStreamRenderer.setRenderScaleType(forwardRenderScaleType);
        forwardStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.FORWARD);

        mixedStreamRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        mixedStreamRenderer.setId(R.id.group_mixed_surface_render);
        mixedStreamRenderer.setRenderScaleType(mixRenderScaleType);
        mixedStreamRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.MIX);

        remoteScreenRenderer = new WoogeenSurfaceRenderer(context.getApplicationContext());
        remoteScreenRenderer.setId(R.id.group_screen_surface_render);
        remoteScreenRenderer.setRenderScaleType(screenRenderScaleType);
        remoteScreenRenderer.setRenderType(WoogeenSurfaceRenderer.RenderType.SCREEN);
        mRenderThread = new HandlerThread("Render Operation Thread");
        mRenderThread.start();
        mRenderThreadHandler = new Handler(mRenderThread.getLooper());

        // A color of 0 means unset, so a fully transparent black clear color cannot be requested.
        if (localBackgroundColor != 0) {
            localStreamRenderer.setClearColor(localBackgroundColor);
        }
        if (forwardBackgroundColor != 0) {
            forwardStreamRenderer.setClearColor(forwardBackgroundColor);
        }
        if (mixedBackgroundColor != 0){
            mixedStreamRenderer.setClearColor(mixedBackgroundColor);
        }

        if(remoteBackgroundColor != 0){
            remoteScreenRenderer.setClearColor(remoteBackgroundColor);
        }

        //EGL context
        if (eglShareContext != null) {
            rootEglBase = EglBase.create(eglShareContext);
        } else {
            rootEglBase = EglBase.create();
        }
        // These calls come after EGL creation because the second one takes rootEglBase's context.
        c_2.a(context.getApplicationContext());
        c_2.a(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());
        // Each callback is re-posted so baseListener is always called on the UI thread. For the
        // local renderer, onFirstFrameAvailable reports only a FORWARD type, so a local first
        // frame produces no availability event.
        localStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent(){
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (type == WoogeenSurfaceRenderer.RenderType.FORWARD) {
                            LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable stream type = " + String.valueOf(type));
                            if (baseListener != null) {
                                baseListener.onFirstFrameAvailable(2);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case LOCAL:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(0);
                                }
                                break;
                            case FORWARD:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        forwardStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable stream type = " + type);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (type == WoogeenSurfaceRenderer.RenderType.FORWARD) {
                            if (baseListener != null) {
                                baseListener.onFirstFrameAvailable(2);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case LOCAL:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(0);
                                }
                                break;
                            case FORWARD:
                                if (baseListener != null) {
                                    baseListener.onFirstFrameRendered(2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        // The mixed renderer reports 1 whatever type it is given.
        mixedStreamRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable stream type = " + type);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameAvailable(1);
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered stream type = " + type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameRendered(1);
                        }
                    }
                });
            }
        });

        // The screen renderer reports 3 whatever type it is given.
        remoteScreenRenderer.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        }, new WoogeenSurfaceRenderer.FrameEvent() {
            @Override
            public void onFirstFrameAvailable(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameAvailable screen stream");
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameAvailable(3);
                        }
                    }
                });
            }

            @Override
            public void onFirstFrameRendered(final WoogeenSurfaceRenderer.RenderType type) {
                LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onFirstFrameRendered screen stream");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseListener != null) {
                            baseListener.onFirstFrameRendered(3);
                        }
                    }
                });
            }
        });

        // Mirroring applies only to camera capture; other capture types leave the local view
        // unmirrored.
        if (mRtcCallCaptureType == RTCCallCaptureType.CAMERA_CAPTURE) {
            localStreamRenderer.setMirror(isFrontCamera);
        }
        // Only one renderer is raised as a media overlay. Values other than 0 and 1 raise neither.
        if (renderZorderType == 0) {
            localStreamRenderer.setZOrderMediaOverlay(true);
        } else if (renderZorderType == 1) {
            forwardStreamRenderer.setZOrderMediaOverlay(true);
        }
        // Each container is emptied first, so it holds only its new renderer and no view from an
        // earlier setup.
        if (localRenderContainer != null) {
            localRenderContainer.removeAllViews();
            localRenderContainer.addView(localStreamRenderer);
        }
        if (forwardRenderContainer != null) {
            forwardRenderContainer.removeAllViews();
            forwardRenderContainer.addView(forwardStreamRenderer);
        }
        if (mixedRenderContainer != null){
            mixedRenderContainer.removeAllViews();
            mixedRenderContainer.addView(mixedStreamRenderer);
        }

        if(screenRenderContainer != null){
            screenRenderContainer.removeAllViews();
            screenRenderContainer.addView(remoteScreenRenderer);
        }
    }

    /**
     * This only hides the renderers; they stay initialized and attached.
     */
    private void invisibleSurfaceRenders() {
        if (localStreamRenderer != null) {
            localStreamRenderer.setVisibility(View.GONE);
        }
        if (forwardStreamRenderer != null) {
            forwardStreamRenderer.setVisibility(View.GONE);
        }
        if(mixedStreamRenderer != null){
            mixedStreamRenderer.setVisibility(View.GONE);
        }
        if(remoteScreenRenderer != null){
            remoteScreenRenderer.setVisibility(View.GONE);
        }
    }

    private void inviteInternal(final List<String> uidList, final boolean supportMessage, final boolean passThrough,
                                final String deviceFilter) {

        // When already connected, the invite reuses the current room; no room is created and
        // supportMessage is ignored.
        if (mConnectStatus == ConnectStatus.CONNECTED) {
            sendInviteMessage(uidList, passThrough, deviceFilter);
            return;
        }

        if (supportMessage) {
            // Math.random() is below 1, so randomId is in 0..65535. For example, 0.5 gives 32768,
            // and with mMyId "u1" the room name is "u1_32768".
            int randomId = (int)(Math.random() * 0x10000);
            String roomName = mMyId + "_" + randomId ;
            LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "roomName = " + roomName);
            RTCConferenceManager.createRoom(context, roomName, new RTCConferenceManager.UIResponseCallback<String>() {
                @Override
                public void uiCallback(Context context, String result) {
                    LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "Created roomId = " + result);
                    mRoomId = result;
                    // In invite-only mode invites go out without joining. Otherwise they are sent
                    // only from onPublishSuccess, so nothing is sent if the join or publish never
                    // succeeds.
                    if (mInviteOnly) {
                        sendInviteMessage(uidList, passThrough, deviceFilter);
                    } else {
                        joinRoom(new RoomEventCallback() {
                            @Override
                            public void onJoinSuccess() {

                            }

                            @Override
                            public void onPublishSuccess() {
                                sendInviteMessage(uidList, passThrough, deviceFilter);
                            }

                            @Override
                            public void onSubscribeSuccess() {

                            }
                        });
                    }
                }

                @Override
                public void uiCallbackError(Context context, String errorCode, String errorMessage) {
                    LogUtil.e("VideoConf", RTCGroupCallManager.class.getSimpleName(), "Created room failed.");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.e("VideoConf", RTCGroupCallManager.class.getSimpleName(), "Error : 201");
                            if (baseListener != null) {
                                baseListener.onError(201);
                            }
                        }
                    });

                    int networkType = NetTypeUtils.GetNetType(context);
                    groupPingBack.report(networkType, callStartedTimeMs, callConnectingTimeMs, mMyId,
                                         NetTypeUtils.getNetDetail(context), "201");

                }
            });
        } else {
            // Without supportMessage no room is created, so the invite and join use whatever
            // mRoomId already holds.
            if (mInviteOnly) {
                sendInviteMessage(uidList, passThrough, deviceFilter);
            } else {
                joinRoom(new RoomEventCallback() {
                    @Override
                    public void onJoinSuccess() {

                    }

                    @Override
                    public void onPublishSuccess() {
                        sendInviteMessage(uidList, passThrough, deviceFilter);
                    }

                    @Override
                    public void onSubscribeSuccess() {

                    }
                });
            }
        }

    }

    /**
     * The invite flag is cleared, a join signal is sent with asid set to mRoomId, and then the
     * room is joined with no event callback. If a put fails, the exception is only printed and the
     * message is still sent with the fields that were added.
     */
    private void joinInternal() {
        setAsidAndCallId();
        // reset invite flag when join a room
        bInviteResetFlag = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "groupChat");
            jsonObject.put("roomId", mRoomId);
            jsonObject.put("callId", mCallId);
            jsonObject.put("asid", mRoomId);
            jsonObject.put("status", "join");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no channel the signal is skipped but the room join still goes ahead.
        if (channel != null) {
            channel.sendMessage(mMyId, jsonObject.toString());
        }
        joinRoom(null);
    }

    /**
     * Only a DISCONNECTED manager starts a join. In any other state the call is logged and
     * ignored, and the given callback is dropped, so it never fires. Message 100 asks the room
     * handler to connect.
     */
    private void joinRoom(RoomEventCallback mRoomEventCallback) {
        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
            mConnectStatus = ConnectStatus.CONNECTING;
            LogUtil.i("VideoConf", RTCGroupCallManager.class.getSimpleName(), "joinRoom");
            resetStreamStatus();
            Message msg = new Message();
            msg.what = 100;
            roomHandler.sendMessage(msg);
            this.mRoomEventCallback = mRoomEventCallback;
            SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.GROUPBUSY);

            // The audio mode is chosen from the VoIP setting on each fresh join.
            if (audioManager != null){
                if (RTCConfig.getInstance().isDisableVoIPMode()){
                    audioManager.d();
                } else {
                    audioManager.c();
                }
            }
            // The connecting time and the data logger are set up only on the first join. Later
            // reconnects keep the first timestamp and the already open logger until it is closed.
            if (callConnectingTimeMs == 0) {
                callConnectingTimeMs = System.currentTimeMillis();
                openDataLogger();
            }
            if (groupPingBack != null) {
                groupPingBack.onJoinRoom(mRoomId);
            }
        } else {
            LogUtil.w("VideoConf", RTCGroupCallManager.class.getSimpleName(), "joinRoom failed: wrong state " + mConnectStatus);
        }
    }


    /**
     * Message 98 is always posted, but logs are closed and uploaded only once mIsUserDisconnect is
     * set. That flag is never cleared here, so after one user leave every later leave also
     * finalizes logs. A network-driven leave with false keeps the logger open for the reconnect.
     */
    private void leaveRoom(boolean userDisconnect) {

        if (userDisconnect) {
            mIsUserDisconnect = true;
        }
        Message msg = new Message();
        msg.what = 98;
        roomHandler.sendMessage(msg);

        if (mIsUserDisconnect) {
            closeDataLogger();
            if (RTCConfig.getInstance().isNeedPingback()) {
                groupPingBack.flush();
            }
            uploadQoSLog();
        }
    }

    /**
     * Types 1 and 3 join at once. Type 2 needs the user's consent through code 103. Any other type
     * does nothing, and so does type 2 when there is no baseListener.
     */
    private void networkCheckBeforeConnect() {
        int networkType = NetTypeUtils.GetNetType(context);

        switch (networkType) {
            case 1:
            case 3:
                joinRoom(null);
                break;
            case 2:
                if (baseListener != null) {
                    baseListener.onGroupCallUsingMobileData(103, new UserCallback() {
                        @Override
                        public void onAccept(boolean keepAlways) {
                            mAcceptMobileNet = true;
                            NetTypeUtils.savePermanentMobileDataInfo(context, keepAlways);
                            joinRoom(null);
                        }

                        @Override
                        public void onDeny() {
                            mAcceptMobileNet = false;
                            NetTypeUtils.savePermanentMobileDataInfo(context, false);
                            bUserDenyUseMobile = true;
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
                break;
            default:
                break;
        }
    }

    /**
     * The log file is keyed by getCallASID() as userId and mMyId as roomId. The logger is set to
     * null when the file cannot be opened, so every use must check for null.
     */
    private void openDataLogger() {
        LogUtil.d("VideoConf", RTCGroupCallManager.class.getSimpleName(), "openDataLogger ");
        LogHeader logHeader = new LogHeader();
        logHeader.sdkVersion = ClientTypeHelper.getClientCode();
        logHeader.userId = getCallASID();
        logHeader.roomId = mMyId;
        groupDataLogger = new VideoDataLogger(logHeader, RTCConfig.getInstance().getLogRootdir());
        // A logger that failed to open is dropped instead of being kept half-open.
        if (!groupDataLogger.openLogFile()) {
            groupDataLogger = null;
        }
    }

    /**
     * This runs on the UI thread. On recovery it reconnects only when waiting for the network and
     * fully disconnected, and the wait flag is cleared either way. On loss it leaves without
     * marking a user disconnect, and only if mReconnectDependOnNetChange is set.
     */
    private void processAfterNetWorkChanged(final boolean available) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("VideoConf", RTCGroupCallManager.class.getSimpleName(), "onReceiveNetChanged available=" + available);
                if (available) {
                    if (mWaitNetRecover) {
                        if (mConnectStatus == ConnectStatus.DISCONNECTED) {
                            networkCheckBeforeConnect();
                        }
                        mWaitNetRecover = false;
                    }
                } else {
                    if (mReconnectDependOnNetChange) {
                        leaveRoom(false);
                    }
                }
            }
        });
    }
}
