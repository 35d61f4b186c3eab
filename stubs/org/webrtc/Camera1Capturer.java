// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): a camera source on
// android.hardware.Camera. It opens the camera when capture starts; no frames reach an encoder on this host.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Capturer implements CameraVideoCapturer {
    private final String deviceName;
    private final CameraEventsHandler eventsHandler;
    private Camera camera;

    public Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        try {
            camera = Camera.open(Integer.parseInt(deviceName.substring("Camera ".length())));
        } catch (RuntimeException e) {
            if (eventsHandler != null) {
                eventsHandler.onCameraError(String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void stopCapture() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError("No other camera to switch to");
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getCameraParameters() {
        return camera == null ? null : camera.getParameters();
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            camera.setParameters(parameters);
        }
    }
}
