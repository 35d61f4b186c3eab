package com.intel.webrtc.base;

import android.hardware.Camera;

import org.webrtc.CameraVideoCapturer;

import java.util.ArrayList;
import java.util.List;

/**
 * How the local camera stream captures: with or without video and audio, which camera, at what size and
 * rate, and who hears of the camera's events.
 */
public class LocalCameraStreamParameters {
    public enum CameraType { FRONT, BACK }

    final boolean video;
    final boolean audio;
    final boolean captureToTexture;
    final CameraVideoCapturer.CameraEventsHandler eventsHandler;
    CameraType camera = CameraType.FRONT;
    int width;
    int height;
    int fps = 15;
    boolean audioProcessing = true;

    public LocalCameraStreamParameters(boolean video, boolean audio, boolean captureToTexture,
                                       CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        this.video = video;
        this.audio = audio;
        this.captureToTexture = captureToTexture;
        this.eventsHandler = eventsHandler;
    }

    /** The facings of the cameras this device has, one entry per camera. */
    public static CameraType[] getCameraList() {
        List<CameraType> cameras = new ArrayList<>();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            cameras.add(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraType.FRONT : CameraType.BACK);
        }
        return cameras.toArray(new CameraType[0]);
    }

    public void setCamera(CameraType camera) {
        this.camera = camera;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setAudioProcessing(boolean enable) {
        this.audioProcessing = enable;
    }
}
