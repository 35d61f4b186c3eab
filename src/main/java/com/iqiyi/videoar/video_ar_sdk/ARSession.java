/*
 * Coordinates a camera preview, face detection, GPU rendering of beauty and sticker effects, and
 * video recording in one session object. After the static initLibrary loads the native code, open
 * sets up the camera, render and recording modules and the detection singleton, setRenderView
 * installs a GL renderer, and startPreview connects camera frames to detection and the preview
 * texture to on-demand redraws. Most settings travel as small JSON strings through command, which
 * picks the camera, render or recorder module by the prefix of the command name. Face results go
 * to the renderer and also drive an auto-exposure loop that locks exposure once a face stays
 * centered. GL work is posted to the render view's thread, and several methods block the caller
 * until that job signals completion on renderModule's monitor.
 */
package com.iqiyi.videoar.video_ar_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.iqiyi.iig.shai.detect.DetectListener;
import com.iqiyi.iig.shai.detect.DetectionManager;
import com.iqiyi.iig.shai.detect.ModelFeature;
import com.iqiyi.iig.shai.util.Logger;
import com.iqiyi.videoar.video_ar_sdk.gl.EglCore;
import com.iqiyi.videoar.video_ar_sdk.gl.EglSurface;
import com.iqiyi.videoar.video_ar_sdk.gl.GlVersionParser;
import com.iqiyi.videoar.video_ar_sdk.capture.CapturePermissions;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives detection results as the DetectListener registered while the preview runs.
 */
public class ARSession implements DetectListener {
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Set only by initLibrary; until a load succeeds, open refuses to run and isOpen reports
     * false.
     */
    private static boolean libraryLoaded = false;
    private static boolean sInitialized = false;

    /**
     * Center of the first detected face, normalized so that x runs 0 to 1 from left to right and y
     * is flipped so that 1 is the top; (-1, -1) means no qualifying face for the current frame.
     */
    public PointF mainFaceCenter = new PointF(-1, -1);

    /**
     * The three modules live as long as the session object; close releases them but does not
     * create new ones.
     */
    private RenderModule renderModule = new RenderModule();
    private CameraController cameraController = new CameraController();
    private VideoRecorder captureModule = new VideoRecorder();
    /**
     * Set by open and cleared by close; the camera and audio permission checks and the screen size
     * lookup all depend on it.
     */
    private Context context = null;
    /**
     * Set by setRenderView and cleared by close; GL jobs and redraw requests are posted through
     * it.
     */
    private GLSurfaceView renderView = null;

    /**
     * Base for the default model, sprite, effect and filter paths; open fills it from the app's
     * external files directory only while it is still null, so setRootDirectoryPath must come
     * before open to change the paths open uses.
     */
    private String rootDirectory = null;
    private String effectDirectory = null;
    private String filterDirectory = null;
    /**
     * LUT path sent to the renderer by open and by setWhitenLutPath; empty until set.
     */
    private String whitenLutPath = "";
    private String modelDirectory = null;
    private String spriteDirectory = null;
    /**
     * Features given to open, later replaced by whatever the detection manager reports after an
     * effect change.
     */
    private Set<ModelFeature> detectItems = null;
    /**
     * Stored even when startCapture fails, so error and completion messages can name the file.
     */
    private String capturePath = null;

    /**
     * True after a successful open and until close; it gates startPreview, processImage,
     * startCapture and drawing.
     */
    private boolean opened = false;
    /**
     * When false, close leaves the DetectionManager singleton open.
     */
    private boolean needCloseDetection = true;
    private int frameIndex = 0;
    /**
     * Start time of the current 30-frame FPS window; 0 means no window has started yet.
     */
    private long lastFpsTimeMs;
    private int fpsFrameCount;
    /**
     * Last measured frame rate, written on the GL thread and read by getFPS, both under this
     * object's monitor.
     */
    private float fps;
    /**
     * Set when the app picks an interest point by touch; while it is set, onFrame stops steering
     * exposure toward the face until the motion listener clears it.
     */
    private boolean interestPointPending = false;
    /**
     * Face stability score from 0 to 200: plus 10 per frame with a centered face, minus 1 per
     * frame with no face; reaching 200 locks auto exposure, and dropping to 0 asks the camera for
     * continuous auto again.
     */
    private int faceStableCounter = 0;
    /**
     * True once exposure is locked on a stable face; while true, onFrame sends no further face
     * interest points.
     */
    private boolean exposureLocked = false;
    /**
     * True between a successful startPreview and stopPreview; pausePreview leaves it set so that a
     * resume knows to restart the camera.
     */
    private boolean previewing = false;
    /**
     * Asks onSurfaceChanged to restart the preview once the GL surface is ready again.
     */
    private boolean resumePending = false;
    /**
     * Makes onDrawFrame skip drawing and FPS counting while paused.
     */
    private boolean renderPaused = false;
    /**
     * Set by onSurfaceChanged and cleared by surfaceDestroyed; resumePreview restarts the camera
     * at once only while it is true.
     */
    private boolean surfaceReady = false;

    /**
     * Holder callback added in setRenderView and removed in close; of its three methods, only
     * surface destruction changes session state.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(logTag, "surfaceCreated");
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.info(logTag, "surfaceChanged");
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.info(logTag, "surfaceDestroyed");
            surfaceReady = false;
        }
    };

    /**
     * Screen size in pixels, used to turn normalized face positions and touch points into interest
     * point requests.
     */
    private class DisplaySize {
        public int width;
        public int height;
        public DisplaySize(int w, int h) {
            width = w;
            height = h;
        }
    }

    /**
     * Receives status and error messages as JSON strings from the camera, the renderer, the
     * recorder and the session itself.
     */
    public interface IARCallback {
        void OnStats(String msg);
    }
    /**
     * Target for every status message; open installs a no-op callback and close sets it to null.
     */
    private IARCallback callback;

    /**
     * Native counterpart of setLogLevel; it needs the native library loaded by initLibrary.
     */
    private native void nativeSetLogLevel(int level);

