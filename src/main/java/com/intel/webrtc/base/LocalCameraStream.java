package com.intel.webrtc.base;

import android.hardware.Camera;

import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.PeerConnectionFactory;

/**
 * The local capture stream (mic, and camera when video is on) at a capture size.
 */
public class LocalCameraStream extends ResolutionParser {
    protected int width;
    protected int height;

    /** The camera the last camera stream opened; the static camera controls act on it. */
    private static Camera1Capturer capturer;
    private static LocalCameraStreamParameters.CameraType cameraType;
    private static VideoFrameFilterInterface filter;

    public LocalCameraStream(boolean audio, boolean video, int width, int height) {
        this.hasAudio = audio;
        this.hasVideo = video;
        this.videoEnabled = video;
        this.width = width;
        this.height = height;
        PeerConnectionFactory factory = ClientContext.getPeerConnectionFactory();
        mediaStream = factory.createLocalMediaStream(label);
        if (audio) {
            mediaStream.addTrack(factory.createAudioTrack(label + "a0"));
        }
        if (video) {
            mediaStream.addTrack(factory.createVideoTrack(label + "v0"));
        }
    }

    /** Opens the camera the parameters choose, at their size and rate, when they ask for video. */
    public LocalCameraStream(LocalCameraStreamParameters parameters) {
        this(parameters.audio, parameters.video, parameters.width, parameters.height);
        if (parameters.video) {
            Camera1Enumerator enumerator = new Camera1Enumerator(parameters.captureToTexture);
            for (String name : enumerator.getDeviceNames()) {
                boolean front = enumerator.isFrontFacing(name);
                if (front == (parameters.camera == LocalCameraStreamParameters.CameraType.FRONT)) {
                    capturer = (Camera1Capturer) enumerator.createCapturer(name, parameters.eventsHandler);
                    cameraType = parameters.camera;
                    capturer.startCapture(parameters.width, parameters.height, parameters.fps);
                    break;
                }
            }
        }
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    @Override
    public void dispose() {
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        super.dispose();
    }

    public static Camera.Parameters getCameraParameters() {
        return capturer == null ? null : capturer.getCameraParameters();
    }

    public static void setCameraParameters(Camera.Parameters parameters) {
        if (capturer != null) {
            capturer.setCameraParameters(parameters);
        }
    }

    public static void cancelAutoFocus() {
        Camera camera = capturer == null ? null : capturer.getCamera();
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public static void autoFocus(Camera.AutoFocusCallback callback) {
        Camera camera = capturer == null ? null : capturer.getCamera();
        if (camera != null) {
            camera.autoFocus(callback);
        } else if (callback != null) {
            callback.onAutoFocus(false, null);
        }
    }

    public static void setFilter(VideoFrameFilterInterface videoFilter) {
        filter = videoFilter;
    }

    public static void removeFilter() {
        filter = null;
    }

    /** Switches to the other camera; the callback gets true when the front camera is now in use. */
    public static void switchCamera(final Callback2<Boolean> callback) {
        if (capturer == null) {
            callback.onFailure(new ConferenceException("Camera not open"));
            return;
        }
        capturer.switchCamera(new org.webrtc.CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                cameraType = isFrontCamera ? LocalCameraStreamParameters.CameraType.FRONT
                        : LocalCameraStreamParameters.CameraType.BACK;
                callback.onSuccess(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                callback.onFailure(new ConferenceException(errorDescription));
            }
        });
    }
}
