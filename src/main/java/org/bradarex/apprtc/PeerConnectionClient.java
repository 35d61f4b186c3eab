package org.bradarex.apprtc;

import android.content.Context;

import com.renvaza.common.log4j.LogUtil;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one peer connection of a 1:1 call: initialize sets up the engine with the call's parameters,
 * createPeerConnection connects the local capture and the two views to a new connection with the
 * signalling's ICE servers; then offer/answer, remote candidates, capture and statistics are driven from
 * here, on one thread of its own. What happens comes back through PeerConnectionEvents.
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    private static final String LOG_TAG = "VideoConf";
    private static final PeerConnectionClient INSTANCE = new PeerConnectionClient();

    /** The call's media settings, as the managers pass them. */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final boolean useCamera2;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMinBitrate;
        public final int videoMaxBitrate;
        public final int videoStartBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final boolean useSoftwareEncoder;
        public final boolean useHardwareEncoder;
        public final boolean useSoftwareDecoder;
        public final boolean useHardwareDecoder;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final DataChannel.Init dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                boolean useCamera2, int videoWidth, int videoHeight, int videoFps, int videoMinBitrate,
                int videoMaxBitrate, int videoStartBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                boolean videoFlexfecEnabled, boolean useSoftwareEncoder, boolean useHardwareEncoder,
                boolean useSoftwareDecoder, boolean useHardwareDecoder, int audioStartBitrate, String audioCodec,
                boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC,
                boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean enableLevelControl,
                boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog, DataChannel.Init dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.useCamera2 = useCamera2;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMinBitrate = videoMinBitrate;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.useSoftwareEncoder = useSoftwareEncoder;
            this.useHardwareEncoder = useHardwareEncoder;
            this.useSoftwareDecoder = useSoftwareDecoder;
            this.useHardwareDecoder = useHardwareDecoder;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description, boolean recoverable);

        void onStreamAdded(MediaStream stream);

        void onStreamRemoved(MediaStream stream);

        void onIceGatheringComplete();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private VideoCapturer videoCapturer;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private MediaStream localStream;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private String remoteAudioTrackId = "";
    private String remoteVideoTrackId = "";
    private List<IceCandidate> queuedRemoteCandidates;
    private boolean initiator;
    private boolean videoEnabled = true;
    private boolean videoCapturing;
    private boolean frontCamera = true;
    private boolean swapped;
    private boolean mirror;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private Timer statsTimer;
    private boolean isError;

    public static PeerConnectionClient getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        this.videoEnabled = parameters.videoCallEnabled;
        this.videoWidth = parameters.videoWidth;
        this.videoHeight = parameters.videoHeight;
        this.videoFps = parameters.videoFps;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (factory == null) {
                    factory = new PeerConnectionFactory();
                }
            }
        });
    }

    public void createPeerConnection(EglBase.Context eglContext, final SurfaceViewRenderer localRender,
                                     final SurfaceViewRenderer remoteRender, final VideoCapturer videoCapturer,
                                     final SignalingClient.SignalingParameters signalingParameters) {
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        this.videoCapturer = videoCapturer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (factory == null) {
                    factory = new PeerConnectionFactory();
                }
                queuedRemoteCandidates = new ArrayList<>();
                isError = false;
                initiator = signalingParameters.initiator;
                peerConnection = factory.createPeerConnection(signalingParameters.iceServers, new MediaConstraints(),
                        new ConnectionObserver());
                localStream = factory.createLocalMediaStream("ARDAMS");
                localAudioTrack = factory.createAudioTrack("ARDAMSa0");
                localStream.addTrack(localAudioTrack);
                if (videoEnabled && videoCapturer != null) {
                    localVideoTrack = factory.createVideoTrack("ARDAMSv0");
                    localStream.addTrack(localVideoTrack);
                    videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                    videoCapturing = true;
                }
                peerConnection.addStream(localStream);
                LogUtil.d(LOG_TAG, TAG, "Peer connection created.");
            }
        });
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    initiator = true;
                    peerConnection.createOffer(new LocalSdpObserver(), new MediaConstraints());
                }
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    initiator = false;
                    peerConnection.createAnswer(new LocalSdpObserver(), new MediaConstraints());
                }
            }
        });
    }

    /** Sets the peer's description; the codec the peer prefers is logged, the engine negotiates it. */
    public void setRemoteDescription(final SessionDescription sdp, final String preferredCodec) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || isError) {
                    return;
                }
                LogUtil.d(LOG_TAG, TAG, "Set remote SDP, peer prefers " + preferredCodec);
                peerConnection.setRemoteDescription(new SdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription ignored) {
                    }

                    @Override
                    public void onSetSuccess() {
                        drainCandidates();
                    }

                    @Override
                    public void onCreateFailure(String error) {
                        reportError("createSDP error: " + error);
                    }

                    @Override
                    public void onSetFailure(String error) {
                        reportError("setSDP error: " + error);
                    }
                }, sdp);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || isError) {
                    return;
                }
                if (queuedRemoteCandidates != null && peerConnection.getRemoteDescription() == null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void setAudioEnabled(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(enable);
                }
            }
        });
    }

    /** Turns the local video on or off; with renegotiate a new offer follows from the caller. */
    public void setVideoEnabled(final boolean enable, boolean renegotiate) {
        videoEnabled = enable;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localVideoTrack != null) {
                    localVideoTrack.setEnabled(enable);
                }
            }
        });
        if (enable) {
            startVideoCapture();
        } else {
            stopVideoCapture();
        }
    }

    public void stopVideo(boolean enable) {
        setVideoEnabled(enable, false);
    }

    public void startVideoCapture() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !videoCapturing) {
                    videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                    videoCapturing = true;
                }
            }
        });
    }

    public void stopVideoCapture() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && videoCapturing) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    videoCapturing = false;
                }
            }
        });
    }

    /** Captures at the size and rate the peer asked for, from the next capture start on. */
    public void setVideoResolution(int width, int height, int fps) {
        videoWidth = width;
        videoHeight = height;
        videoFps = fps;
        if (videoCapturing) {
            stopVideoCapture();
            startVideoCapture();
        }
    }

    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer instanceof CameraVideoCapturer) {
                    ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera) {
                            frontCamera = isFrontCamera;
                            if (handler != null) {
                                handler.onCameraSwitchDone(isFrontCamera);
                            }
                        }

                        @Override
                        public void onCameraSwitchError(String errorDescription) {
                            if (handler != null) {
                                handler.onCameraSwitchError(errorDescription);
                            }
                        }
                    });
                } else if (handler != null) {
                    handler.onCameraSwitchError("Will not switch camera, video capturer is not a camera");
                }
            }
        });
    }

    public void flipCamera() {
        switchCamera(null);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /** Shows the local video in the remote view and the other way round. */
    public void swapVideoViews() {
        swapped = !swapped;
    }

    /** True while the views are swapped. */
    public boolean isMirrored() {
        return swapped;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        if (localRender != null) {
            localRender.setMirror(mirror);
        }
    }

    /** With enable, statistics are read every periodMs and handed to onPeerConnectionStatsReady. */
    public void startStatsCollection(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (!enable) {
            return;
        }
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (peerConnection == null || isError) {
                            return;
                        }
                        peerConnection.getStats(new StatsObserver() {
                            @Override
                            public void onComplete(StatsReport[] reports) {
                                if (events != null) {
                                    events.onPeerConnectionStatsReady(reports);
                                }
                            }
                        }, null);
                    }
                });
            }
        }, 0, periodMs);
    }

    public String getLocalAudioTrackId() {
        return localAudioTrack == null ? "" : localAudioTrack.id();
    }

    public String getLocalVideoTrackId() {
        return localVideoTrack == null ? "" : localVideoTrack.id();
    }

    public String getRemoteAudioTrackId() {
        return remoteAudioTrackId;
    }

    public String getRemoteVideoTrackId() {
        return remoteVideoTrackId;
    }

    /** Forgets the last call's state, ready for a new initialize. */
    public void reset() {
        close();
        swapped = false;
        frontCamera = true;
        videoEnabled = true;
    }

    /** Ends the connection; onPeerConnectionClosed follows. */
    public void close() {
        startStatsCollection(false, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    peerConnection.close();
                    peerConnection.dispose();
                    peerConnection = null;
                }
                if (videoCapturer != null) {
                    videoCapturer.dispose();
                    videoCapturer = null;
                    videoCapturing = false;
                }
                localStream = null;
                localAudioTrack = null;
                localVideoTrack = null;
                PeerConnectionEvents listener = events;
                if (listener != null) {
                    listener.onPeerConnectionClosed();
                }
            }
        });
    }

    /** Ends the connection and releases the engine. */
    public void dispose() {
        close();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
                events = null;
            }
        });
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null && peerConnection != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    private void reportError(final String description) {
        LogUtil.e(LOG_TAG, TAG, "Peerconnection error: " + description);
        if (!isError) {
            isError = true;
            if (events != null) {
                events.onPeerConnectionError(description, false);
            }
        }
    }

    private class LocalSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null || isError) {
                        return;
                    }
                    peerConnection.setLocalDescription(new SdpObserver() {
                        @Override
                        public void onCreateSuccess(SessionDescription ignored) {
                        }

                        @Override
                        public void onSetSuccess() {
                            if (events != null) {
                                events.onLocalDescription(sdp);
                            }
                            if (!initiator) {
                                drainCandidates();
                            }
                        }

                        @Override
                        public void onCreateFailure(String error) {
                            reportError("createSDP error: " + error);
                        }

                        @Override
                        public void onSetFailure(String error) {
                            reportError("setSDP error: " + error);
                        }
                    }, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    private class ConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            if (events == null) {
                return;
            }
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                reportError("ICE connection failed.");
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            if (newState == PeerConnection.IceGatheringState.COMPLETE && events != null) {
                events.onIceGatheringComplete();
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            if (events != null) {
                events.onIceCandidate(candidate);
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            if (!stream.audioTracks.isEmpty()) {
                remoteAudioTrackId = stream.audioTracks.get(0).id();
            }
            if (!stream.videoTracks.isEmpty()) {
                remoteVideoTrackId = stream.videoTracks.get(0).id();
            }
            if (events != null) {
                events.onStreamAdded(stream);
            }
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            if (events != null) {
                events.onStreamRemoved(stream);
            }
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }
}
