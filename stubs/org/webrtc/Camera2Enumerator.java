// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork no registry serves): the camera2 enumerator; only
// its support check is called.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class Camera2Enumerator {
    public static boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return manager != null && manager.getCameraIdList().length > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
