/*
 * Turns the accelerometer readings held by SensorTracker into a camera-relative quarter-turn
 * index, and reports the camera's facing and mounting orientation from cameraInfo. Every getter
 * returns 0 while cameraInfo is null. The orientation getters also return 0 while the tracker is
 * not sensing.
 */
package com.iqiyi.iig.shai.sensor;

import android.hardware.Camera;

public class CameraRotation {

    private static final CameraRotation instance = new CameraRotation();

    public static CameraRotation getInstance() {
        return instance;
    }

    private Camera.CameraInfo cameraInfo = null;

    private CameraRotation() {
    }

    /**
     * 0：后置
     * 1：前置
     */
    public int isFrontFacing() {
        if (cameraInfo == null) {
            return 0;
        }
        return cameraInfo.facing == 1 ? 1 : 0;
    }

    public int getOrientation() {
        if (!SensorTracker.getInstance().isSensing() || cameraInfo == null) {
            return 0;
        }
        return cameraInfo.orientation;
    }

    /**
     * Requires a non-null cameraInfo, which getDisplayRotation checks first. For a camera not
     * facing front, 0 and 2 are swapped; then a 270 mount flips bit 1 for odd values and a 90
     * mount flips it for even ones. Example: for a back camera, raw 0 becomes 2, and with a 90
     * mount 2 ^ 2 gives 0.
     */
    private int convert(int rotationOri) {
        int rotation = rotationOri;
        if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT && rotationOri == 0) {//上下翻转
            rotation = 2;
        } else {
            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT && rotationOri == 2) {
                rotation = 0;
            }
        }
        if ((cameraInfo.orientation == 270 && (rotation & 1) == 1) || (cameraInfo.orientation == 90 && (rotation & 1) == 0)) {
            rotation ^= 2;//根据手机横竖屏设置两个bit的所有位翻转
        }
        return rotation;
    }

    /**
     * Returns the device tilt as a quarter-turn index (0-3),
     * adjusted for the camera's facing and mounting orientation.
     */
    public int getDisplayRotation() {
        if (!SensorTracker.getInstance().isSensing() || cameraInfo == null) {
            return 0;
        }
        SensorTracker tracker = SensorTracker.getInstance();
        int rotation = 0;
        float axisx = tracker.getAxisX();
        float axisy = tracker.getAxisY();
        float axisz = tracker.getAxisZ();
        // Below 6 on both x and y the tilt stays 0; otherwise the larger axis and its sign pick
        // the index, so x = -8, y = 3 gives 2.
        if (Math.abs(axisx) > 6 || Math.abs(axisy) > 6) {
            rotation = Math.abs(axisx) > Math.abs(axisy) ?
                    (axisx > 0 ? 0 : 2) :
                    (axisy > 0 ? 1 : 3);
        }
        return convert(rotation);
    }
}
