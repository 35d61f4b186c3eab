package com.renvaza.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.renvaza.quality.QualityDegreeManager;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.PPPrefHelper;
import com.renvaza.media.MediaUtils;
import com.renvaza.utils.Cons;
import com.renvaza.utils.ImageUtils;
import com.renvaza.utils.SdkUtils;
import com.intel.webrtc.conference.a_2;
import com.intel.webrtc.conference.b_2;
import com.intel.webrtc.base.VideoFrameGeneratorInterface;
import com.intel.webrtc.base.e_2;
import com.intel.webrtc.base.f_2;
import com.intel.webrtc.base.g_2;
import com.intel.webrtc.base.h_2;
import com.intel.webrtc.base.j_2;
import com.intel.webrtc.base.u;
import com.intel.webrtc.base.v;
import com.intel.webrtc.base.w;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.VideoCapturer;
import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * Manager for a group video call. It receives quality-degree, telephone-call and audio-record
 * callbacks as well as the room listener callbacks.
 */
public class RTCGroupCallManager extends RTCBaseManager implements QualityDegreeManager.QualityDegreeListener,
        RTCSignalChannel.TelephoneCallListener,
        a_2.a_3, WebRtcAudioRecord.WebRtcAudioRecordDataCallback, WebRtcAudioRecord.WebRtcAudioRecordLevelCallback {
    private j_2 localStream;
    private WoogeenSurfaceRenderer localStreamRenderer;
    private WoogeenSurfaceRenderer forwardStreamRenderer;
    private a_2 mRoom;
    private RoomHandler roomHandler;
    private HandlerThread roomThread;
    private boolean bRenderSwitched;
    private boolean isFrontCamera;
    private boolean mEnableAudioProcessing;
    private boolean isLocalVideoOn;
    private boolean useCamera;
    private boolean mAcceptWithVideo;
    private boolean mSubscribeOnly;
    private boolean mCameraOpenStatus;
    private RTCLocalScreenCaptureParameters mLocalScreenCaptureParameters;
    private boolean mVideoOpenDelay;
    private boolean bCaptureToTexture;
    private int mCameraOpenCount;
    private String mMyId;
    private boolean mIsAudioOnly;
    private int videoOutWidth;
    private int videoOutHeight;
    private int videoOutMaxFps;
    private RTCCallCaptureType mRtcCallCaptureType;
    private String mRoomId;
    private boolean mIsUserDisconnect;
    private BaseListener baseListener;

    /**
     * Synchronized with the other init methods, so only one of them assigns localStream at a time.
     */
    private synchronized void initLocalCameraStream() {
        try {
            f_2.a_2[] cameraFacings = f_2.a();
            boolean hasCamera = cameraFacings.length > 0;
            LogUtil.i("VideoConf", "RTCGroupCallManager", "initLocalCameraStream isAudioOnly = " + mIsAudioOnly
                    + ", hasCamera = " + hasCamera + ", acceptWithVideo = " + mAcceptWithVideo);
            // Video needs a call that is not audio-only and at least one camera. Local video
            // starts on only if the call was also accepted with video. useCamera follows hasVideo
            // even when the call was accepted without video.
            boolean hasVideo = !mIsAudioOnly && hasCamera;
            isLocalVideoOn = hasVideo && mAcceptWithVideo;
            useCamera = hasVideo;
            LogUtil.i("VideoConf", "RTCGroupCallManager", "LocalCameraStreamParameters hasVideo = " + hasVideo
                    + ", captureToTexture = " + bCaptureToTexture);
            f_2 cameraCapturer = new f_2(hasVideo, true, bCaptureToTexture, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String errorDescription) {
                    // Error code 302 is reported to the listener on the UI thread. The open flag
                    // is cleared first, so it is already false when the listener runs.
                    mCameraOpenStatus = false;
                    LogUtil.e("VideoConf", "RTCGroupCallManager", "onCameraError : " + errorDescription);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null)
                                baseListener.onError(302);
                        }
                    });
                }

                @Override
                public void onCameraDisconnected() {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "onCameraDisconnected");
                    mCameraOpenStatus = false;
                }

                @Override
                public void onCameraFreezed(String errorDescription) {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "onCameraFreezed");
                    mCameraOpenStatus = false;
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    LogUtil.i("VideoConf", "RTCGroupCallManager", "onCameraOpening");
                }

                @Override
                public void onFirstFrameAvailable() {
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onFirstFrameAvailable local stream");
                    mCameraOpenStatus = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null) {
                                baseListener.onFirstFrameAvailable(0);
                            }
                        }
                    });
                    // Under delayed video opening, the first first-frame event after init (count
                    // 0) turns local video off and draws the placeholder image. Every later one
                    // re-attaches the renderer currently in use. The count is incremented below,
                    // so the first branch runs only once per stream.
                    if (mVideoOpenDelay) {
                        if (mCameraOpenCount == 0) {
                            LogUtil.d("VideoConf", "RTCGroupCallManager", "initLocalStream: mVideoOpenDelay");
                            localStream.k();
                            isLocalVideoOn = false;
                            drawLocalRenderNoFrameImage(mLocalRenderBgImageUri);
                        } else {
                            try {
                                localStream.a(bRenderSwitched ? forwardStreamRenderer : localStreamRenderer);
                            } catch (v e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mCameraOpenCount++;
                }

                @Override
                public void onCameraClosed() {
                    mCameraOpenStatus = false;
                    LogUtil.d("VideoConf", "RTCGroupCallManager", "onCameraClosed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseListener != null)
                                baseListener.onCameraClosed(mIsUserDisconnect);
                        }
                    });
                }
            });
            int resWidth = 0, resHeight = 0, fps = 0;
            if (hasVideo) {
                f_2.a_2 selectedCamera;
                // With a single camera, that camera is used regardless of isFrontCamera.
                if (cameraFacings.length == 1) {
                    selectedCamera = cameraFacings[0];
                } else {
                    selectedCamera = isFrontCamera ? f_2.a_2.FRONT : f_2.a_2.BACK;
                }
                f_2.a(selectedCamera);
                // Only an exact 0 selects the group encoder's default size. Any fps of 0 or below
                // selects 15.
                resWidth = videoOutWidth == 0 ? MediaUtils.getGroupEncoderWidth(context) : videoOutWidth;
                resHeight = videoOutHeight == 0 ? MediaUtils.getGroupEncoderHeight(context) : videoOutHeight;
                fps = videoOutMaxFps <= 0 ? 15 : videoOutMaxFps;
                f_2.a(resWidth, resHeight);
                f_2.a(fps);
                f_2.a(mEnableAudioProcessing);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "LocalCameraStreamParameters width = " + resWidth + " height = " + resHeight + ", fps = " + fps + ", enableAudioProcessing = " + mEnableAudioProcessing);
            }
            localStream = new e_2(cameraCapturer);
            localStream.a(localStreamRenderer);
        } catch (Exception e) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalCameraStream failed: " + e.getMessage());
            // On failure, any partly built stream is released and cleared, so callers see null
            // rather than a half-initialised stream.
            if (localStream != null) {
                localStream.d();
                localStream = null;
            }
            e.printStackTrace();
        }
    }

    private Uri mLocalFakeCameraImageUri;

    private void initLocalFakeStream() {
        Bitmap bitmap = ImageUtils.getBitmapFromUri(context, mLocalFakeCameraImageUri);
        // No stream is created when the image cannot be loaded, and localStream keeps its previous
        // value.
        if (bitmap == null) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "initLocalFakeStream failed, invalid bitmap res.");
            return;
        }

        int bitW = bitmap.getWidth();
        int bitH = bitmap.getHeight();
        // Integer division rounds each side down to a multiple of 16. For example, 1080x1920
        // becomes 1072x1920, and a side under 16 pixels becomes 0. The original size is passed
        // along with the rounded one for the conversion.
        final int round_w = bitmap.getWidth() / 16 * 16;
        final int round_h = bitmap.getHeight() / 16 * 16;
        final byte[] yuv = ImageUtils.getYUVByBitmap(bitmap, round_w, round_h, bitW, bitH);
        // The bitmap is recycled only after the NV21 buffer is built. The generator needs only
        // that buffer from then on.
        if (!bitmap.isRecycled())
            bitmap.recycle();

        LogUtil.i("VideoConf", "RTCGroupCallManager", "initLocalFakeStream w=" + round_w + ", h=" + round_h);
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initLocalFakeStream oriW=" + bitW + ", oriH=" + bitH);

        VideoFrameGeneratorInterface videoGen = new VideoFrameGeneratorInterface() {
            @Override
            public VideoCapturer.ColorFormat getColorFormat() {
                return VideoCapturer.ColorFormat.NV21;
            }

            @Override
            public int getFps() {
                return 15;
            }

            @Override
            public byte[] generateNextFrame() {
                // The same buffer is returned for every frame, so the stream shows one still image
                // at 15 fps.
                return yuv;
            }

            @Override
            public int getWidth() {
                return round_w;
            }

            @Override
            public int getHeight() {
                return round_h;
            }

            @Override
            public void dispose() {

            }
        };

        try {
            localStream = new g_2(videoGen, true);
            localStream.a(localStreamRenderer);
        } catch (w | v e) {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalCustomizedStream failed: " + e.getMessage());
            e.printStackTrace();
            if (localStream != null) {
                localStream.d();
                localStream = null;
            }
        }
    }

    private synchronized void initLocalScreenStream() {
        if (mLocalScreenCaptureParameters != null) {
            try {
                localStream = new h_2(mLocalScreenCaptureParameters);
                localStream.a(localStreamRenderer);
                LogUtil.i("VideoConf", "RTCGroupCallManager", "create LocalScreenStream " + mLocalScreenCaptureParameters.toString());
            } catch (v e) {
                LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalScreenStream failed: " + e.getMessage());
                e.printStackTrace();
                if (localStream != null) {
                    localStream.d();
                    localStream = null;
                }
            }
        } else {
            LogUtil.e("VideoConf", "RTCGroupCallManager", "create LocalScreenStream failed: parameters is null.");
        }
    }

    private synchronized void initLocalStream() {
        // Subscribe-only calls never create a local stream.
        if (mSubscribeOnly)
            return;

        // Any other capture type, including null, falls back to the device camera.
        if (mRtcCallCaptureType == RTCCallCaptureType.SCREEN_CAPTURE) {
            initLocalScreenStream();
        } else if (mRtcCallCaptureType == RTCCallCaptureType.CUSTOM_CAPTURE) {
            initExternalCameraStream();
        } else if (mRtcCallCaptureType == RTCCallCaptureType.IMAGE_CAPTURE) {
            initLocalFakeStream();
        } else {
            initLocalCameraStream();
        }
    }

    private void initializeConferenceClient() {
        b_2 iceServerConfig = new b_2();
        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        String sturnUrl = "stun:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.videoconf.example");
        String turnUrl = "turn:" + PPPrefHelper.getString(context, "turnServerUrl", "turn.videoconf.example");
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initializeConferenceClient, stun = " + sturnUrl);
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initializeConferenceClient, turn = " + turnUrl);
        PeerConnection.IceServer stun = new PeerConnection.IceServer(sturnUrl);
        iceServers.add(stun);
        // STUN is always added. TURN is added only when both a uid and a server token are
        // non-empty, since it needs them as credentials.
        if (!TextUtils.isEmpty(RTCConfig.getInstance().getUid()) && !TextUtils.isEmpty(RTCConfig.getInstance().getServerToken())) {
            PeerConnection.IceServer turn = new PeerConnection.IceServer(turnUrl,
                    RTCConfig.getInstance().getUid(), RTCConfig.getInstance().getServerToken());
            iceServers.add(turn);
        }
        // A configuration failure is only printed, and the room is still created with this config.
        try {
            iceServerConfig.a(iceServers);
        } catch (u e) {
            e.printStackTrace();
        }
        mRoom = new a_2(iceServerConfig);
        mRoom.a(this);
        // Room work runs on its own handler thread. It must be started before getLooper(), which
        // returns null for a thread that has not started.
        roomThread = new HandlerThread("Room Thread");
        roomThread.start();
        roomHandler = new RoomHandler(roomThread.getLooper());
        // A token is requested only when a room id is already set.
        if (!TextUtils.isEmpty(mRoomId)) {
            createToken();
        }
        LogUtil.i("VideoConf", "RTCGroupCallManager", "initializeConferenceClient, mcu = " + RTCConfig.getInstance().getMcuServerUrl());
    }

    private void initializeLogger() {
        try {
            String format = "yyyyMMddHHmmss";
            String dateStr = new SimpleDateFormat(format, Locale.CHINESE).format(new Date());
            String logPathDir = Cons.ROOT_STORAGE_DIR + File.separator + RTCConfig.getInstance().getLogRootdir() + File.separator + "hydra_log";
            // The file name has the form GV_<myId>_<roomId>_<yyyyMMddHHmmss>.<appId>.txt, for
            // example GV_7_42_<timestamp>.<appId>.txt. One file is created per call start.
            String logPathName = logPathDir + File.separator + "GV_" + mMyId + "_" + mRoomId + "_" + dateStr + "." + RTCConfig.getInstance().getAppId() + ".txt";
            String APPENDER_NAME = "VideoConf";

            File dir = new File(logPathDir);
            // mkdir() creates only the last directory level, so the parent storage directory must
            // already exist.
            if (!dir.exists())
                dir.mkdir();

            LogUtil.initLog4jConfigur();
            LogUtil.configureLog(logPathName, APPENDER_NAME, RTCConfig.getInstance().getLog4jLevel());

            // Log4j is configured before the native library loads, so this failure is written to
            // the log file. Any Throwable here, checked or not, is rethrown unchanged to the
            // caller.
            if (!Logging.loadNativeLibrary())
                throw new Exception("failed to load rtc native lib.");

            Logging.enableLogRegister();
            LogUtil.i("VideoConf", "RTCGroupCallManager", "Start group video call log : <" + mRoomId + ">.");
            LogUtil.i("VideoConf", "RTCGroupCallManager", "Hydra WebRTC SDK Info : " + SdkUtils.getSdkInfo());
            if (channel != null)
                LogUtil.i("VideoConf", "RTCGroupCallManager", "Sip Stack Info : " + channel.sipStackInfo());
        } catch (Throwable thrown) {
            // propagate any failure to the caller unchanged
            throw sneakyThrow(thrown);
        }
    }

    private Uri mLocalRenderBgImageUri;
}
