/*
 * Singleton front end to a native human-analysis library. It loads the library, keeps the model
 * directory, the feature set and weak listeners, and passes work to native code through
 * DetectionModule as direct calls or JSON commands. Most public methods first call checkLibrary
 * and return a failure value ("", false, "{}" or nothing) when the library is unusable.
 * setModelDir must come before setFeatures or initFeaturesByMask, because initSdk fails while the
 * model directory is empty. After a successful native detect, the result string is fetched once
 * and handed to every live listener, and every fifteenth non-empty result also triggers a QoS
 * timing report.
 */
package com.iqiyi.iig.shai.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.iqiyi.iig.shai.detect.model.DetectResult;
import com.iqiyi.iig.shai.report.ReportContext;
import com.iqiyi.iig.shai.util.Logger;
import com.iqiyi.iig.shai.util.SdkInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectionManager {

    /**
     * Created eagerly, so getInstance never returns null; all state below is shared by every
     * caller of the singleton.
     */
    private static final DetectionManager instance = new DetectionManager();
    private boolean libraryLoaded = false;//库载入状态
    /**
     * Set by both loading paths, so the automatic load in checkLibrary runs at most once, even
     * after a failure.
     */
    private boolean initAttempted = false;//尝试载入
    private boolean closed = false; //open 后为false，close后为true
    private String tag = "QYAR";

    public static DetectionManager getInstance() {
        return instance;
    }

    /**
     * Returns true when the library cannot be used (API below 19, or not loaded), so callers bail
     * out on true. On its first call, if initLibrary was not used, it tries System.loadLibrary
     * itself; a failure is printed and not retried.
     */
    private boolean checkLibrary() {
        if (!initAttempted && !libraryLoaded && Build.VERSION.SDK_INT >= 19) {
            initAttempted = true;
            try {
                System.loadLibrary("qyar_human_analysis");
                libraryLoaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Example: on API 21 after a failed load, libraryLoaded stays false, so this and every
        // later call return true without another load attempt.
        return Build.VERSION.SDK_INT < 19 || !libraryLoaded;
    }


    /**
     * Weak references let a listener be garbage collected without removeListener; cleared entries
     * stay in the list and are skipped when notifying.
     */
    List<WeakReference<DetectListener>> listeners = new ArrayList<WeakReference<DetectListener>>();

    /**
     * Replaced by reference in setFeatures and initFeaturesByMask, so it may be the caller's own
     * set.
     */
    Set<ModelFeature> features = new HashSet();
    /**
     * Empty until setModelDir accepts an existing directory; initSdk refuses to run while it is
     * empty.
     */
    String modelDir = "";

    //获取间隔调用一次qos调用
    int frameCounter = 0;
    /**
     * Number of fetched results between two dt_getqos queries in updateProcessTime.
     */
    final int period = 15;

    private DetectionManager() {
        Logger.log(tag, "human sdk version = " + SdkInfo.VERSION);
    }


    /**
     * 已设置的检测能力集
     * @return 检测能力集
     */
    public Set<ModelFeature> getFeatures() {
        return features;
    }


    /**
     * 预加载动态库，失败则所有API调用均返回失败
     * @param configInfo 动态库配置信息 为null时，使用System.loadLibrary直接加载
     * @return 加载动态库成功|false失败，此时所有API调用均返回失败
     */
    public boolean initLibrary(String configInfo) {

        Log.d(tag, "DetectionManager initLibrary: " + configInfo);
        // Below API 19 no load is tried, and checkLibrary treats the library as unusable anyway.
        if (Build.VERSION.SDK_INT < 19) {
            Log.e(tag, "initLibrary is false sdk level is lower than 19");
            return false;
        }
        if (libraryLoaded) {
            Log.e(tag, "has init libraray");
            return true;
        }

        // Marked before loading, so a failure here also stops checkLibrary from trying the default
        // library later.
        initAttempted = true;
        if (configInfo != null && !configInfo.isEmpty()) {
            try {

                JSONObject ai_config = new JSONObject(configInfo);
                // Expects {"files":[{"name":..., "path":...}, ...]}; a missing "files" key throws
                // and ends in the catch with false. Entries load in array order, items without a
                // path are skipped, and name is only logged.
                JSONArray libs = ai_config.getJSONArray("files");
                for (int i = 0; i < libs.length(); i++) {
                    JSONObject item = libs.getJSONObject(i);
                    if (item.has("path") && item.has("name")) {
                        Log.i(tag, "Try load " + item.getString("name") + ": " + item.getString("path"));
                    }
                    if (item.has("path")) {
                        System.load(item.getString("path"));
                    }
                }
                libraryLoaded = true;
                Log.d(tag, "initLibrary succeed");
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(tag, "initLibrary false");
                libraryLoaded = false;
            }
            // If any System.load throws, false is returned even though earlier entries may already
            // be loaded.
            return libraryLoaded;
        } else {
            try {
                System.loadLibrary("qyar_human_analysis");
                libraryLoaded = true;
                Log.d(tag, "initLibrary succeed with loadLibrary");
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(tag, "initLibrary false");
                libraryLoaded = false;
            }
            return libraryLoaded;
        }
    }

    /**
     * 模型文件放在该目录
     * @param modeldir 文件路径
     */
    public boolean setModelDir(String modeldir) {
        // The library is checked before the path, so with an unusable library even a valid
        // directory is rejected.
        if (modeldir == null || modeldir.isEmpty() || checkLibrary()) {
            Log.e(tag, "modir is null");
            return false;
        }
        File file = new File(modeldir);
        // Only an existing directory is stored; a plain file or a missing path leaves the previous
        // modelDir as it was.
        if (file.isDirectory() && file.exists()) {
            this.modelDir = modeldir;
            return true;
        }
        Log.e(tag, "modir is not correct modeldir=" + modeldir);
        return false;
    }

    /**
     * 监听识别结果回调
     */
    public void addListener(DetectListener listener) {
        if (checkLibrary()) {
            return;
        }
        WeakReference<DetectListener> wl = new WeakReference<DetectListener>(listener);
        // Deduplicates by identity, so adding the same object twice keeps one entry.
        for (WeakReference<DetectListener> item : listeners) {
            if (item.get() == listener) {
                return;
            }
        }
        listeners.add(wl);
    }

    /**
     * 删除监听
     */
    public void removeListener(DetectListener listener) {
        if (checkLibrary()) {
            return;
        }
        // Walks backwards so that removing index i does not shift entries not yet visited. Passing
        // null removes the entries whose referent has been collected.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
            }
        }
    }


    /**
     * 设置检测能力集并初始化模型
     * @return true 调用成功 false 调用失败
     */
    public boolean setFeatures(Set<ModelFeature> model_features) {
        if (checkLibrary()) {
            return false;
        }
        // When a different set is passed, the current set is emptied first; with null the emptied
        // set is kept, so initSdk then returns false.
        if (model_features != features) {
            features.clear();
        }
        // The caller's set is kept by reference, not copied.
        if (model_features != null) {
            this.features = model_features;
        }
        return initSdk();
    }


    /**
     * 检测能力掩码
     *
     * @return 能力掩码
     */
    private int featureMask() {
        // ORs the flag of each feature; for example FACE_BASE (1) and HAND_STATIC_GESTURE (16)
        // give 17, and an empty set gives 0.
        if (features != null && features.size() > 0) {
            int model_mask = 0;
            for (ModelFeature f : features) {
                model_mask |= f.flag;
            }
            return model_mask;
        }
        return 0;
    }

    /**
     * sdk内部初始化模型
     * @return true 调用成功 false 调用失败
     */
    private boolean initSdk() {

        // Needs both a model directory and at least one feature; otherwise nothing is reported or
        // sent.
        if (modelDir.isEmpty() || features.isEmpty()) {

            Log.e(tag, "mModelDir = " + modelDir + "  mFeatures size = " + features.size());
            return false;
        }
        ReportContext.getInstance().reportDetections(features, "", true);
        JSONObject params = new JSONObject();

        try {
            params.put("features", featureMask());
            params.put("model_dir", modelDir);
        } catch (Exception e) {
            Log.e(tag, "initSdk exception ");
            e.printStackTrace();
            return false;
        }

        // The native return value is only logged, so true means the command was issued, not that
        // the models initialised.
        String ret = runCommand("dt_init_features", params.toString());
        Logger.debug(tag, "dt_init_features with retvalue :" + ret);
        return true;
    }

    private void notifyListeners() {
        // Fetching also advances the QoS counter through fetchDetectResult; a null or empty result
        // notifies nobody.
        String retValue = fetchDetectResult();
        if (retValue == null || retValue.isEmpty()) {
            return;
        }
        // Each live listener gets the same JSON string, and its boolean return is ignored.
        for (int i = 0; i < listeners.size(); i++) {
            DetectListener item = listeners.get(i).get();
            if (item != null) {
                item.OnDetect(retValue);
            }
        }
        return;
    }

    /**
     * 识别接口，识别成功后回调监听
     * @param data     识别所需数据
     * @param paramStr json字符串，其格式为
     *                 {
     *                  "w": 720,
     *                  "h": 1280,
     *                  "orientation": 0,
     *                  "sensorX": 0,
     *                  "sensorY": 10,
     *                  "sensorZ": 0,
     *                  "camera_orientation": 0,
     *                  "formatType": 0,
     *                  "front": 0
     *                 }
     * @return  识别是否成功
     */
    public boolean detect(byte[] data, String paramStr) {
        if (checkLibrary()) {
            return false;
        }
        boolean ret = detectNative(data, paramStr);
        if (ret) {
            notifyListeners();
        }
        return ret;
    }

    /**
     * 检测并获取结果数据
     *
     * @param data byte[]
     * @param paramStr String
     * @return String
     */
    private String detectAndFetch(byte[] data, String paramStr) {
        // Like detect, but the result goes back to the caller instead of to listeners, with "{}"
        // on any failure.
        if (checkLibrary()) {
            return "{}";
        }

        if (detectNative(data, paramStr)) {
            return fetchDetectResult();
        }
        return "{}";
    }

    public DetectResult detectImage(Bitmap bitmap, int times, boolean useSendor, boolean is_vertical) {
        DetectResult detectResult = new DetectResult();
        if (bitmap == null || checkLibrary()) {
            Log.e(tag, "detectImage bitmap = null");
            return detectResult;
        }
        // A zero or negative count is raised to one, so detection runs at least once.
        if (times < 1) {
            times = 1;
        }

        // formatType is sent as 1 because video_convert is passed as true.
        String paramStr = FeatureUtils.buildParamsJson(bitmap.getWidth(), bitmap.getHeight(), useSendor, is_vertical, true);
        byte[] byteValue = null;

        // rowBytes × height covers the whole pixel area including row padding; for example a
        // 720×1280 ARGB_8888 bitmap with 2880-byte rows needs 3,686,400 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteValue = byteBuffer.array();
        if (byteValue == null) {
            Log.e(tag, "detectImage byteValue = null");
            return detectResult;
        }

        String retyValue;
        // Runs the same frame up to times and returns the first non-empty parsed result; otherwise
        // it returns the last parse result.
        for (int i = 0; i < times; i++) {
            retyValue = DetectionManager.getInstance().detectAndFetch(byteValue, paramStr);
            detectResult = DetectResultParser.parse(retyValue);
            if (detectResult != null && !detectResult.isEmpty()) {
                return detectResult;
            }
        }
        return detectResult;
    }


    /**
     * sdk调用入口
     */
    public boolean open(Context ctx) {
        if (ctx == null) {
            Logger.log(tag, "DetectionManager Open ctx isn ull");
            return false;
        }
        if (checkLibrary()) {
            return false;
        }
        // Runs native open, then loads the detection plugin through dt_load_detection, then starts
        // reporting; closed is cleared only after all three.
        openNative(ctx);
        loadDetectPlugin();
        ReportContext.getInstance().init(ctx);
        closed = false;
        return true;
    }

    /**
     * 关闭sdk
     */
    public void close() {
        if (checkLibrary()) {
            return;
        }
        closeNative();
        closed = true;
    }

    /**
     * 是否开启检测
     */
    public String enableDetection(boolean enable) {
        if (checkLibrary()) {
            return "";
        }
        // Always asks for asynchronous mode.
        return enableDetectionMode(enable, true);
    }

    /**
     * 是否开启检测
     */
    public String enableDetectionMode(boolean enable, boolean isAsync) {
        if (checkLibrary()) {
            return "";
        }
        Logger.debug(tag, "dt_enable call: " + enable);
        JSONObject jsonObject = new JSONObject();
        try {
            // Booleans are sent to native code as 1 or 0.
            jsonObject.put("enable", enable ? 1 : 0);
            jsonObject.put("isAsync", (isAsync ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String retValue = runCommand("dt_enable_detection", jsonObject.toString());
        Logger.debug(tag, "dt_enable with retvalue :" + retValue);
        return retValue;
    }

    /**
     * 加载检测插件
     *
     * @return String
     */
    private String loadDetectPlugin() {
        JSONObject jsonObject = new JSONObject();
        Logger.debug(tag, "dt_loadDetectPlugin call");
        String retValue = runCommand("dt_load_detection", jsonObject.toString());
        Logger.debug(tag, "dt_loadDetectPlugin with retvalue :" + retValue);
        return retValue;
    }

    /**
     * 通过掩码设置检测模型
     *
     * @param mask 能力掩码
     * @return String
     */
    public String initFeaturesByMask(long mask) {
        if (checkLibrary()) {
            return "";
        }
        JSONObject result = new JSONObject();
        // Swaps in a set built from the mask (never empty, see toFeatureSet), then initialises the
        // models and enables detection whether or not initSdk succeeded.
        features = FeatureUtils.toFeatureSet(mask);

        // 模型初始化
        boolean initRet = initSdk();
        // Enable 检测
        enableDetection(true);
        try {
            // Gives {"ret":true} or {"ret":false}, taken from initSdk.
            result.put("ret", initRet);
        } catch (Exception e) {

        }
        return result.toString();
    }

    /**
     * 设置日志等级
     *
     * @param loglevel 日志等级
     */
    public void setLogLevel(int loglevel) {
        if (checkLibrary()) {
            return;
        }
        // Clamped to 2..6, the range of the android.util.Log priorities VERBOSE to ERROR; for
        // example 9 becomes 6 and 0 becomes 2. The clamped value goes to both Logger and native
        // code.
        if (loglevel > 6) {
            loglevel = 6;
        }
        if (loglevel < 2) {
            loglevel = 2;
        }
        Logger.setLevel(loglevel);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("loglevel", loglevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        runCommand("dt_set_loglevel", jsonObject.toString());
    }

    /**
     * 获取端上性能评估数据
     */
    private void updateProcessTime() {
        // frameCounter starts at 0, so the first fetched result queries QoS and resets the counter
        // to 1. The next 14 calls only raise it to 15, and the 16th call queries again, which
        // gives one query per 15 results.
        if (frameCounter % period != 0) {
            frameCounter++;
            return;
        }

        frameCounter = 1;
        JSONObject jsonObject = new JSONObject();
        String retValue = runCommand("dt_getqos", jsonObject.toString());

        try {
            // Expects an array of {"key":flag,"value":avgTime}; keys that toFeature cannot map are
            // skipped, and any parse error is swallowed.
            JSONArray returnJSArray = new JSONArray(retValue);
            if (returnJSArray.length() > 0) {
                for (int i = 0; i < returnJSArray.length(); i++) {
                    JSONObject item = returnJSArray.getJSONObject(i);
                    int category = item.optInt("key", 0);
                    int avgProcessTime = item.optInt("value", -1);
                    ModelFeature feature = FeatureUtils.toFeature(category);
                    if (feature != null) {
                        ReportContext.getInstance().reportEvent(feature, avgProcessTime);
                    }
                }
            }
        } catch (Exception e) {
        }
        Logger.debug(tag, "getProcessTime with retvalue :" + retValue);
    }

    /**
     * native相关接口
     */
    private boolean detectNative(byte[] data, String paramStr) {
        return DetectionModule.nativeDetect(data, paramStr);
    }

    private void openNative(Context ctx) {
        DetectionModule.nativeOpen(ctx);
    }

    private void closeNative() {
        DetectionModule.nativeClose();
    }

    private String runCommand(String cmd, String param) {
        return DetectionModule.nativeCommand(cmd, param);
    }

    private String fetchDetectResult() {
        String result = DetectionModule.nativeGetDetectResult();
        // QoS sampling counts only non-empty results.
        if (result != null && !result.isEmpty()) {
            updateProcessTime();
        }
        return result;
    }
}
