/*
 * Drives one android.hardware.Camera for the AR SDK: it opens the front or back camera, sets
 * preview size, focus, exposure, flash, zoom and stabilization, and hands each preview frame with
 * a JSON metadata string to a CameraEventListener. An accelerometer listener keeps the sensor
 * fields, a quarter-turn orientation and the device rotation current, and the preview callback
 * reads them on every frame. init must come first, since opening a camera reads the stored context
 * to work out display rotation; startPreview then opens the camera and attaches the texture,
 * handleCommand dispatches string commands, and stopPreview or release free the camera. Camera
 * calls are serialized on synchronized(this).
 */
package com.iqiyi.videoar.video_ar_sdk;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.iqiyi.iig.shai.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CameraController {
    private final String tag = getClass().getSimpleName();
    private Camera camera;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int cameraId;
    private Camera.Size previewSize;
    private SurfaceTexture surfaceTexture = null;
    private Context context = null;
    private int previewState = 1;
    /**
     * Device rotation as a quarter-turn index 0–3, seeded by init from the display and then
     * updated by the accelerometer; getDeviceRotation multiplies it by 90.
     */
    private int deviceRotation = 0;
    /**
     * Requested camera: 0 selects a front camera and 1 a back camera in openCamera, which stores
     * it once a camera opened; setCameraFacing stores it before trying.
     */
    private int facing;
    private CameraEventListener eventListener;
    private SensorManager sensorManager;
    /**
     * Latest accelerometer reading, copied into every frame's metadata.
     */
    private float sensorX = 0, sensorY = 0, sensorZ = 0;
    /**
     * Quarter-turn index 0–3 worked out from gravity in onSensorChanged and adjusted for camera
     * facing and sensor mount; a change fires camera_changed.
     */
    private int orientation = 0;
    /**
     * Previous accelerometer reading for motion detection, allocated as zeros on the first event.
     */
    private float[] lastSensorValues;
    private MotionListener motionListener;
    /**
     * Set on the camera by openCamera; it reads previewSize, which startPreview assigns before
     * starting the preview.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Without a listener no metadata string is built and the frame is dropped.
            if (CameraController.this.eventListener != null) {
                CameraEventListener callback = CameraController.this.eventListener;
                StringBuilder info = new StringBuilder("");
                info.append("{\"w\":");
                info.append(previewSize.width);
                info.append(", \"h\":");
                info.append(previewSize.height);
                info.append(", \"orientation\":");
                info.append(orientation);
                info.append(", \"sensorX\":");
                info.append(sensorX);
                info.append(", \"sensorY\":");
                info.append(sensorY);
                info.append(", \"sensorZ\":");
                info.append(sensorZ);
                info.append(", \"displayOrientation\":");
                // displayOrientation is shifted back a quarter turn before mapping, so 90 gives 1,
                // 180 gives 2, 270 gives 3 and 0 gives 0.
                info.append(degreesToQuadrant(displayOrientation - 90));
                info.append(", \"camera_orientation\":");
                info.append(cameraInfo.orientation);
                info.append(", \"front\":");
                // CAMERA_FACING_BACK equals 0, the value facing uses for the front camera, so
                // front is 1 exactly when the front camera was requested.
                info.append(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 1 : 0);
                info.append("}");
                callback.onFrame(data, info.toString());
            }
        }
    };

    /**
     * Display rotation in degrees as read at the last camera open.
     */
    private int screenRotation = 0;
    /**
     * Degrees last passed to setDisplayOrientation.
     */
    private int displayOrientation = 0;
    /**
     * Both flags are cleared on each open; once a call to lockAutoExposure or
     * activateContinuousAuto has gone through, later calls return early until the next open.
     */
    private boolean autoExposureLocked = false;
    private boolean continuousAutoEnabled = false;
    /**
     * Scale applied to the 1280x720 target in startPreview; 0.5 asks for the size closest in area
     * to 640x360.
     */
    private float previewScale=1;

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int acc) {

        }

        public void onSensorChanged(SensorEvent event) {
            // Type 1 is the accelerometer; events from any other sensor are ignored.
            if (event.sensor.getType() == 1) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                CameraController.this.sensorX = x;
                CameraController.this.sensorY = y;
                CameraController.this.sensorZ = z;

                // Picks a quadrant from the axis carrying more gravity once either axis passes 6
                // m/s²: x > 0 gives 0, x < 0 gives 2, y > 0 gives 1, y < 0 gives 3, and a device
                // lying near flat keeps 0. Example: x = -9.5, y = 1.2 gives 2.
                int i = 0;
                if ((Math.abs(x) > 6.0F) || (Math.abs(y) > 6.0F)) {
                    if (Math.abs(x) > Math.abs(y)) {
                        if (x > 0.0F) {
                            i = 0;
                        } else {
                            i = 2;
                        }
                    } else {
                        if (y > 0.0F) {
                            i = 1;
                        } else {
                            i = 3;
                        }
                    }
                }
                // deviceRotation is the quadrant minus one, with -1 wrapped to 3 via 0 ^ 3, so
                // quadrants 0, 1, 2, 3 map to 3, 0, 1, 2.
                int j = i - 1;
                if (j < 0) {
                    j = i ^ 0x3;
                }
                CameraController.this.deviceRotation = j;
                // For a camera that is not front-facing (CameraInfo facing 1 is front), quadrants
                // 0 and 2 swap.
                if ((CameraController.this.cameraInfo.facing != 1) && (i == 0)) {
                    i = 2;
                } else if ((CameraController.this.cameraInfo.facing != 1) && (i == 2)) {
                    i = 0;
                }

                // XOR with 2 turns the quadrant by a half turn (0↔2, 1↔3) when the sensor is
                // mounted at 270 and the quadrant is odd, or at 90 and it is even. Example: a back
                // camera mounted at 90 with x > 6 starts at 0, the facing swap makes it 2, and
                // this step brings it back to 0.
                if (((CameraController.this.cameraInfo.orientation == 270) && ((i & 0x1) == 1)) || ((CameraController.this.cameraInfo.orientation == 90) && ((i & 0x1) == 0))) {
                    i ^= 2;
                }
                // Listeners hear camera_changed only when the index actually changes, not on every
                // reading.
                if (CameraController.this.orientation != i) {
                    CameraController.this.orientation = i;
                    if (CameraController.this.eventListener != null) {
                        CameraController.this.eventListener.onEvent("{\"module\":\"camera\", \"event\":\"camera_changed\"}");
                    }
                }

                if (CameraController.this.lastSensorValues == null) {
                    CameraController.this.lastSensorValues = new float[3];
                }

                // Euclidean distance between this reading and the previous one; above 0.8 it
                // counts as motion. The first event compares against zeros, so a device at rest
                // (about 9.8) reports motion once.
                double n = Math.sqrt((x - CameraController.this.lastSensorValues[0]) * (x - CameraController.this.lastSensorValues[0]) + (y - CameraController.this.lastSensorValues[1]) * (y - CameraController.this.lastSensorValues[1]) + (z - CameraController.this.lastSensorValues[2]) * (z - CameraController.this.lastSensorValues[2]));
                if ((n > 0.8D) && (CameraController.this.motionListener != null)) {
                    CameraController.this.motionListener.onMotionChanged();
                }

                // Stored after the comparison so that the next event measures against this
                // reading.
                CameraController.this.lastSensorValues[0] = x;
                CameraController.this.lastSensorValues[1] = y;
                CameraController.this.lastSensorValues[2] = z;

                return;
            }
        }
    };

    private static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Maps a touch point in view pixels to a 200-unit square in the camera's area space, which
     * runs from -1000 to 1000 on each axis. The touch is first normalized to 0..1, mirrored for
     * the front camera, and its axes are swapped when the sensor is mounted at 270 (front) or 90
     * (back). Then 2000·x − 1000 centres it, ±100 gives the sides, and each side is clamped to
     * ±1000. Example: back camera at 90, touch (540, 960) in a 1080x1920 view gives x = 0.5, y =
     * 0.5 and the rect (-100, -100, 100, 100).
     */
    private static Rect buildFocusRect(float touchX, float touchY, int viewWidth, int viewHeight, int cameraOrientation, boolean isfront) {
        int halfSide = 100;
        int bound = 1000;
        float x, y;
        if (isfront) {
            if (cameraOrientation != 270) {
                x = 1.0f - touchX / viewWidth;
                y = touchY / viewHeight;
            } else {
                x = 1.0f - touchY / viewHeight;
                y = 1.0f - touchX / viewWidth;
            }
        } else {
            if (cameraOrientation != 90) {
                x = touchX / viewWidth;
                y = touchY / viewHeight;
            } else {
                x = touchY / viewHeight;
                y = 1.0f - touchX / viewWidth;
            }
        }

        // Each side is clamped on its own, so the square shrinks at the edges: a touch at (0, 0)
        // in that same back-90 case gives x = 0, y = 1 and (-1000, 900, -900, 1000).
        RectF area = new RectF(clamp(Math.round(2000.0f * x - 1000.0f - halfSide), -bound, bound),
                clamp(Math.round(2000.0f * y - 1000.0f - halfSide), -bound, bound),
                clamp(Math.round(2000.0f * x - 1000.0f + halfSide), -bound, bound),
                clamp(Math.round(2000.0f * y - 1000.0f + halfSide), -bound, bound));

        return new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));

    }

    /**
     * Keeps only landscape sizes (width greater than height), sorts them by how far their pixel
     * area is from width·height, and returns the first; aspect ratio plays no part, and the stable
     * sort keeps supported-list order on ties. Example: for 1280x720 (921600 pixels), 1280x720
     * wins over 960x720 (off by 230400) and 1920x1080 (off by 1152000). With no landscape size,
     * get(0) throws, which startPreview catches.
     */
    private Camera.Size chooseClosestPreviewSize(Camera.Parameters parameters, final int width, final int height) {
        ArrayList<Camera.Size> sizes = new ArrayList<Camera.Size>();
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            if (s.width > s.height) {
                sizes.add(s);
            }
        }
        class CameraSizeComparator implements Comparator {
            public int compareArea(Camera.Size size1, Camera.Size size2) {
                return Math.abs(size1.width * size1.height - width * height) - Math.abs(size2.width * size2.height - width * height);
            }

            public int compare(Object lhs, Object rhs) {
                return compareArea((Camera.Size) lhs, (Camera.Size) rhs);
            }
        }

        Collections.sort(sizes, new CameraSizeComparator());
        return sizes.get(0);
    }

    /**
     * Expects JSON with a level key; the zoom index is round(level·100), clamped to 0..getMaxZoom,
     * and the reply reports the index divided by 100. Example: level 0.5 with max zoom 30 gives
     * index 30 and reply level 0.3. If the JSON can't be read, the inner catch keeps the current
     * zoom and the reply is still result 1 with that level.
     */
    private String setZoomLevel(String json) {
        synchronized (this) {
            if (!isCameraOpen()) {
                return "{\"result\":0}";
            }
            float level = 0.0f;
            int result = 0;
            String ret = null;
            try {
                camera.reconnect();
                Camera.Parameters params = camera.getParameters();
                if (params.isZoomSupported()) {
                    result = params.getZoom();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        level = (float) jsonObject.getDouble("level");

                        result = Math.round(100.0F * level);
                        result = clamp(result, 0, params.getMaxZoom());
                        params.setZoom(result);
                        camera.setParameters(params);
                    } catch (Exception ignored) {
                    }
                    ret = "{\"result\":1,\"level\":" + result / 100.0D + "}";
                } else {
                    Logger.log(tag, "zoom not supported");
                    ret = "{\"result\":0,\"level\":0}";
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = "{\"result\":0,\"level\":0}";
            }
            return ret;

        }
    }

    /**
     * Releases any open camera outside the lock, then under it clears the per-camera flags, picks
     * and opens a camera, and sets display orientation and the preview callback. It returns true
     * and fires camera_changed whenever a camera object was obtained, even if the setup after the
     * open threw.
     */
    private boolean openCamera(Context ctx, int requestedFacing) {
        boolean opened = false;
        boolean hasCamera;
        synchronized (this) {
            hasCamera = camera != null;
        }

        if (hasCamera) {
            releaseCamera();
        }
        synchronized (this) {
            autoExposureLocked = false;
            continuousAutoEnabled = false;

            int matchCount = 0;
            int matchId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            // Counts the cameras matching the request (0 front, 1 back) and keeps the last
            // matching id in matchId; if none match, matchId stays 0.
            for (int n = 0; n < cameraCount; ++n) {
                Camera.getCameraInfo(n, info);
                if (((requestedFacing != 0) || (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)) && ((requestedFacing != 1) || (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK)))
                    continue;
                ++matchCount;
                matchId = n;
            }

            try {
                // With more than one back camera, Camera.open() picks the default back camera;
                // otherwise camera matchId is opened.
                camera = ((requestedFacing != 1) || (matchCount <= 1) ? Camera.open(matchId) : Camera.open());
                // cameraId, facing and cameraInfo change only when open returned a camera; an
                // exception from open is logged and the earlier values stay.
                if (camera != null) {
                    cameraId = matchId;
                    facing = requestedFacing;
                    Camera.getCameraInfo(matchId, info);
                    cameraInfo = info;
                    // Comes after the cameraInfo update, because the orientation formula reads
                    // cameraInfo.
                    configureDisplayOrientation();
                    camera.setPreviewCallback(previewCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (camera != null) {
                if (this.eventListener != null) {
                    this.eventListener.onEvent("{\"module\":\"camera\", \"event\":\"camera_changed\"}");
                }

                opened = true;
            }
        }
        return opened;
    }

    /**
     * Normalizes to 0..359 (for inputs down to -360), then maps 90 to 2, 180 to 3, 270 to 0 and
     * anything else to 1.
     */
    private int degreesToQuadrant(int degrees) {
        switch (((degrees + 360) % 360)) {
            case 90: {
                return 2;
            }
            case 180: {
                return 3;
            }
            case 270: {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Expects JSON with x, y, width, height and exposure. Focus, and metering when exposure is
     * true, are both set to the same buildFocusRect square with weight 800, focus mode becomes
     * continuous-video if supported, and one autofocus pass runs whose result is ignored. The
     * reply echoes x and y with result 1, or result 0 on any exception; in that case x and y are
     * whatever was parsed before the failure (0 if nothing was).
     */
    private String setFocusPoint(String str) {
        synchronized (this) {
            if (!isCameraOpen()) {
                return "{\"result\":0}";
            }
            int x=0;
            int y=0;
            String ret = null;
            try {
                JSONObject json = new JSONObject(str);
                x=json.getInt("x");
                y=json.getInt("y");
                int width = json.getInt("width");
                int height = json.getInt("height");
                boolean exposure = json.getBoolean("exposure");
                // The success reply is built before any camera call; the catch below replaces it
                // on failure.
                ret = "{\"result\":1,\"x\":" + x+ ",\"y\":" + y + "}";

                // facing 0 means front here; the focus and metering rects are computed from the
                // same inputs.
                Rect focusRect = buildFocusRect((float) x, (float) y, width, height, cameraInfo.orientation, this.facing == 0);
                boolean isFront = this.facing == 0;
                Rect meteringRect = buildFocusRect((float)x, (float)y, width, height, cameraInfo.orientation, isFront);
                // Any running autofocus is cancelled before the new areas are applied.
                camera.cancelAutoFocus();
                camera.reconnect();
                Camera.Parameters params = camera.getParameters();
                if (params.getSupportedFocusModes().contains("continuous-video")) {
                    params.setFocusMode("continuous-video");
                }

                // Areas are set only on drivers that report support for at least one.
                if (params.getMaxNumFocusAreas() > 0) {
                    ArrayList areas = new ArrayList();
                    areas.add(new Camera.Area(focusRect, 800));
                    params.setFocusAreas(areas);
                }

                if ((params.getMaxNumMeteringAreas() > 0) && (exposure)) {
                    ArrayList areas = new ArrayList();
                    areas.add(new Camera.Area(meteringRect, 800));
                    params.setMeteringAreas(areas);
                }

                camera.setParameters(params);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera cam) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ret = "{\"result\":0,\"x\":" + x + ",\"y\":" + y + "}";
            }

            return ret;
        }
    }

    /**
     * Fetches the SensorManager once and keeps it, then registers for the default accelerometer
     * (type 1) at rate 3, SENSOR_DELAY_NORMAL; failures are only logged.
     */
    private void registerSensorListener(Context context) {
        try {
            if (this.sensorManager == null) {
                this.sensorManager = ((SensorManager) context.getSystemService("sensor"));
            }
            SensorManager manager = this.sensorManager;
            SensorEventListener listener = this.sensorListener;
            Sensor accelerometer = this.sensorManager.getDefaultSensor(1);
            manager.registerListener(listener, accelerometer, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the display's Surface rotation to degrees and combines it with the sensor mount
     * angle: (360 − (mount + display) mod 360) mod 360 for a front camera, otherwise (mount −
     * display + 360) mod 360. Example: front camera at 270 with the display at 0 gives 90, and a
     * back camera at 90 with the display at 90 gives 0. It reads context, so init must have run.
     */
    private void configureDisplayOrientation() {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
        }

        this.screenRotation = degrees;
        int orientation = cameraInfo.orientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (360 - (orientation + degrees) % 360) % 360;
        } else {
            orientation = (orientation - degrees + 360) % 360;
        }

        if (camera != null) {
            camera.setDisplayOrientation(orientation);
        }

        this.displayOrientation = orientation;
    }

    /**
     * Clears focus and metering areas so the driver chooses them, and switches to continuous-video
     * focus if supported. Returns result 0 when no camera is open, when it already went through
     * for this open, or when a camera call throws.
     */
    private String activateContinuousAuto() {
        synchronized (this) {
            if ((!isCameraOpen()) || (this.continuousAutoEnabled)) {
                return "{\"result\":0}";
            }
            try {
                this.camera.reconnect();
                Camera.Parameters params = this.camera.getParameters();
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(null);
                }
                if (params.getSupportedFocusModes().contains("continuous-video")) {
                    params.setFocusMode("continuous-video");
                }
                this.camera.setParameters(params);
                this.continuousAutoEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
                return "{\"result\":0}";
            }
            return "{\"result\":1}";
        }
    }

    /**
     * Errors from clearing the callback or stopping the preview are only logged; release and the
     * null assignment sit in finally so the field is cleared even then.
     */
    private void releaseCamera() {
        synchronized (this) {
            if (this.camera != null) {
                try {
                    try {
                        this.camera.setPreviewCallback(null);
                        this.camera.stopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } finally {
                    this.camera.release();
                    this.camera = null;
                }
            }
        }
    }

    private void unregisterSensor() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.sensorListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping the manager makes the next registerSensorListener fetch it again.
        this.sensorManager = null;
    }

    /**
     * Commands match case-insensitively, and an unknown one returns an empty string;
     * cm_switch_camera always replies result 0 whatever switchCamera returned, while the other
     * three return their own JSON.
     */
    public String handleCommand(String command, String args) {
        String str = "";
        if (command.equalsIgnoreCase("cm_switch_camera")) {
            switchCamera();
            str = "{\"result\":0}";
        } else if (command.equalsIgnoreCase("cm_set_interest_point")) {
            str = setFocusPoint(args);
        } else if (command.equalsIgnoreCase("cm_active_continuous_auto")) {
            str = activateContinuousAuto();
        } else if (command.equalsIgnoreCase("cm_set_zoom_level")) {
            str = setZoomLevel(args);
        }
        return str;
    }

    public void setPreviewScale(float scaleSize) {
        previewScale=scaleSize;
    }

    /**
     * Stores the choice and reopens the camera at once without starting preview; whether the open
     * worked is not reported.
     */
    public void setCameraFacing(int facing) {
        this.facing = facing;
        openCamera(this.context, this.facing);
    }

    public void setEventListener(CameraEventListener callback) {
        this.eventListener = callback;
    }

    public void setMotionListener(MotionListener callback) {
        this.motionListener = callback;
    }

    /**
     * Writes parameters only when stabilization is supported and differs from enable.
     */
    public void setVideoStabilization(boolean enable) {
        synchronized (this) {
            if (!isCameraOpen()) {
                return;
            }
            try {
                this.camera.reconnect();
                Camera.Parameters params = this.camera.getParameters();
                if ((params.isVideoStabilizationSupported()) && (params.getVideoStabilization() != enable)) {
                    params.setVideoStabilization(enable);
                    Logger.log(tag, " setVideoStabilization: " + enable);
                    this.camera.setParameters(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    /**
     * Registers the accelerometer, seeds deviceRotation as the display rotation minus two quarter
     * turns (Surface rotations 0, 1, 2, 3 give 2, 3, 0, 1), and stores the context that opening a
     * camera needs.
     */
    public boolean init(Context context) {
        registerSensorListener(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int i = windowManager.getDefaultDisplay().getRotation();

        this.deviceRotation = ((i - 2) < 0 ? i + 2 : i - 2);

        Log.d("CM", "2 ort " + i + "s ort " + this.deviceRotation);
        this.context = context;
        return this.context != null;
    }

    /**
     * Each call opens a camera afresh, since openCamera releases any open one. Parameters are
     * applied before the texture check, so a null texture returns false with the camera left open
     * but surfaceTexture cleared. A failure in camera.startPreview itself is only logged, and the
     * method still returns true.
     */
    public boolean startPreview(SurfaceTexture texture) {
        if (!openCamera(this.context, this.facing)) {
            return false;
        }
        synchronized (this) {
            if (this.camera == null) {
                return false;
            }

            try {
                this.camera.reconnect();
                Camera.Parameters params = this.camera.getParameters();
                // The target is 1280x720 scaled by previewScale and cast to int.
                Camera.Size size = chooseClosestPreviewSize(params, (int) ((float) 1280 *previewScale), (int) ((float) 720 *previewScale));
                params.setPreviewSize(size.width, size.height);

                if (params.getSupportedFocusModes().contains("continuous-video")) {
                    params.setFocusMode("continuous-video");
                }

                if (params.isAutoExposureLockSupported()) {
                    params.setAutoExposureLock(false);
                }
                this.camera.setParameters(params);

                if (texture == null) {
                    this.surfaceTexture = null;
                    return false;
                }
                this.camera.setPreviewTexture(texture);
                this.surfaceTexture = texture;
                // previewSize is updated only once the texture is attached, so a failed start
                // keeps the earlier size.
                this.previewSize = size;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                this.camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public int getScreenRotation() {
        return this.screenRotation;
    }

    /**
     * Returns without change when the camera lists no flash modes, or when enabling and torch
     * isn't listed; disabling sets off whenever a list exists.
     */
    public void setFlash(boolean enable) {
        synchronized (this) {
            if (!isCameraOpen()) {
                return;
            }
            try {
                this.camera.reconnect();
                Camera.Parameters params = this.camera.getParameters();
                List flashModes = params.getSupportedFlashModes();
                if ((flashModes == null) || ((!flashModes.contains("torch")) && (enable))) {
                    return;
                }
                params.setFlashMode(enable ? "torch" : "off");
                this.camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logged after a write or a caught exception, but not after the early returns.
            Logger.log(tag, " setCameraFlash: " + enable);
        }
    }

    public int getDisplayOrientation() {
        return this.displayOrientation;
    }

    /**
     * The flag is set even when the driver has no exposure lock, so later calls return early until
     * the next open clears it.
     */
    public void lockAutoExposure() {
        synchronized (this) {
            if ((!isCameraOpen()) || (this.autoExposureLocked)) {
                return;
            }
            try {
                this.camera.reconnect();
                Camera.Parameters params = this.camera.getParameters();
                if (params.isAutoExposureLockSupported() && !params.getAutoExposureLock()) {
                    params.setAutoExposureLock(true);
                    this.camera.setParameters(params);
                }
                this.autoExposureLocked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles between 0 (front) and 1 (back). After the new camera opens, startPreview reopens it
     * with the updated facing and reattaches the stored texture. switched becomes true once the
     * first open worked, even if startPreview then fails, for example after stopPreview cleared
     * the texture.
     */
    public boolean switchCamera() {
        boolean switched = false;
        int i = this.facing == 0 ? 1 : 0;
        try {
            releaseCamera();
            if (openCamera(this.context, i)) {
                this.camera.setPreviewCallback(this.previewCallback);
                startPreview(this.surfaceTexture);
                switched = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return switched;
    }

    /**
     * Unregisters the accelerometer and frees the camera, then drops both listeners and the
     * texture; init must run again before sensor updates resume.
     */
    public void release() {
        try {
            unregisterSensor();
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.eventListener = null;
        this.motionListener = null;
        this.surfaceTexture = null;
    }

    /**
     * Frees the camera, detaches the texture's frame listener and forgets the texture, so a later
     * switchCamera has no texture to attach.
     */
    public void stopPreview() {
        try {
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
        }

        this.surfaceTexture = null;
    }

    public Camera.Size getPreviewSize() {
        return this.previewSize;
    }

    public int getCameraOrientation() {
        return this.cameraInfo.orientation;
    }

    /**
     * Degrees: 0, 90, 180 or 270 from the 0–3 index.
     */
    public int getDeviceRotation() {
        return 90 * this.deviceRotation;
    }

    public int getFacing() {
        return this.facing;
    }

    /**
     * False when no camera is open, when the driver lacks stabilization, or when reading
     * parameters throws.
     */
    public boolean isVideoStabilizationOn() {
        if (!isCameraOpen()) {
            return false;
        }
        boolean isOn = false;
        try {
            this.camera.reconnect();
            Camera.Parameters params = this.camera.getParameters();
            if (params.isVideoStabilizationSupported()) {
                isOn = params.getVideoStabilization();
                Logger.log(tag, "getVideoStabilization with ret value : " + isOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOn;
    }

    /**
     * Reads parameters without reconnect or the lock; true only when the current flash mode is
     * torch.
     */
    public boolean isFlashOn() {
        if (!isCameraOpen()) {
            return false;
        }

        boolean isFlash = false;
        try {
            String str = this.camera.getParameters().getFlashMode();
            if ((str != null) && (str.equals("torch"))) {
                isFlash = true;
                Logger.log(tag, "getCameraFlash with ret value : true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFlash;
    }

    /**
     * onEvent receives JSON event strings such as camera_changed; onFrame receives each raw
     * preview buffer with its JSON metadata, and its return value isn't used here.
     */
    public interface CameraEventListener {
        void onEvent(String str);

        boolean onFrame(byte[] data, String info);
    }

    /**
     * Called from the accelerometer callback whenever consecutive readings differ by more than
     * 0.8.
     */
    public interface MotionListener {
        void onMotionChanged();
    }

    // for ARSession
    /**
     * True while a camera is open with the preview texture that startPreview attached; stopPreview
     * and release clear it, and so does a start without a texture.
     */
    public boolean isPreviewing() {
        synchronized (this) {
            return this.camera != null && this.surfaceTexture != null;
        }
    }
}