    /**
     * Called with each detection result; returns true and passes any non-empty message on to the
     * renderer, and returns false for null or empty input.
     */
    @Override
    public boolean OnDetect(String msg) {
        if (!TextUtils.isEmpty(msg)) {

            try {
                // Only the first face in the array is read, and mainFaceCenter changes only when
                // its score exceeds 0.9; a parse error is printed and does not stop the message
                // from being forwarded.
                JSONObject resultObj = new JSONObject(msg);
                if (resultObj.has("faces")) {
                    JSONArray facesArray = resultObj.getJSONArray("faces");
                    if (facesArray.length() > 0) {
                        JSONObject faceObj = facesArray.getJSONObject(0);
                        double score = faceObj.getDouble("score");
                        JSONObject rectObj = faceObj.getJSONObject("rect");
                        int left = rectObj.getInt("l");
                        int right = rectObj.getInt("r");
                        int top = rectObj.getInt("t");
                        int bottom = rectObj.getInt("b");
                        if (score > 0.9) {
                            // Divides the rectangle center by fixed 720 and 1280 and flips y:
                            // l=260, r=460, t=500, b=780 gives x = 720/2/720 = 0.5 and y = 1 -
                            // 1280/2/1280 = 0.5; the float cast applies before both divisions.
                            mainFaceCenter.x = (float)(left + right) / 2 / 720;
                            mainFaceCenter.y = 1 - (float)(top + bottom) / 2 / 1280;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent even when parsing failed or no face passed the score test, so the renderer sees
            // every non-empty result.
            command("rm_update_face_point", msg);

            return true;
        }
        return false;
    }

    /**
     * glGetString needs a current GL context, so a throwaway 1x1 EGL surface is made current just
     * long enough to read the renderer name, which GlVersionParser maps to a rate; both EGL
     * objects are released before the rate is returned.
     */
    public float getSuitableRenderRate() {
        EglCore eglCore = new EglCore();
        EglSurface tmp_surface = new EglSurface(eglCore, 1, 1);
        tmp_surface.makeCurrent();

        String strGLRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        float render_rate = GlVersionParser.getRenderRate(strGLRenderer);

        tmp_surface.release();
        eglCore.release();

        return render_rate;
    }

    public static String getARSDKVersion() {
        return "1.0.3.21";
    }

    // Call it before create AR session
    public static boolean initLibrary(String config) {
        Log.i("ARSession", "ARSession " + getARSDKVersion() + " initLibrary: " + config);

        // With a null or empty config the two libraries are loaded by name in this fixed order;
        // otherwise config must be JSON with a files array, and each entry's path is loaded as an
        // absolute file in array order.
        if (config == null || config.isEmpty()) {
            try {
                System.loadLibrary("videoar_render");
                System.loadLibrary("video_ar_sdk");
                libraryLoaded = true;
                Log.i("ARSession", "initLibrary succeed with loadLibrary");
            } catch (Throwable e) {
                e.printStackTrace();
                libraryLoaded = false;
            }
            return libraryLoaded;
        }
        else {
            try {
                JSONObject config_obj = new JSONObject(config);
                JSONArray file_array = config_obj.getJSONArray("files");
                for (int i = 0; i < file_array.length(); i++) {
                    JSONObject file_obj = file_array.getJSONObject(i);
                    // Entries without a path are skipped; name is used only for the log line.
                    if (file_obj.has("path") && file_obj.has("name"))
                        Log.i("ARSession", "Try load " + file_obj.getString("name") + ": " + file_obj.getString("path"));
                    if (file_obj.has("path"))
                        System.load(file_obj.getString("path"));
                }
                // Reached only when every listed path loaded; a JSON error or a failed load
                // anywhere aborts the loop, and libraries loaded before the failure stay loaded in
                // the process.
                libraryLoaded = true;
                Log.i("ARSession", "initLibrary succeed");
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                libraryLoaded = false;
                return false;
            }
        }
    }

    /**
     * Takes effect only when called after open, because open replaces the callback.
     */
    public void SetCallback(IARCallback cb) {
        callback = cb;
    }

    /**
     * Returns true only if the camera controller and render module initialize and the recorder
     * reports support; detection, filter directory and LUT setup still run when that fails, and
     * opened simply mirrors the result.
     */
    public boolean open(Context ctx, Set<ModelFeature> features, String detect_config) {
        Logger.info(logTag, "AR Session open call, Version: " + getARSDKVersion());

        // Returns before storing the context, so a call without a loaded library leaves the
        // session unchanged.
        if (!libraryLoaded) {
            Log.e(logTag, "Library not load! Call initLibrary first!");
            return false;
        }

        context = ctx;
        // With an external files directory of /ext/files the root becomes /ext/files/qyar, so the
        // model directory defaults to /ext/files/qyar/model.
        if (rootDirectory == null)
            rootDirectory = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "qyar";

        // init camera, render module and capture module; stops at the first failure
        boolean ret;
        if (cameraController.init(ctx) && renderModule.init(ctx) && captureModule.isSupported())
            ret = true;
        else
            ret = false;

        // Detection is configured only when features are given; with null features the singleton
        // is not set up here, although startPreview and close still call it.
        if (features != null) {
            // init detection
            DetectionManager.getInstance().initLibrary(detect_config);
            DetectionManager.getInstance().open(ctx);
            // The model directory comes from getModelDirectoryPath, so setModelDirectoryPath must
            // be called before open to take effect.
            DetectionManager.getInstance().setModelDir(getModelDirectoryPath());
            DetectionManager.getInstance().setFeatures(features);
            DetectionManager.getInstance().enableDetection(true);
            detectItems = features;
        }

        // Both are pushed to the renderer on every open: the filter directory under the root
        // unless overridden, and the current whitenLutPath.
        setFilterFileDirectory(getFilterDirectoryPath());
        applyWhitenLutPath(getWhitenLutPath());

        callback = new IARCallback() {
            @Override
            public void OnStats(String msg) {
            }
        };

        if (ret)
            opened = true;
        else
            opened = false;

        Logger.info(logTag, "AR Session open ret value is " + ret);
        return ret;
    }

    /**
     * Undoes pausePreview: with a live surface and a preview that was not stopped it restarts the
     * camera now and returns that result; otherwise it sets resumePending and returns true,
     * leaving the restart to onSurfaceChanged.
     */
    public boolean resumePreview() {
        Logger.info(logTag, "resumePreview call");
        renderPaused = false;
        clearPendingState();
        if (surfaceReady && previewing)
            return startPreview();
        resumePending = true;
        return true;
    }

    private void clearPendingState() {
    }

    /**
     * Tears down in a fixed order: stop recording, remove the effect, stop the preview, then
     * release camera, detection, recorder and render modules.
     */
    public void close() {
        Logger.info(logTag, "AR session close call");

        if (capturing)
            stopCapture();
        // disableEffectContent posts its work through renderView and does nothing without it,
        // which is why it runs before renderView is cleared below.
        if (effectContentPath != null)
            disableEffectContent();
        if (previewing)
            stopPreview();

        cameraController.release();
        // Skipped after setNeedCloseDetection(false), leaving the detection singleton open.
        if (needCloseDetection)
            DetectionManager.getInstance().close();
        captureModule.release();
        renderModule.release();

        context = null;
        opened = false;

        // GL teardown is queued to the GL thread, where the renderer's GL context is current,
        // before the view is paused and the holder callback detached; a later session needs
        // setRenderView again.
        if (renderView != null) {
            renderView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    uninitializeGl();
                }
            });
            renderView.onPause();
            renderView.getHolder().removeCallback(surfaceCallback);
            renderView = null;
        }

        callback = null;

        Logger.info(logTag, "AR session closed");
    }

    /**
     * Holds the session monitor, which stopPreview also takes, so a start and a stop never
     * overlap. Fails when not open, without camera permission (reported as preview_error), or when
     * the renderer has no preview texture yet.
     */
    public boolean startPreview() {
        synchronized (this) {
            clearPendingState();
            Logger.info(logTag, "startPreview call");
            if (!opened)
                return false;

            // The permission is checked only when a context exists; a missing permission is
            // reported through the callback as JSON.
            if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn(logTag, "No Camera permission!");
                if (callback != null)
                    callback.OnStats("{\"preview_error\":\"No Camera permission!\"}");
                return false;
            }

            SurfaceTexture previewSurfaceTexture = renderModule.getPreviewTexture();
            if (previewSurfaceTexture != null) {
                // Any running preview and its listeners are dropped first, so a repeated
                // startPreview replaces its listeners instead of adding more.
                stopPreviewInternal();
                final boolean ret = cameraController.startPreview(previewSurfaceTexture);
                if (ret) {
                    // From here this session receives detection results through OnDetect;
                    // stopPreviewInternal removes it again.
                    DetectionManager.getInstance().addListener(this);

                    previewing = true;
                    // A fresh preview starts with auto exposure unlocked, no pending touch point
                    // and a zero stability score.
                    interestPointPending = false;
                    exposureLocked = false;
                    faceStableCounter = 0;

                    // Camera events go to the app unchanged; a camera_changed event first pushes
                    // the new frame size and orientation to the renderer.
                    cameraController.setEventListener(new CameraController.CameraEventListener() {
                        @Override
                        public void onEvent(String msg) {
                            try {
                                JSONObject modelObject = new JSONObject(msg);
                                if (modelObject.has("event")) {
                                    if (modelObject.getString("event").equals("camera_changed")) {
                                        updateCameraInfo();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            callback.OnStats(msg);
                        }
                        @Override
                        public boolean onFrame(byte[] data, String msg) {
                            // Reset before detection so that a center from an earlier frame is
                            // never reused; a frame without a qualifying face keeps -1, which
                            // fails every range test below.
                            frameIndex++;
                            mainFaceCenter.x = -1;
                            mainFaceCenter.y = -1;
                            // Its result is what onFrame hands back to the camera controller.
                            boolean ret = DetectionManager.getInstance().detect(data, msg);

                            // The face-driven exposure logic runs only while no touch interest
                            // point is pending.
                            if (!interestPointPending) {
                                // Auto re-trigger when face position is in center of screen
                                if (mainFaceCenter.x > 0.3 && mainFaceCenter.x < 0.7 && mainFaceCenter.y > 0.2 && mainFaceCenter.y < 0.8) {
                                    // Until exposure is locked, each centered frame re-targets
                                    // metering at the face. On a 1080x1920 screen with center
                                    // (0.5, 0.6): px = 0.5 * 1080 = 540 and py = (1 - 0.6) * 1920
                                    // = 768, flipping y back to top-down screen pixels.
                                    if (!exposureLocked) {
                                        DisplaySize dispSize = getScreenSize();
                                        float px = (float) mainFaceCenter.x * (float) dispSize.width;
                                        float py = (1 - (float) mainFaceCenter.y) * (float) dispSize.height;
                                        JSONObject modelObject = new JSONObject();
                                        try {
                                            modelObject.put("x", (int) px);
                                            modelObject.put("y", (int) py);
                                            modelObject.put("width", dispSize.width);
                                            modelObject.put("height", dispSize.height);
                                            modelObject.put("exposure", true);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        command("cm_set_interest_point", modelObject.toString());
                                    }

                                    // Twenty consecutive centered frames take the score from 0 to
                                    // 200 and lock auto exposure; after that it stays at 200 while
                                    // the face stays centered.
                                    if (faceStableCounter < 200)
                                        faceStableCounter += 10;

                                    if (faceStableCounter >= 200) {
                                        exposureLocked = true;
                                        cameraController.lockAutoExposure();
                                    }
                                }
                                else if (mainFaceCenter.x > 0 && mainFaceCenter.x < 1 && mainFaceCenter.y > 0 && mainFaceCenter.y < 1) {
                                    //don't change face states
                                }
                                else {
                                    // Reached with no usable face (center still -1): the score
                                    // decays by one per frame, so from 200 it takes 200 such
                                    // frames to unlock. A face inside the frame but off-center
                                    // leaves the score unchanged.
                                    if (faceStableCounter > 0)
                                        faceStableCounter--;
                                }

                                // Whenever the score is 0, including every face-less frame from a
                                // fresh start, continuous auto is requested again on each frame.
                                if (faceStableCounter == 0) {
                                    exposureLocked = false;
                                    JSONObject modelObject = new JSONObject();
                                    command("cm_active_continuous_auto", modelObject.toString());
                                }
                            }

                            return ret;
                        }
                    });

                    // Camera motion cancels a pending touch interest point and resets the score,
                    // handing exposure back to the face logic.
                    cameraController.setMotionListener(new CameraController.MotionListener() {
                        @Override
                        public void onMotionChanged() {
                            if (interestPointPending) {
                                interestPointPending = false;
                                exposureLocked = false;
                                faceStableCounter = 0;
                            }
                        }
                    });

                    // A preview_texture_changed message restarts the camera on the new texture if
                    // it was previewing; every other renderer message goes to the app callback.
                    renderModule.setEventListener(new RenderModule.EventListener() {
                        @Override
                        public void onMessage(String msg) {
                            try {
                                JSONObject renderObj = new JSONObject(msg);
                                if (renderObj.has("preview_texture_changed")) {
                                    if (cameraController.isPreviewing()) {
                                        // Stopping first and then calling startPreview rebinds the
                                        // camera, the detection listener and all these callbacks
                                        // to the texture the renderer now reports.
                                        cameraController.stopPreview();
                                        SurfaceTexture surfaceTexture = renderModule.getPreviewTexture();
                                        final boolean startRet = startPreview();
                                        Logger.info(logTag, "StartPreview in OnStats with retvalue :" + startRet);

                                        setFrameListener(surfaceTexture);
                                    }
                                }
                                else {
                                    if (callback != null)
                                        callback.OnStats(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Each new camera frame then triggers a redraw, since the view renders only
                    // when dirty.
                    setFrameListener(previewSurfaceTexture);

                    // One immediate redraw; setRenderView must have been called before the preview
                    // starts.
                    renderView.requestRender();

                    // Sends frame size and orientation for the camera that just started.
                    updateCameraInfo();

                    // Re-applied without waiting: startPreview can run on the GL thread through
                    // onSurfaceChanged, where waiting for a job queued to that same thread would
                    // never finish.
                    if (effectContentPath != null)
                        changeEffect(effectContentPath, false);
                }

                Logger.info(logTag, "StartPreview retvalue :" + ret);
                return ret;


             }

            Logger.info(logTag, "GetPreviewTexture failed ,because the return surfaceTexture is null");
            return false;
        }
    }

    /**
     * Stops the camera and rendering but keeps previewing set, so resumePreview knows to restart;
     * clearing resumePending drops a restart queued by an earlier resume.
     */
    public void pausePreview() {
        Logger.info(logTag, "pausePreview call");
        stopPreviewInternal();
        resumePending = false;
        renderPaused = true;
    }

    /**
     * Unlike pausePreview, clears previewing, so later resumes and surface changes will not
     * restart the camera.
     */
    public void stopPreview() {
        synchronized (this) {
            Logger.info(logTag, "stopPreview call");
            stopPreviewInternal();
            previewing = false;
            Logger.info(logTag, "stopPreview ret");
        }
    }

    /**
     * Shared by start, stop and pause: the session is detached from detection and from the
     * camera's event listener before the camera itself stops.
     */
    private void stopPreviewInternal() {
        Logger.info(logTag, "doStopPreview");
        DetectionManager.getInstance().removeListener(this);
        cameraController.setEventListener((CameraController.CameraEventListener)null);
        cameraController.stopPreview();
    }

    /**
     * Routes by prefix: cm_ to the camera controller, rm_ to the renderer, cp_ to the recorder's
     * getInfo, with the full name passed on. Any other name returns an empty string, which the
     * JSON-reading callers fail to parse and so fall back to their defaults.
     */
    public String command(String cmd, String msg) {

        if (cmd.startsWith("cm_"))
            return cameraController.handleCommand(cmd, msg);

        else if (cmd.startsWith("rm_"))
            return renderModule.command(cmd, msg);

        else if (cmd.startsWith("cp_"))
            return captureModule.getInfo(cmd, msg);

        return "";
    }

    /**
     * Sends add_sprite straight to renderModule, bypassing command's prefix routing, and returns
     * only after the GL thread has run it; without a render view it does nothing.
     */
    public void addSprite(final int id, final String path) {
        if (renderView == null)
            return;

        // One-element array so the GL job can set a flag the waiting caller reads; the while loop
        // around wait also covers spurious wakeups.
        final boolean[] done = {false};

        // The job runs on the GL thread while the caller blocks on renderModule's monitor until
        // the job has marked itself done and called notifyAll. Calling this from the GL thread
        // itself would block the very thread that has to run the job.
        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                JSONObject modelObject = new JSONObject();
                try {
                    modelObject.put("index", id);
                    modelObject.put("path", path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderModule.command("add_sprite", modelObject.toString());
                synchronized (renderModule) {
                    done[0] = true;
                    renderModule.notifyAll();
                }
            }
        });

        synchronized (renderModule) {
            try {
                // An interrupt ends the wait early, so the method can return before the sprite has
                // been added.
                while (!done[0])
                    renderModule.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same blocking handshake as addSprite, so it must not be called from the GL thread either.
     */
    public void removeSprite(final int id) {
        if (renderView == null)
            return;

        final boolean[] done = {false};

        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                JSONObject modelObject = new JSONObject();
                try {
                    modelObject.put("index", id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                renderModule.command("remove_sprite", modelObject.toString());
                synchronized (renderModule) {
                    done[0] = true;
                    renderModule.notifyAll();
                }
            }
        });

        synchronized (renderModule) {
            try {
                while (!done[0])
                    renderModule.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike add and remove, this and the following sprite setters call the renderer directly on
     * the caller's thread without queueing or waiting.
     */
    public void setSpriteFPS(int id, float fps) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
            modelObject.put("fps", fps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderModule.command("set_sprite_fps", modelObject.toString());
    }

    public void setSpriteLoop(int id, boolean loop) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
            modelObject.put("loop", loop);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderModule.command("set_sprite_loop", modelObject.toString());
    }

    public void playSprite(int id) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderModule.command("play_sprite", modelObject.toString());
    }

    public void setSpritePlayFrame(int id, int frameIndex) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
            modelObject.put("frame_index", frameIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderModule.command("set_sprite_frame", modelObject.toString());
    }

    /**
     * A null rectangle is ignored; the four edges are sent as given, with no ordering or range
     * check.
     */
    public void setSpriteRegion(int id, RectF rect) {
        if (rect == null)
            return;
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
            modelObject.put("left", rect.left);
            modelObject.put("top", rect.top);
            modelObject.put("right", rect.right);
            modelObject.put("bottom", rect.bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderModule.command("set_sprite_region", modelObject.toString());
    }

    /**
     * Same null rule and edge keys as setSpriteRegion, without a sprite index.
     */
    public void setCamFrameFillRegion(RectF rect) {
        if (rect == null)
            return;
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("left", rect.left);
            modelObject.put("top", rect.top);
            modelObject.put("right", rect.right);
            modelObject.put("bottom", rect.bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderModule.command("set_cam_frame_fill_region", modelObject.toString());
    }

    /**
     * True only when the reply holds has_sprite equal to 1; a missing key, any other value or an
     * unparsable reply gives false.
     */
    public boolean hasSprite(int id) {
        final boolean[] hasSprite = {false};
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = renderModule.command("has_sprite", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("has_sprite"))
                hasSprite[0] = modelRetObject.getInt("has_sprite") == 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSprite[0];
    }

    /**
     * Returns 0 when the reply lacks frame_count or cannot be parsed, so 0 also stands for an
     * unknown count.
     */
    public int getSpriteFrameCount(int id) {
        final int[] frame_count = {0};
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("index", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = renderModule.command("get_sprite_frame_count", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("frame_count"))
                frame_count[0] = modelRetObject.getInt("frame_count");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frame_count[0];
    }

    /**
     * Runs detection and the current beauty pipeline on a still image. Returns null when the
     * session is not open or the first detection call fails; otherwise the detection message,
     * enriched with the image size, goes to the renderer before the image is rendered.
     */
    public Bitmap processImage(Bitmap img, String config) {
        if (!opened)
            return null;

        final String[] result = new String[1];

        // Stores each result message it receives, so the last one delivered is the one used.
        DetectListener detectListener = new DetectListener(){
            @Override
            public boolean OnDetect(String msg) {
                result[0] = msg;
                return false;
            }
        };

        // Registered only around the detect calls below and removed right after them.
        DetectionManager.getInstance().addListener(detectListener);

        // Raw pixels in the bitmap's own config, rowBytes * height bytes: for example 2880 * 1280
        // for a 720x1280 ARGB_8888 image.
        ByteBuffer buf = ByteBuffer.allocate(img.getRowBytes() * img.getHeight());
        img.copyPixelsToBuffer(buf);
        byte[] datas = buf.array();
        // Frame description for the detector with fixed orientation, sensor and format values; it
        // is built by string concatenation, so every value in it is numeric.
        String info = "{\"w\":" + img.getWidth() + ", " +
                "\"h\":" + img.getHeight() + ", " +
                "\"orientation\":0, " +
                "\"sensorX\":0, " +
                "\"sensorY\":10, " +
                "\"sensorZ\":0, " +
                "\"formatType\":" + 1 + ", " +
                "\"camera_orientation\":" + 0 + ", " +
                "\"front\":" + 0 + "}";
        // Detection runs four times on the same pixels; only the first call's result decides
        // success, and the message used is whatever the listener received last.
        boolean ret = DetectionManager.getInstance().detect(datas, info);
        DetectionManager.getInstance().detect(datas, info);
        DetectionManager.getInstance().detect(datas, info);
        DetectionManager.getInstance().detect(datas, info);



        DetectionManager.getInstance().removeListener(detectListener);

        if (ret) {

            try {
                // The image width and height are added to the detection message before it reaches
                // the renderer; on a parse error the message is sent as it came.
                JSONObject obj = new JSONObject(result[0]);
                obj.put("width", img.getWidth());
                obj.put("height", img.getHeight());
                result[0] = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }



            command("rm_update_face_point", result[0]);
            Logger.debug(logTag, result[0]);

            try {
                // Optional settings from config are applied before rendering; a malformed config
                // skips the remaining settings but rendering still happens.
                JSONObject config_obj = new JSONObject(config);
                if (config_obj.has("showPoints") && config_obj.getBoolean("showPoints"))
                    command("rm_enable_show_points", "{\"enable\":1}");
                if (config_obj.has("smoothSkinLevel"))
                    setSmoothSkinLevel(config_obj.getInt("smoothSkinLevel"));
                if (config_obj.has("filter"))
                    setDisplayFilter(config_obj.getString("filter"));
                if (config_obj.has("slimFaceLevel"))
                    setSlimFaceLevel(config_obj.getInt("slimFaceLevel"));
                if (config_obj.has("enlargeEyeLevel"))
                    setEnlargeEyeLevel(config_obj.getInt("enlargeEyeLevel"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The renderer also receives the raw config string.
            Bitmap bitmap = renderModule.processImage(datas, img.getWidth(), img.getHeight(), config);

            // Afterwards point display, skin smoothing and the filter are reset to off, 0 and
            // empty.
            command("rm_enable_show_points", "{\"enable\":0}");
            setSmoothSkinLevel(0);
            setDisplayFilter(null);

            return bitmap;
        }

        return null;
    }

    /**
     * The level is sent as given with no range check, and the reply is ignored.
     */
    public void setSmoothSkinLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("smooth_skin_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_smooth_skin_level", modelObject.toString());
    }

    public void setWhitenLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("whiten_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_whiten_level", modelObject.toString());
    }

    /**
     * Getters in this style send the key with a placeholder value and read the same key back from
     * the reply, returning 0 when it is absent or the reply is not JSON.
     */
    public int getWhitenLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("whiten_level", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_whiten_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("whiten_level"))
                ret_value[0] = modelRetObject.getInt("whiten_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    /**
     * Stores the path and pushes it to the renderer at once; open pushes it again on the next
     * open.
     */
    public void setWhitenLutPath(String path) {
        whitenLutPath = path;
        applyWhitenLutPath(whitenLutPath);
    }

    public String getWhitenLutPath() {
        return whitenLutPath;
    }

    public int getSmoothSkinLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("smooth_skin_level", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_smooth_skin_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("smooth_skin_level"))
                ret_value[0] = modelRetObject.getInt("smooth_skin_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    /**
     * Every distortion getter shares rm_get_distortion_level and differs only in the key named in
     * the request and read from the reply.
     */
    public int getSlimFaceLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("slim_face_level", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("slim_face_level"))
                ret_value[0] = modelRetObject.getInt("slim_face_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getNarrowNoseLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("narrow_nose_level", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("narrow_nose_level"))
                ret_value[0] = modelRetObject.getInt("narrow_nose_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getSlantCanthusLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("slant_canthus_level", "slant_canthus_level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("slant_canthus_level"))
                ret_value[0] = modelRetObject.getInt("slant_canthus_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getStretchMouthLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("stretch_mouth_level", "stretch_mouth_level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("stretch_mouth_level"))
                ret_value[0] = modelRetObject.getInt("stretch_mouth_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getStretchForeheadLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("stretch_forehead_level", "stretch_forehead_level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("stretch_forehead_level"))
                ret_value[0] = modelRetObject.getInt("stretch_forehead_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getStretchChinLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("stretch_chin_level", "stretch_chin_level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("stretch_chin_level"))
                ret_value[0] = modelRetObject.getInt("stretch_chin_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getEnlargeEyeLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("enlarge_eye_level", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("enlarge_eye_level"))
                ret_value[0] = modelRetObject.getInt("enlarge_eye_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getCutFaceLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("cut_face_level", "cut_face_level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("cut_face_level"))
                ret_value[0] = modelRetObject.getInt("cut_face_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    public int getLengthenNoseLevel() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("lengthen_nose_level", "lengthen_nose_level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_get_distortion_level", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("lengthen_nose_level"))
                ret_value[0] = modelRetObject.getInt("lengthen_nose_level");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    /**
     * Every distortion setter shares rm_set_distortion_level with a single key naming the feature,
     * so each call changes one feature.
     */
    public void setSlimFaceLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("slim_face_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setNarrowNoseLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("narrow_nose_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setSlantCanthusLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("slant_canthus_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setStretchMouthLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("stretch_mouth_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setStretchForeheadLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("stretch_forehead_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setStretchChinLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("stretch_chin_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setEnlargeEyeLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("enlarge_eye_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setCutFaceLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("cut_face_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    public void setLengthenNoseLevel(int level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("lengthen_nose_level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_distortion_level", modelObject.toString());
    }

    /**
     * Needs both a loaded native library and a successful open.
     */
    public boolean isOpen() {
        return libraryLoaded && opened;
    }

    /**
     * Starts recording rendered frames to path. Fails and reports capture_error with the path when
     * the session is not open, a capture is already running, the path ends in a separator, or the
     * recorder refuses to start.
     */
    public boolean startCapture(String path, boolean enableAudio, float speed, int videoBitRate, int width, int height, int deviceRotation, int fps, boolean allKeyFrame, String allBGM) {
        Logger.info(logTag, "startCapture " + path + " recordAudio " + enableAudio  + " speed " + speed + " bitrate " + videoBitRate + " w " + width + " h " + height + " rot " + deviceRotation + " fps " + fps + " allKeyframe " + allKeyFrame  + " audioFile " + allBGM);

        capturePath = path;

        if (!opened || capturing) {
            Logger.info(logTag, "startCapture failed. with the  _isOpen :" + capturing + " : " + capturing);

            if (callback != null)
                callback.OnStats("{\"capture_error\":\"" + path + "\"}");

            return false;
        }

        boolean recordAudio = enableAudio;

        // Audio is dropped, with only a warning log, when RECORD_AUDIO is not granted or
        // CapturePermissions reports that audio cannot be recorded.
        if (context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || !CapturePermissions.isAudioRecordable(context))) {
            Logger.warn(logTag, "No record audio permission, no audio!");
            recordAudio = false;
        }

        // Splits at the last separator: /x/videos/out.mp4 gives dir /x/videos and name out.mp4; a
        // path ending in a separator has sep == l - 1 and takes the failure path below.
        int sep = path.lastIndexOf(File.separator);
        int l = path.length();

        if (sep < l - 1) {
            String name = path.substring(sep + 1, l);
            String dir = path.substring(0, sep);

            // allKeyFrame is passed inverted as an int: true gives 0, false gives 1.
            boolean ret = captureModule.startRecording(dir, name, width, height, videoBitRate, deviceRotation, speed, recordAudio, fps, allKeyFrame ? 0 : 1, allBGM);
            if (!ret) {
                if (callback != null)
                    callback.OnStats("{\"capture_error\":\"" + path + "\"}");
                return false;
            }

            // Recorder messages reach the app through the current callback.
            captureModule.setListener(new VideoRecorder.RecorderEventListener() {
                @Override
                public void onMessage(String msg) {
                    if (callback != null)
                        callback.OnStats(msg);
                }
            });

            // The renderer gets the recorder only after recording has started, together with the
            // frame rate and a capture timestamp of -1.
            renderModule.setCaptureFps(fps);
            renderModule.setCaptureTimestamp(-1L);
            renderModule.setRecorder(captureModule);
            capturing = true;
            if (callback != null)
                callback.OnStats("{\"capture_started\":\"" + path + "\"}");

            return true;
        }

        Logger.info(logTag, "startCapture failed. with the  sep :" + sep);
        if (callback != null)
            callback.OnStats("{\"capture_error\":\"" + path + "\"}");
        return false;
    }

    /**
     * Returns false and reports capture_error for the last path when nothing is recording;
     * otherwise stops the recorder, detaches its listener and reports capture_complete.
     */
    public boolean stopCapture() {
        Logger.info(logTag, "stopCapture");

        if (!capturing) {
            if (callback != null && capturePath != null)
                callback.OnStats("{\"capture_error\":\"" + capturePath + "\"}");
            return false;
        }

        captureModule.stopRecording();
        captureModule.setListener((VideoRecorder.RecorderEventListener) null);
        capturing = false;

        if (callback != null && capturePath != null)
            callback.OnStats("{\"capture_complete\":\"" + capturePath + "\"}");

        return true;
    }

    public String getRootDirectoryPath() {
        return rootDirectory;
    }

    public void setRootDirectoryPath(String path) {
        rootDirectory = path;
    }

    /**
     * Falls back to <root>/model while no explicit path is set; the fallback is computed on each
     * call, so it follows later root changes.
     */
    public String getModelDirectoryPath() {
        if (modelDirectory == null)
            return getRootDirectoryPath() + File.separator + "model";
        return modelDirectory;
    }

    public void setModelDirectoryPath(String path) {
        modelDirectory = path;
    }

    /**
     * Same fallback rule, under sprite.
     */
    public String getSpriteDirectoryPath() {
        if (spriteDirectory == null)
            return getRootDirectoryPath() + File.separator + "sprite";
        return spriteDirectory;
    }

    public void setEffectDirectoryPath(String path) {
        effectDirectory = path;
    }

    public String getEffectDirectoryPath() {
        if (effectDirectory == null)
            return getRootDirectoryPath() + File.separator + "effect";
        return effectDirectory;
    }

    public void setFilterDirectoryPath(String path) {
        filterDirectory = path;
    }

    /**
     * open uses this to give the renderer its filter directory, so a change after open takes
     * effect at the next open.
     */
    public String getFilterDirectoryPath() {
        if (filterDirectory == null)
            return getRootDirectoryPath() + File.separator + "filter";
        return filterDirectory;
    }

    /**
     * Tells the renderer the frame size after rotation: when camera and screen rotation add up to
     * an odd multiple of 90 degrees, width and height are swapped. A 1280x720 preview with camera
     * 90 and screen 0 gives r = 90 and 720x1280; camera 90 with screen 90 gives r = 0 and 1280x720
     * unchanged.
     */
    private void updateCameraInfo() {
        Camera.Size frame_size = cameraController.getPreviewSize();
        int camera_ort = cameraController.getCameraOrientation();
        int camera_display_ort = cameraController.getDisplayOrientation();
        int display_ort = cameraController.getScreenRotation();
        int sensor_ort = cameraController.getDeviceRotation();
        int pos = cameraController.getFacing();

        Logger.info(logTag, "camera info " + frame_size.width + "x" + frame_size.height + " , camera_ort " + camera_ort + ", camera_display_ort " + camera_display_ort + ", sensor_ort " + sensor_ort + ", display_ort " + display_ort + ", pos " + pos);

        int r = (camera_ort + display_ort) % 180; // [0, 180)
        if (r != 0)
            renderModule.setCameraInfo(frame_size.height, frame_size.width, sensor_ort, pos == 0);
        else
            renderModule.setCameraInfo(frame_size.width, frame_size.height, sensor_ort, pos == 0);
    }

    /**
     * Called from onDrawFrame on the GL thread; draws only while the session is open.
     */
    private void updateRenderModule() {
        if (opened)
            renderModule.draw();
    }

    /**
     * Measures over 30-frame windows: the first call only stamps the start time, then every 30th
     * frame divides 30000 by the elapsed milliseconds, so 30 frames in 1500 ms give 20 fps.
     */
    private void updateFps() {
        int fps_counter_max = 30;
        long now;

        if (lastFpsTimeMs == 0) {
            now = SystemClock.elapsedRealtime();
            lastFpsTimeMs = now;
            fpsFrameCount = 0;
        }
        else {
            ++fpsFrameCount;
            if (fpsFrameCount == fps_counter_max) {
                now = SystemClock.elapsedRealtime();
                long time = now - lastFpsTimeMs;

                synchronized (this) {
                    fps =  (float) ((1.0 * fps_counter_max * 1000.0) / time);
                }

                lastFpsTimeMs = now;
                fpsFrameCount = 0;
            }
        }
    }

    public void setVideoStabilization(boolean on) {
        cameraController.setVideoStabilization(on);
    }

    public boolean getVideoStabilization() {
        return cameraController.isVideoStabilizationOn();
    }

    public void setCameraTorch(boolean on) {
        cameraController.setFlash(on);
    }

    public boolean getCameraTorch() {
        return cameraController.isFlashOn();
    }

    /**
     * Changes the facing through the camera controller directly; switchCamera goes through the
     * cm_switch_camera command instead.
     */
    public void setCameraPosition(int facing) {
        cameraController.setCameraFacing(facing);
    }

    public int getCameraPosition() {
        return cameraController.getFacing();
    }

    /**
     * The level is sent unchecked.
     */
    public void setCameraZoomLevel(float level) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        command("cm_set_zoom_level", modelObject.toString());
    }

    /**
     * Queries through the same cm_set_zoom_level command; org.json's put with a null value removes
     * the key, so the request is an empty object. Returns 0 when the reply has no numeric level.
     */
    public float getCameraZoomLevel() {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("level", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("cm_set_zoom_level", modelObject.toString());
        float level = 0;
        try {
            level = (float) new JSONObject(ret).getDouble("level");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    /**
     * Applied both to the camera controller's preview scale and, through rm_camera_render_ratio,
     * to the renderer.
     */
    public void setCameraRenderRatio(float ratio) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("camera_render_ratio", ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraController.setPreviewScale(ratio);

        String ret = command("rm_camera_render_ratio", modelObject.toString());
        Logger.info(logTag, "setCameraRenderRatio :" + ratio + " and the ret values is: " + ret);
    }

    /**
     * A null name is sent as an empty string.
     */
    public void setFrameEffect(String name) {
        if (name == null)
            name = "";

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_effect", modelObject.toString());
        Logger.info(logTag,"setEffect with retValue : " + ret);
    }

    /**
     * A null path is sent as an empty path, the same value processImage uses to clear the filter.
     */
    public void setDisplayFilter(String path) {
        if (path == null)
            path = "";

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("path", path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ret = command("rm_set_filter", modelObject.toString());
        Logger.info(logTag,"setDisplayFilter with retvalue : " + ret);
    }

    /**
     * Two-path variant: each null path becomes empty and percent is passed unchecked.
     */
    public void setDisplayFilter(String path1, String path2, int percent) {
        if (path1 == null)
            path1 = "";
        if (path2 == null)
            path2 = "";

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("path_one", path1);
            modelObject.put("path_theOther", path2);
            modelObject.put("percent", percent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ret = command("rm_set_filter_ex", modelObject.toString());
        Logger.info(logTag,"setDisplayFilterEx with retvalue : " + ret);
    }

    public void setFilterIntensity(int intensity) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("filter_intensity", intensity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ret = command("rm_set_filter_intensity", modelObject.toString());
    }

    public int getFilterIntensity() {
        int[] ret_value = {0};

        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("filter_intensity", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ret = command("rm_get_filter_intensity", modelObject.toString());
        try {
            JSONObject modelRetObject = new JSONObject(ret);
            if (modelRetObject.has("filter_intensity"))
                ret_value[0] = modelRetObject.getInt("filter_intensity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret_value[0];
    }

    /**
     * Applies one level to the Java logger, the native library and the detection manager; the
     * native call needs initLibrary to have succeeded.
     */
    public void setLogLevel(int level) {
        Logger.setLevel(level);
        nativeSetLogLevel(level);

        DetectionManager.getInstance().setLogLevel(level);
    }

    public void setNeedCloseDetection(boolean need) {
        needCloseDetection = need;
    }

    /**
     * renderModule.takePicture runs on the GL thread through the render view's queue, and this
     * method does not wait for it.
     */
    public void takePicture(final File file) {
        if (!cameraController.isPreviewing()) {
            Logger.warn(logTag, "camera is not previewing, please start preivew first");
            if (callback != null)
                callback.OnStats("{\"take_picture_fail\":\"camera is not previewing, please start preivew first!\"}");
        }
        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderModule.takePicture(file);
            }
        });
    }

    /**
     * Sends an empty JSON object, the same request onFrame issues whenever the stability score is
     * 0.
     */
    public void activeCameraContinuousAuto() {
        JSONObject modelObject = new JSONObject();
        String ret = command("cm_active_continuous_auto", modelObject.toString());
    }

    /**
     * Takes screen-pixel coordinates plus the cached screen size. Setting interestPointPending
     * pauses the face-driven exposure loop in onFrame until the motion listener clears it. Before
     * open getScreenSize returns null, and the resulting exception is caught, leaving only x and y
     * in the request.
     */
    public void activeCameraInterestPont(int x, int y) {
        JSONObject modelObject = new JSONObject();
        try {
            modelObject.put("x", x);
            modelObject.put("y", y);
            DisplaySize size = getScreenSize();
            modelObject.put("width", size.width);
            modelObject.put("height", size.height);
            modelObject.put("exposure", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        interestPointPending = true;
        String ret = command("cm_set_interest_point", modelObject.toString());
        Logger.info(logTag, "activeCameraInterestPont with ret value : " + ret);
    }

    // 设置渲染接口
    public void setRenderView(GLSurfaceView glSpv) {

        // A translucent holder and media-overlay ordering place the GL view above the window's
        // regular surfaces.
        glSpv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        glSpv.setZOrderMediaOverlay(true);
        glSpv.getHolder().addCallback(surfaceCallback);

        Logger.info(logTag, "setRenderView call");
        // 设置版本
        glSpv.setEGLContextClientVersion(2);
        // RGBA 8 bits each, 16-bit depth, no stencil
        glSpv.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // All three renderer callbacks run on the GL thread.
        GLSurfaceView.Renderer render = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
                Logger.info(logTag, "onSurfaceCreated");
                // Sizes the renderer's GL state from the view's current size, which also becomes
                // videoWidth and videoHeight.
                initializeGl(renderView.getWidth(), renderView.getHeight());
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
                Logger.info(logTag, "onSurfaceChanged");
                // A resume deferred by resumePreview is carried out here, and only if the preview
                // had not been stopped in the meantime.
                surfaceReady = true;
                if (resumePending) {
                    if (previewing)
                        startPreview();
                    resumePending = false;
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // A paused session skips both FPS counting and drawing.
                if (renderPaused)
                    return;
                updateFps();
                updateRenderModule();
            }
        };

        glSpv.setRenderer(render);
        // Frames are drawn only on requestRender, which the preview texture's frame listener calls
        // once per camera frame.
        glSpv.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Logger.info(logTag, "setRenderView ret");

        // Stored last; until then addSprite, removeSprite and effect changes return early for lack
        // of a view.
        renderView = glSpv;
    }

    public GLSurfaceView getRenderView() {
        return renderView;
    }

    /**
     * Releases any earlier GL state first, so repeated surface creation starts from a released
     * renderer; returns the renderer's reply.
     */
    private String initializeGl(int w, int h) {
        uninitializeGl();

        Logger.info(logTag, "initializeGl call w " + w + " h " + h);

        JSONObject object = new JSONObject();
        try {
            object.put("w", w);
            object.put("h", h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_initialize_gl", object.toString());
        Logger.info(logTag, "initializeGl with retvalue : " + ret);

        videoWidth = w;
        videoHeight = h;

        return ret;
    }

    private String setFilterFileDirectory(String dir) {
        JSONObject object = new JSONObject();
        try {
            object.put("filter_file_directory", dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_filter_file_directory", object.toString());
        Logger.info(logTag,"setFilterFileDirectory with retvalue :" + ret);

        return ret;
    }

    /**
     * The request is built from the whitenLutPath field; both callers pass that same value as
     * path.
     */
    private String applyWhitenLutPath(String path) {
        JSONObject object = new JSONObject();
        try {
            object.put("lut_path", whitenLutPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = command("rm_set_whiten_lut_path", object.toString());
        Logger.info(logTag, "rm_set_whiten_lut_path with retvalue :" + ret);

        return ret;
    }

    /**
     * Runs before each GL initialization and, queued to the GL thread, from close.
     */
    private void uninitializeGl() {
        Logger.info(logTag, "uninitializeGl call");
        String ret = command("rm_uninitialize_gl", "{}");
        Logger.info(logTag, "uninitializeGl with retvalue : " + ret);
    }

    /**
     * Replaces any earlier listener on this texture; each camera frame first tells the renderer
     * that a frame is ready and then schedules a draw.
     */
    private void setFrameListener(SurfaceTexture surfaceTexture) {
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (renderModule != null)
                    renderModule.onFrameAvailable();
                if (renderView != null)
                    renderView.requestRender();
            }
        });
    }

    /**
     * Last mode accepted by setDisplayScaleMode; it starts at 2 without any command having been
     * sent for it.
     */
    private int displayScaleMode = 2;
    public void setDisplayScaleMode(int mode) {
        // Modes outside 0 to 2 are ignored without sending anything or changing the stored mode.
        if (mode <= 2 && mode >= 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("mode", mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(logTag, "setDisplayScaleMode call : " + mode);
            String ret = command("rm_set_scale_mode", object.toString());
            Logger.info(logTag, "setDisplayScaleMode with ret value : " + ret);

            displayScaleMode = mode;
        }
    }

    public int getDisplayScaleMode() {
        return displayScaleMode;
    }

    /**
     * Path of the effect applied by the last waiting change, null when none; close and
     * startPreview use it to remove or re-apply the effect.
     */
    private String effectContentPath = null;
    /**
     * Queues a sticker change on the GL thread. With sync the caller waits, gets whether the
     * renderer answered result 1, and the path is recorded (or null on failure); without sync it
     * returns false at once and leaves effectContentPath as it was.
     */
    private boolean changeEffect(final String path, boolean sync) {
        if (renderView == null)
            return false;

        final boolean[] ret_buff = {false};
        final boolean[] done = {false};

        clearPendingState();

        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The recorded sticker is disabled before the new one is loaded.
                if (effectContentPath != null) {
                    command("rm_disable_sticker", "{}");
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("zip_path", path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String ret = command("rm_change_sticker", object.toString());
                Logger.info(logTag, "rm_change_sticker with ret value : " + ret);

                try {
                    JSONObject decode_object = new JSONObject(ret);
                    int decode_ret = decode_object.getInt("result");
                    if (decode_ret == 1)
                        ret_buff[0] = true;

                    // The reply's sticker_action mask, 0 when absent, is handed to the detection
                    // manager with initFeaturesByMask.
                    long action = decode_object.optLong("sticker_action", 0);
                    DetectionManager.getInstance().initFeaturesByMask(action);
                    Logger.info(logTag, "dt_change_detect_action with ret value : " + ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                synchronized (renderModule) {
                    done[0] = true;
                    renderModule.notifyAll();
                }
            }
        });

        if (sync) {
            synchronized (renderModule) {
                try {
                    while (!done[0])
                        renderModule.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            effectContentPath = ret_buff[0] ? path : null;
        }

        // Read right after queueing, so in the non-waiting case it can still hold the features
        // from before this change.
        detectItems = DetectionManager.getInstance().getFeatures();

        Logger.info(logTag, "changeEffectContent with ret value : " + ret_buff[0]);

        return ret_buff[0];
    }

    /**
     * Blocking form of changeEffect; it must not run on the GL thread, since it waits for a job
     * queued there.
     */
    public boolean changeEffectContent(String path) {
        Logger.info(logTag, "changeEffectContent call: " + path);

        final boolean [] ret = {false};
        ret[0] = changeEffect(path, true);
        return ret[0];
    }

    /**
     * Blocks until the GL thread has disabled the sticker; with no render view it returns without
     * clearing effectContentPath.
     */
    public void disableEffectContent() {
        Logger.info(logTag, "disableEffectContent call");
        if (renderView == null)
            return;

        final String[] result = new String[1];
        final boolean[] done = {false};

        renderView.queueEvent(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                result[0] = command("rm_disable_sticker", object.toString());
                Logger.info(logTag, "rm_change_sticker with ret value : " + result[0]);

                synchronized (renderModule) {
                    done[0] = true;
                    renderModule.notifyAll();
                }
            }
        });

        synchronized (renderModule) {
            try {
                while (!done[0])
                    renderModule.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Cleared even when the wait was interrupted before the job ran.
        effectContentPath = null;

        Logger.info(logTag, "disableEffectContent with ret value : " + result[0]);
    }

    /**
     * True between a successful startCapture and stopCapture; close stops a running capture first.
     */
    private boolean capturing = false;

    /**
     * Returns true only when the camera controller replies with result 1; an empty or non-JSON
     * reply gives false.
     */
    public boolean switchCamera()
    {
        boolean bReboot = false;
        Logger.info(logTag, "switchCamera call");
        String ret = command("cm_switch_camera", "");

        try {
            JSONObject modelRetObject = new JSONObject(ret);
            int cm_ret = modelRetObject.getInt("result");
            if(cm_ret == 1)
                { bReboot = true; }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info(logTag, "switchCamera with ret value : " + ret);
        return bReboot;
    }

    /**
     * Cached by the first call that has a context; before open it returns null, and later rotation
     * does not update the cached size.
     */
    private DisplaySize getScreenSize() {
        if (screenSize == null) {
            if (context != null) {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                screenSize = new DisplaySize(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            }
        }
        return screenSize;
    }

    private DisplaySize screenSize = null;

    /**
     * Set from the view size when the GL surface is created; 0 until then.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    public int getVideoWidth() { return videoWidth; }

    public int getVideoHeight() { return videoHeight; }

    /**
     * Read under the same monitor updateFps writes under, so the caller sees the GL thread's
     * latest value.
     */
    public float getFPS () {
        synchronized (this) {
            return fps;
        }
    }
}
