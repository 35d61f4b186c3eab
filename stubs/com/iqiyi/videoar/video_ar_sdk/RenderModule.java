// Stand-in for the AR SDK's native render engine (RenderModule over libvideoar_render.so): not available here.
package com.iqiyi.videoar.video_ar_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import java.io.File;

/**
 * A renderer with nothing to draw: init hands out a preview texture for the camera, commands return
 * an empty reply and images are not rendered (processImage gives null).
 */
public class RenderModule {
    private SurfaceTexture previewTexture;

    public interface EventListener {
        void onMessage(String msg);
    }

    public boolean init(Context context) {
        previewTexture = new SurfaceTexture(0);
        return true;
    }

    public void release() {
        previewTexture = null;
    }

    public void draw() {
    }

    public String command(String cmd, String msg) {
        return "";
    }

    public Bitmap processImage(byte[] data, int width, int height, String config) {
        return null;
    }

    public void takePicture(File file) {
    }

    public void onFrameAvailable() {
    }

    public SurfaceTexture getPreviewTexture() {
        return previewTexture;
    }

    public void setCameraInfo(int width, int height, int sensorOrientation, boolean front) {
    }

    public void setCaptureFps(int fps) {
    }

    public void setCaptureTimestamp(long timestamp) {
    }

    public void setRecorder(VideoRecorder recorder) {
    }

    public void setEventListener(EventListener listener) {
    }
}
