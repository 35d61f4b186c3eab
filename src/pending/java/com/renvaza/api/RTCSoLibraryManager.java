/*
 * Makes sure the native libraries for the RTC stack are on disk and loaded, and reports progress
 * through a SoLibraryStatusListener. initSoFiles parses a built-in release description, checks the
 * files in the app-private "libs" directory against their SHA-256 sums, and then either loads them
 * at once or downloads the missing ones with OkHttp and loads after the last one arrives.
 * initExternalSoFiles takes library paths from the caller instead, optionally copies them into
 * that private directory, and loads them. Before loading from the private directory, the directory
 * is appended by reflection to the app class loader's native search path. The fields are shared
 * between the init methods and the download callbacks, which run on OkHttp threads.
 */
package com.renvaza.api;

import android.content.Context;
import android.text.TextUtils;

import com.renvaza.bean.SoLibraryInfo;
import com.renvaza.common.log4j.LogUtil;
import com.renvaza.common.utils.NetTypeUtils;
import com.renvaza.utils.DigestUtils;
import com.renvaza.utils.JSONParseUtils;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.webrtc.Logging;

public class RTCSoLibraryManager {
    private static final String SUB_TAG = "RTCSoLibraryManager";
    /**
     * Replaced on each init call. Loading only happens inside listener-null checks, so with a null
     * listener nothing is loaded.
     */
    private SoLibraryStatusListener statusListener = null;
    /**
     * Set to true once the first download failure has been reported, so the all-files failure
     * callback fires at most once per download round.
     */
    private boolean isAllDownloadSuccess = false;
    /**
     * Counts the files of the current round that already existed or finished downloading and
     * passed the hash check. Callbacks change it only while holding the manager's monitor.
     */
    private int successFileNum = 0;
    /**
     * Holds the message of the last Throwable from System.load and is not cleared between calls.
     * When it is empty, callers report a generic text instead.
     */
    private String err_detail = null;

