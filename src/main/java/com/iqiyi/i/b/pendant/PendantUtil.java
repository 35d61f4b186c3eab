/*
 * Sets up native face-detection and AR-effect libraries whose .so directory and model directory
 * come from shared preferences. It uses them to detect faces in a bitmap or to render an effect
 * file onto one. initPendant is the gate: it returns false when the feature is switched off, the
 * API level is below Lollipop, or the library or model files are missing. Otherwise it configures
 * the DetectionManager singleton. detectFaces opens detection through initPendant and closes it
 * after one call. applyEffect builds its own ARSession, loads the render and AR libraries, opens
 * face analysis if needed, processes the image and closes the session.
 */
package com.iqiyi.i.b.pendant;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.iig.shai.detect.DetectionManager;
import com.iqiyi.iig.shai.detect.ModelFeature;
import com.iqiyi.iig.shai.detect.model.FaceResult;
import com.iqiyi.iig.shai.face.FaceDetector;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.videoar.video_ar_sdk.ARSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;

public class PendantUtil {

    /**
     * Volatile so the double-checked locking in runInBackground publishes a fully built executor
     * to other threads.
     */
    private static volatile ExecutorService sThreadExecutor;

    /**
     * All tasks share one lazily created thread and run one at a time in submission order.
     */
    public static void runInBackground(final Runnable r) {
        if (sThreadExecutor == null) {
            synchronized (PendantUtil.class) {
                if (sThreadExecutor == null) {
                    sThreadExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        sThreadExecutor.execute(r);
    }

    // 屏蔽挂件入口条件
    public static boolean isPendantDisabled() {
        // The pendant is off when SDK settings disable it or the device runs below API 21; either
        // alone is enough.
        boolean closePsdkPendant = !PassportClient.getSdkSettings().isPendantEnabled();
        boolean versionLow = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        Logger.log("PendantUtil", "closePsdkPendant:" + closePsdkPendant);
        Logger.log("PendantUtil", "versionLow:" + versionLow);
        return closePsdkPendant || versionLow;
    }

    /**
     * Synchronized on the class so the file checks and DetectionManager setup run for one caller
     * at a time. A null context falls back to the application context.
     */
    public synchronized static boolean initPendant(Context context) {
        if (isPendantDisabled()) {
            Logger.log("PendantUtil", "isHidePendant");
            return false;
        }
        if (context == null) {
            context = PassportInitializer.getAppContext();
        }

        // The stored value is joined to file names by plain concatenation, so it must already end
        // with a path separator.
        String soPath = PreferenceUtils.getString("PSDK_PENDANT_SO_PATH", "", "default_sharePreference");
        if (TextUtils.isEmpty(soPath)) {
            Logger.log("PendantUtil", "isEmpty(soPath)");
            return false;
        }
        soPath += "libqyar_human_analysis.so";
        Logger.log("PendantUtil", "soPath:" + soPath);
        File file = new File(soPath);
        if (!file.exists()) {
            Logger.log("PendantUtil", "!file.exists");
            return false;
        }

        String modelPath = PreferenceUtils.getString("PSDK_PENDANT_MODEL_PATH", "", "default_sharePreference");
        // When the licence is missing from the model directory, it is copied from the debug or
        // release asset, depending on the debug flag. Copy failures are only logged, and setup
        // goes on.
        File licence = new File(modelPath + "/licence.file");
        if (!licence.exists()) {
            String assetsPath;
            if (org.velreren.android.base.debug.Debugger.isDebug()) {
                assetsPath = "debug/licence.file";
            } else {
                assetsPath = "release/licence.file";
            }
            try {
                InputStream is = context.getAssets().open(assetsPath);
                OutputStream os = new FileOutputStream(licence);
                byte[] buff = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                is.close();
                os.close();
            } catch (IOException e) {
                Logger.log("PendantUtil", e.getMessage());
            }
        }
        if (TextUtils.isEmpty(modelPath)) {
            Logger.log("PendantUtil", "isEmpty(modelPath)");
            return false;
        }
        Logger.log("PendantUtil", "modelPath:" + modelPath);
        File model = new File(modelPath);
        if (!model.exists()) {
            Logger.log("PendantUtil", "!model.exists");
            return false;
        }

        // Builds {"files":[{"name":"soPath","path":<library file>}]} for initLibrary; a
        // JSONException is logged and an empty object is sent instead.
        JSONObject content = new JSONObject();
        try {
            JSONObject libSo = new JSONObject();
            libSo.put("name", "soPath");
            libSo.put("path", soPath);

            JSONArray files = new JSONArray();
            files.put(libSo);

            content.put("files", files);
        } catch (JSONException e) {
            Logger.log("PendantUtil", e.getMessage());
        }

        String json = content.toString();
        Logger.log("PendantUtil", "json:" + json);

        // Initialises the library, then sets the log level, opens with the context, sets the model
        // directory, restricts detection to the base face feature and enables it.
        DetectionManager.getInstance().initLibrary(json);
        DetectionManager.getInstance().setLogLevel(3);
        DetectionManager.getInstance().open(context);
        DetectionManager.getInstance().setModelDir(modelPath);

        Set<ModelFeature> features = new HashSet<>();
        features.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
        DetectionManager.getInstance().setFeatures(features);
        DetectionManager.getInstance().enableDetection(true);

        return true;
    }

    /**
     * Returns null when initPendant fails. Otherwise detection is closed after this single call,
     * so every call sets it up again.
     */
    public static List<FaceResult> detectFaces(BaseAccountActivity activity, Bitmap bitmap) {
        if (initPendant(activity)) {
            List<FaceResult> results = FaceDetector.getInstance().detectFaces(bitmap);
            DetectionManager.getInstance().close();
            return results;
        }

        return null;
    }

    /**
     * Returns null if the effect path is not an existing regular file, if any required library is
     * missing, or if the session cannot be initialised or opened.
     */
    public static Bitmap applyEffect(Bitmap input, String effectPath){
        File file = new File(effectPath);
        if (!file.exists() || !file.isFile()) {
            LogBuffer.log("PendantUtil", "file not exist");
            return null;
        }

        Context context = PassportClient.getContext();
        // The result is ignored; ARSession setup below checks its own library files independently.
        initPendant(context);

        ARSession as = new ARSession();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            String soPath;
            {
                JSONObject libso = new JSONObject();
                libso.put("name", "videoar_render");
                soPath = PreferenceUtils.getString("PSDK_PENDANT_SO_PATH", "", "default_sharePreference");
                if (TextUtils.isEmpty(soPath)) {
                    Logger.log("PendantUtil", "isEmpty(soPath)");
                    return null;
                }
                Logger.log("PendantUtil", "soPath:" + soPath);
                File soFile = new File(soPath + "libvideoar_render.so");
                if (!soFile.exists()) {
                    Logger.log("PendantUtil", "!file.exists");
                    return null;
                }
                libso.put("path", soFile.getAbsolutePath());
                jsonArray.put(libso);
            }
            {
                JSONObject libarso = new JSONObject();
                libarso.put("name", "video_ar_sdk");
                File soFile = new File(soPath + "libvideo_ar_sdk.so");
                if (!soFile.exists()) {
                    Logger.log("PendantUtil", "!file2.exists");
                    return null;
                }
                libarso.put("path", soFile.getAbsolutePath());
                jsonArray.put(libarso);
            }
            jsonObject.put("files", jsonArray);
            // A false return from the static initLibrary ends the call with null before any
            // session setup.
            if (!ARSession.initLibrary(jsonObject.toString())) {
                Logger.log("PendantUtil", "!ARSession.initLibrary");
                return null;
            }
        } catch (Exception e) {
            Logger.log("PendantUtil", e.getMessage());
            return null;
        }

        // The model directory is read again from preferences for this session.
        as.setModelDirectoryPath(PreferenceUtils.getString("PSDK_PENDANT_MODEL_PATH", "", "default_sharePreference"));
        as.setLogLevel(3);

        // 特征检测模型检测
        boolean featureInit = as.isOpen();
        if (!featureInit) {
            DetectionManager.getInstance().setLogLevel(3);
            Set<ModelFeature> features = new HashSet<>();
            features.add(ModelFeature.QYAR_HUMAN_FACE_BASE);
            JSONObject jsonObject1 = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                {
                    JSONObject libso = new JSONObject();
                    libso.put("name", "qyar_human_analysis");
                    String soPath = PreferenceUtils.getString("PSDK_PENDANT_SO_PATH", "", "default_sharePreference");
                    if (TextUtils.isEmpty(soPath)) {
                        Logger.log("PendantUtil", "isEmpty(soPath)");
                        return null;
                    }
                    Logger.log("PendantUtil", "soPath:" + soPath);
                    File soFile = new File(soPath + "libqyar_human_analysis.so");
                    if (!soFile.exists()) {
                        Logger.log("PendantUtil", "!file.exists");
                        return null;
                    }
                    libso.put("path", soFile.getAbsolutePath());
                    jsonArray.put(libso);
                }
                jsonObject1.put("files", jsonArray);
                featureInit = as.open(PassportClient.getContext(), features, jsonObject1.toString());
                if (!featureInit) {
                    Logger.log("PendantUtil", "!as.open");
                    return null;
                }
            } catch (Exception e) {
                Logger.log("PendantUtil", e.getMessage());
                return null;
            }
        }

        Bitmap effectBitmap = null;
        // The effect is passed as {"effectContent": <absolute path>}; if processImage throws, the
        // result stays null.
        JSONObject effectJson = new JSONObject();
        try {
            effectJson.put("effectContent", file.getAbsolutePath());
            effectBitmap = as.processImage(input, effectJson.toString());
        } catch (Exception e) {
            Logger.log("PendantUtil", e.getMessage());
        }
        // Closes the session after the processing attempt, whether or not it threw.
        as.close();

        return effectBitmap;
    }
}
