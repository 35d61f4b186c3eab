// Stand-in for the AR SDK's native render engine (RenderModule over libvideoar_render.so): not available here.
package com.iqiyi.videoar.video_ar_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import java.io.File;

/**
 * Answers "not available": init fails, there is no preview texture, commands return an empty
 * reply and images are not rendered, so ARSession runs its failure branches.
 */
public class RenderModule {
    public interface EventListener {
        void onMessage(String msg);
    }

    public boolean init(Context context) {
        return false;
    }

    public void release() {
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
        return null;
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