    /**
     * Runs synchronously when the local files verify. Otherwise it returns after starting
     * downloads, and the listener is then called later from an OkHttp thread.
     */
    public void initSoFiles(final Context context, SoLibraryStatusListener soLibraryStatusListener) {
        statusListener = soLibraryStatusListener;
        //获取so信息
        final List<SoLibraryInfo> soLibraryInfoList = JSONParseUtils.parseSoUrlFromJsonWithVersion("{\n  \"projectInfo\": {\n    \"platform\": \"Android\",\n    \"packageName\": \"com.renvaza\",\n    \"title\": \"Hydra\",\n    \"repo\": \"empty\",\n    \"developers\": [],\n    \"description\": \"Hydra SDK so\u5e93\u53d1\u5e03\",\n    \"offline_groups\": [],\n    \"risk_groups\": []\n  },\n  \"releases\": [\n    {\n      \"pkgInfo\": {\n        \"versionCode\": 20600,\n        \"versionName\": \"2.6.0\",\n        \"fileSize\": 4688096,\n        \"checksum\": \"57988f3ad0c64617c3d24cf5d18ec66a45b1d9c4da391028d647c71e0d591383\",\n        \"installerURL\": \"http://release.example/apks/releases/20171204/57988f3ad0c64617c3d24cf5d18ec66a45b1d9c4da391028d647c71e0d591383libjingle_peerconnection_so.so\",\n        \"releaseNote\": \"2.6.0\",\n        \"support_abis\": [\n          \"armeabi\"\n        ],\n        \"groups\": []\n      }\n    },\n    {\n      \"pkgInfo\": {\n        \"versionCode\": 20512,\n        \"versionName\": \"2.5.12\",\n        \"fileSize\": 3670160,\n        \"checksum\": \"e827454073c19dd7934cad48bb947c7c868137de8fd0b85aa22d9b29cdf12195\",\n        \"installerURL\": \"http://release.example/apks/releases/20171122/e827454073c19dd7934cad48bb947c7c868137de8fd0b85aa22d9b29cdf12195libjingle_peerconnection_so.so\",\n        \"releaseNote\": \"2.5.12\",\n        \"support_abis\": [\n          \"armeabi\"\n        ],\n        \"groups\": []\n      }\n    },\n    {\n      \"pkgInfo\": {\n        \"versionCode\": 20000,\n        \"versionName\": \"2.5.11\",\n        \"fileSize\": 3670160,\n        \"checksum\": \"a196a8a832df2e8cf27128966189383a3c07f5fbab4fb9cd61d2dbb760e44c63\",\n        \"installerURL\": \"http://release.example/apks/releases/20171024/a196a8a832df2e8cf27128966189383a3c07f5fbab4fb9cd61d2dbb760e44c63libjingle_peerconnection_so.so\",\n        \"releaseNote\": \"2.5.11\",\n        \"support_abis\": [\n          \"armeabi-v7a\"\n        ],\n        \"groups\": []\n      }\n    }\n  ],\n  \"client_groups\": []\n}", "2.6.0");
        //校验已下载的so文件
        boolean flag = checkLocalSoFileIntegrity(context, soLibraryInfoList);
        LogUtil.i("VideoConf", SUB_TAG, "Local so file complete: " + flag);
        // A false result also means that mismatching files were already deleted, so the download
        // path refetches exactly the absent files.
        if(flag){
            // Only a non-null listener leads to the verified files being loaded.
            if(statusListener != null){
                boolean isLoadNativeLibrarySuccess = loadNativeLibrary(context, soLibraryInfoList);
                LogUtil.i("VideoConf", SUB_TAG, "isLoadNativeLibrarySuccess: " + isLoadNativeLibrarySuccess);
                if(isLoadNativeLibrarySuccess){
                    LogUtil.i("VideoConf", SUB_TAG, "onSoLibraryReady");
                    statusListener.onSoLibraryReady();
                }else{
                    LogUtil.w("VideoConf", SUB_TAG, "onSoLibraryUnAvailable");
                    // A load error with a null or empty message falls back to a fixed description.
                    if(TextUtils.isEmpty(err_detail)){
                        statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_LOAD_FAILED, "Library load failed");
                    }else{
                        statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_LOAD_FAILED, err_detail);
                    }
                }
            }
        }else{
            // Loading moves into onDownloadComplete, which runs on the network thread that
            // finished the last file.
            downloadAllSoFiles(context, soLibraryInfoList, new DownloadAllFilesListener() {
                @Override
                public void onDownloadComplete() {
                    LogUtil.i("VideoConf", SUB_TAG, "onDownloadComplete");
                    if(statusListener != null){
                        //加载库文件
                        boolean isSuccess = loadNativeLibrary(context, soLibraryInfoList);
                        if(isSuccess){
                            statusListener.onSoLibraryReady();
                        }else{
                            if(TextUtils.isEmpty(err_detail)){
                                statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_LOAD_FAILED, "Library load failed");
                            }else{
                                statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_LOAD_FAILED, err_detail);
                            }
                        }
                    }
                }

                @Override
                public void onDownloadFailure() {
                    LogUtil.i("VideoConf", SUB_TAG, "onDownloadFailure");
                    if(statusListener != null){
                        // The failure is reported once per round, because downloadAllSoFiles
                        // invokes this callback at most once.
                        statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_DOWNLOAD_FAILED, "Library download failed");
                    }
                }
            });
        }

    }

    /**
     * Takes entries whose file paths point at libraries already on the device. Nothing is
     * downloaded and no hash is checked here; useExternalCopyRTCToLocal decides whether the files
     * are loaded from the private directory or from where they are.
     */
    public void initExternalSoFiles(final Context context, String soUrlInfo, boolean useExternalCopyRTCToLocal, SoLibraryStatusListener soLibraryStatusListener){
        statusListener = soLibraryStatusListener;
        final List<SoLibraryInfo> soLibraryInfoList = JSONParseUtils.parseExternalSoFromJsonString(soUrlInfo);
        // Only existence is tested, and entries with an empty file name are ignored.
        boolean externalSoExists = checkExternalSoExists(context, soLibraryInfoList);
        LogUtil.i("VideoConf", SUB_TAG, "External so file exist: " + externalSoExists);
        if(externalSoExists){
            if(statusListener != null){
                boolean loadExternalNativeLibrarySuccess = loadExternalNativeLibrary(context, useExternalCopyRTCToLocal, soLibraryInfoList);
                LogUtil.i("VideoConf", SUB_TAG, "loadExternalNativeLibrarySuccess: " + loadExternalNativeLibrarySuccess);
                if(loadExternalNativeLibrarySuccess){
                    LogUtil.i("VideoConf", SUB_TAG, "onSoLibraryReady");
                    statusListener.onSoLibraryReady();
                }else{
                    LogUtil.e("VideoConf", SUB_TAG, "onSoLibraryUnAvailable");
                    if(TextUtils.isEmpty(err_detail)){
                        statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_LOAD_FAILED, "Library load failed");
                    }else{
                        statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_LOAD_FAILED, err_detail);
                    }
                }
            }
        }else{
            LogUtil.e("VideoConf", SUB_TAG, "External so not exists!");
            // With no listener the method stops without loading anything.
            if(statusListener == null){
                return;
            }
            statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_NOT_EXIST, "External library not exist");
        }

    }

    /**
     * Loads each entry in list order by absolute path from the private directory. It returns false
     * at the first failure; libraries loaded before it stay loaded, because a process cannot
     * unload them.
     */
    private boolean loadNativeLibrary(Context context, List<SoLibraryInfo> soLibraryInfoList){
        //将libjingle_peerconection_so.so的路径添加到classLoader中
        addNativeDirectoryToLoadPath(context, getLocalSoLibraryDirectory(context));
        for(SoLibraryInfo soLibraryInfo : soLibraryInfoList){
            // Drops three characters at each end, e.g. "libfoo.so" gives "foo". A name shorter
            // than six characters throws here, before the try block.
            String libName = soLibraryInfo.getFileName().substring(3, soLibraryInfo.getFileName().length()-3);
            boolean result = true;
            try{
                // System.load needs an absolute path; the File is turned into its path string by
                // the concatenation.
                System.load(getLocalSoLibraryDirectory(context) + File.separator + soLibraryInfo.getFileName());
                // Keyed on the file name, so only the entry named like the peerconnection library
                // sets the Logging flag; other entries in the list do not.
                if(!TextUtils.isEmpty(soLibraryInfo.getFileName()) && soLibraryInfo.getFileName().contains("jingle_peerconnection_so")){
                    Logging.setLoadExternalNativeLibrarySuccess();
                }
            }catch (Throwable t){
                t.printStackTrace();
                // Catching Throwable includes UnsatisfiedLinkError, which is an Error rather than
                // an Exception; its message becomes the listener's detail text.
                err_detail = t.getMessage();
                result = false;
                LogUtil.e("VideoConf", SUB_TAG, "loadNativeLibrary failure: " + t.getMessage());
                return result;
            }
        }
        LogUtil.i("VideoConf", SUB_TAG, "loadNativeLibrary success");
        return true;
    }

    /**
     * In copy mode every file is first copied into the private directory, which is then added to
     * the search path, and the copies are loaded. Otherwise each file is loaded from its given
     * path and the search path is left unchanged.
     */
    private boolean loadExternalNativeLibrary(Context context, boolean useExternalCopyRTCToLocal, List<SoLibraryInfo> soLibraryInfoList){

        if(useExternalCopyRTCToLocal){
            //copy external libjingle_peerconnection_so.so to private directory
            for(SoLibraryInfo soLibraryInfo : soLibraryInfoList){
                // The destination is overwritten. A missing source or a copy error is only
                // printed, so the System.load below is what fails and reports it.
                copyFile(soLibraryInfo.getFilePath(), getLocalSoLibraryDirectory(context).getAbsolutePath() + File.separator + soLibraryInfo.getFileName());
            }
            //set copy libjingle_peerconection_so.so directory to classloader
            addNativeDirectoryToLoadPath(context, getLocalSoLibraryDirectory(context));
        }

        for(SoLibraryInfo soLibraryInfo : soLibraryInfoList){
            boolean result = true;
            try{
                if(useExternalCopyRTCToLocal){
                    System.load(getLocalSoLibraryDirectory(context) + File.separator + soLibraryInfo.getFileName());
                    if(!TextUtils.isEmpty(soLibraryInfo.getFileName()) && soLibraryInfo.getFileName().contains("jingle_peerconnection_so")){
                        Logging.setLoadExternalNativeLibrarySuccess();
                    }
                }else{
                    System.load(soLibraryInfo.getFilePath());
                    // Files loaded in place are matched on the full path rather than on the bare
                    // file name.
                    if(!TextUtils.isEmpty(soLibraryInfo.getFilePath()) && soLibraryInfo.getFilePath().contains("jingle_peerconnection_so")){
                        Logging.setLoadExternalNativeLibrarySuccess();
                    }
                }

            }catch (Throwable t){
                t.printStackTrace();
                err_detail = t.getMessage();
                result = false;
                LogUtil.e("VideoConf", SUB_TAG, "loadExternalNativeLibrary failure: " + t.getMessage());
                return result;
            }
        }

        LogUtil.i("VideoConf", SUB_TAG, "loadExternalNativeLibrary success");
        return true;
    }

    /**
     * Returns true only when every entry with a name exists and matches its hash; an empty list
     * gives true. The loop does not stop at the first bad file, so every mismatching file is
     * deleted in one pass.
     */
    private boolean checkLocalSoFileIntegrity(final Context context, List<SoLibraryInfo> soLibraryInfoList){
        boolean result = true;
        for(SoLibraryInfo soLibraryInfo : soLibraryInfoList){
            if(TextUtils.isEmpty(soLibraryInfo.getFileName())){
                continue;
            }
            String soFileName = soLibraryInfo.getFileName();
            //文件路径
            String filePath = getLocalSoLibraryDirectory(context).getAbsolutePath() + File.separator + soFileName;
            File file = new File(filePath);
            if(file.exists()){
                //校验文件
                boolean fileRight = checkFileIntegrity(file, soLibraryInfo.getSha256());
                if(!fileRight){
                    file.delete();
                    result = false;
                }
            }else{
                result = false;
            }
        }
        LogUtil.i("VideoConf", SUB_TAG, "checkLocalSoFileIntegrity: " + result);
        return result;
    }

    /**
     * An empty list or a list of only nameless entries yields true.
     */
    private boolean checkExternalSoExists(final Context context, List<SoLibraryInfo> soLibraryInfoList){
        boolean result = true;
        for(SoLibraryInfo info : soLibraryInfoList){
            if(!TextUtils.isEmpty(info.getFileName())){
                String filePath = info.getFilePath();
                File file = new File(filePath);
                if (!file.exists()) {
                    result = false;
                }
            }
        }
        LogUtil.i("VideoConf", SUB_TAG, "checkExternalSoExists: " + result);
        return result;
    }

    /**
     * With no network or a null list, failure goes straight to statusListener, not allListener.
     * Otherwise one async request starts per absent file, and allListener fires from whichever
     * callback finishes the round.
     */
    private void downloadAllSoFiles(final Context context, final List<SoLibraryInfo> soLibraryInfoList, final DownloadAllFilesListener allListener){
        if(NetTypeUtils.getNetDetailType(context) == NetTypeUtils.NET_SUB_TYPE_NONE || soLibraryInfoList == null){
            if(statusListener != null){
                statusListener.onSoLibraryUnAvailable(RTCSOLibraryLoadError.ERR_LIBRARY_DOWNLOAD_FAILED, "Library download failed");
            }
            return;
        }
        if(statusListener != null){
            statusListener.onSoLibraryDownloading();
        }
        // Reset per round so a retry after a failure counts from scratch.
        successFileNum = 0;
        isAllDownloadSuccess = false;
        //已下载的文件计入完成数量
        for(SoLibraryInfo singleInfo : soLibraryInfoList){
            // Example: three entries, one already present, gives a starting count of 1; the two
            // downloads raise it to 3 and the completion fires. If every file is already present,
            // no request starts and neither callback fires.
            if(new File(getLocalSoLibraryDirectory(context) + File.separator + singleInfo.getFileName()).exists()){
                successFileNum++;
            }
        }
        //下载文件
        for(SoLibraryInfo singleInfo : soLibraryInfoList){
            //判断文件是否已下载
            File singleFile = new File(getLocalSoLibraryDirectory(context) + File.separator + singleInfo.getFileName());
            if(singleFile.exists()){      //如果文件已下载
                continue;
            }else {
                downloadFileToLib(context, singleInfo.getUrl(), singleInfo.getFileName(), singleInfo.getSha256(), new DownloadSingleFileListener() {
                    @Override
                    public void onDownloadComplete(File file) {
                        // OkHttp can deliver several callbacks at once on its dispatcher threads,
                        // so the count and the comparison happen under one lock.
                        synchronized (RTCSoLibraryManager.this) {
                            successFileNum++;
                            // Failures do not add to the count, so after any failure in a round
                            // this never reaches the list size.
                            if(successFileNum == soLibraryInfoList.size()){
                                allListener.onDownloadComplete();
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailure(File file) {
                        // The partial or mismatching file is removed so that the existence checks
                        // in a later round do not count it as done.
                        if(file.exists()){
                            file.delete();
                        }
                        synchronized (RTCSoLibraryManager.this) {
                            if(!isAllDownloadSuccess){
                                isAllDownloadSuccess = true;
                                allListener.onDownloadFailure();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Enqueues an asynchronous GET, streams the body to fileName in the private directory, then
     * checks the SHA-256. Either outcome reaches singleListener on an OkHttp thread.
     */
    private void downloadFileToLib(final Context context, final String url, String fileName, final String sha256, final DownloadSingleFileListener singleListener){
        final File file = new File(getLocalSoLibraryDirectory(context), fileName);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The file may never have been created here; the listener checks for it before
                // deleting.
                singleListener.onDownloadFailure(file);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                // An HTTP error status also arrives in onResponse; its body is written and then
                // rejected by the hash check.
                try {
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // A read or write error is only printed; the truncated file then fails the
                    // hash check and is reported as a failure.
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both streams are closed, so the digest sees the complete flushed
                // file.
                boolean result = checkFileIntegrity(file, sha256);
                if (result) {
                    singleListener.onDownloadComplete(file);
                } else {
                    singleListener.onDownloadFailure(file);
                }
            }
        });
    }


    private File getLocalSoLibraryDirectory(Context context){
        // Context.getDir creates the directory if needed, under the app's data directory with an
        // "app_" prefix, and it is readable only by the app.
        return context.getDir("libs", Context.MODE_PRIVATE);
    }

    /**
     * pathList is a private field declared on BaseDexClassLoader, so it is read through reflection
     * against that class.
     */
    private Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getField(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * getDeclaredField searches only the given class and not its superclasses, which is why
     * callers pass the declaring class rather than obj.getClass().
     */
    private Object getField(Object obj, Class cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    private boolean hasDexClassLoader() {
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Any reflection failure is printed and ignored. System.load with an absolute path does not
     * depend on the search path; the added entry affects lookups of libraries by name through this
     * class loader.
     */
    private void addNativeDirectoryToLoadPath(Context context, File directory){
        boolean isHasDexClassLoader = hasDexClassLoader();
        if(isHasDexClassLoader){
            try{
                createNewNativeDir(context, directory);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void createNewNativeDir(Context context, File file) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // If the app's loader is not a PathClassLoader, the cast throws a runtime exception, which
        // the catch in addNativeDirectoryToLoadPath swallows.
        Object obj = getPathList((PathClassLoader) context.getClassLoader());
        // If the field is missing or does not hold an ArrayList, the exception reaches that same
        // catch.
        Field field = (Field) obj.getClass().getDeclaredField("nativeLibraryDirectories");
        field.setAccessible(true);
        ArrayList arrayList = (ArrayList) field.get(obj);
        // The directory is appended, so it is searched after the existing entries; each call adds
        // it again.
        arrayList.add(file);
        field.set(obj, arrayList);
    }

    /**
     * Compares the computed digest string with the expected one using exact, case-sensitive
     * equality.
     */
    private boolean checkFileIntegrity(File file, String sha256){
        String newSha256 = DigestUtils.getFileSHA256(file);
        return newSha256.equals(sha256);
    }

    /**
     * Any exception is printed and swallowed, and a missing source leaves the destination
     * untouched.
     */
    private void copyFile(String filePathSrc, String filePathDst) {
        try {
            File fSrc = new File(filePathSrc);
            if (fSrc.exists()) {
                File fDst = new File(filePathDst);
                if(fDst.exists()){
                    fDst.delete();
                }
                InputStream inputStream = new FileInputStream(filePathSrc);
                FileOutputStream outputStream = new FileOutputStream(filePathDst);
                byte[] buffer = new byte[2048];
                int i = -1;
                while((i = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, i);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports one file's outcome; the File is passed so the failure path can delete it.
     */
    private interface DownloadSingleFileListener{
        void onDownloadComplete(File file);
        void onDownloadFailure(File file);
    }

    /**
     * Aggregates one download round: complete when every file is present, failure at most once.
     */
    private interface DownloadAllFilesListener{
        void onDownloadComplete();
        void onDownloadFailure();
    }

    public interface SoLibraryStatusListener{
        /**
         * Sent only on the download path, just before the requests are enqueued.
         */
        void onSoLibraryDownloading();
        void onSoLibraryReady();
        /**
         * May be called on an OkHttp thread; message is either a fixed text or the load error's
         * message.
         */
        void onSoLibraryUnAvailable(RTCSOLibraryLoadError errCode, String message);
    }

    public enum RTCSOLibraryLoadError{
        ERR_LIBRARY_LOAD_FAILED,
        ERR_LIBRARY_NOT_EXIST,
        ERR_LIBRARY_DOWNLOAD_FAILED
    }

}
