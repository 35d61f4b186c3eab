/*
 * Records context for failed downloads. collect reads the download's error fields; for codes of
 * 1000 or more it attaches a JSON context under the extra key "plugin" and queues an
 * ErrorLogWriter, while codes listed in errorCodes only queue the writer. buildErrorContext fills
 * the JSON with the time, name, error code, network type and each URL's host IP. Each IP comes
 * from the host itself, a shared host-to-IP cache, or a ping. The writer rebuilds the context on
 * the executor thread and adds it to filedownload.log in the download directory.
 */
package com.iqiyi.video.download.filedownload.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.iqiyi.video.download.filedownload.executor.DownloadExecutor;
import com.iqiyi.video.download.filedownload.path.DownloadPaths;
import com.velreren.baselib.net.NetUtils;
import com.velreren.baselib.utils.StringUtils2;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.fileutils.FileIo;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 收集错误日志
 */
public class NetworkErrorCollector {
    private static final String TAG = "ErrorContextCollector";

    /**
     * Codes that get a log entry without the attached context; they are compared with the integer
     * code from getErrorInfo, not the string error code.
     */
    private final static int[] errorCodes = new int[]{};

    public static void collect(Context context, FileDownloadObject download) {
        final String errorCode = download.getErrorCode();
        final int code = download.getErrorInfo().code;
        String originalUrl = download.getOriginalUrl();
        String downloadUrl = download.getDownloadUrl();
        final String name = download.getFileName();
        // One timestamp is shared by the attached context and the queued log entry, so both show
        // the same minute.
        final long time = System.currentTimeMillis();

        // Network errors are checked first, so a code of 1000 or more never reaches the errorCodes
        // check; for example 1002 attaches and logs, while 404 logs only if listed.
        if(isNetworkError(name, code, errorCode)) {
            download.putExtra(
                    "plugin",
                    buildErrorContext(context, time, name, originalUrl, downloadUrl, errorCode));
            // For network errors the context is built twice: above on the calling thread and again
            // in ErrorLogWriter.run. A host whose IP was cached by the first build is read from
            // the cache in the second instead of being pinged again.
            DownloadExecutor.INSTANCE.submit(new ErrorLogWriter(context, time, name, originalUrl,
                    downloadUrl, errorCode), "ErrorContextCollector");
        } else if(isKnownErrorCode(name, code, errorCode)) {
            DownloadExecutor.INSTANCE.submit(new ErrorLogWriter(context, time, name, originalUrl,
                    downloadUrl, errorCode), "ErrorContextCollector");
        }
    }

    private static boolean isKnownErrorCode(String name, int code, String errorCode) {
        // Linear scan; returns false when no entry equals the code.
        for(int error : errorCodes) {
            if(error == code) {
                return true;
            }
        }
        return false;
    }

    private static String buildErrorContext(Context context, long time, String name, String originalUrl, String downloadUrl, String errorCode) {
        JSONObject info = new JSONObject();
        try {
            // Formatted to the minute in the default locale and time zone; a new formatter is made
            // per call, so no instance is shared between the caller and executor threads.
            info.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
            info.put("name", name);
            info.put("errCode", errorCode);
            info.put("net", NetUtils.getNetworkType(context));

            // 加入原始URL信息
            info.put("orignalUrl", originalUrl);
            String originalHost = StringUtils2.getHost(originalUrl);
            // Resolution order: a host that is itself an IP is used directly, then a cached IP,
            // then a ping. An empty result is neither put in the JSON nor cached.
            if(!TextUtils.isEmpty(originalHost)){
                String originalIp = "";
                if(isIpAddress(originalHost)){
                    originalIp = originalHost;
                    Logger.debug(TAG, "get original ip from host:", originalIp);
                }else if(containsIp(originalHost)){
                    originalIp = getCachedIp(originalHost);
                    Logger.debug(TAG, "get original ip from cache:", originalIp);
                }else {
                    originalIp = FileDownloadHelper.extractIp(FileDownloadHelper.pingHost(originalHost));
                    Logger.debug(TAG, "get original ip from ping:", originalIp);
                }
                if(!TextUtils.isEmpty(originalIp)) {
                    info.put("originalIp", originalIp);
                    putIpCache(originalHost, originalIp);
                }
            }

            // 加入下载URL信息
            info.put("downloadUrl", downloadUrl);
            // Same resolution as for the original host; both hosts share one cache, so if this
            // host equals the original one, the IP stored above is read back here.
            String downloadHost = StringUtils2.getHost(downloadUrl);
            if(!TextUtils.isEmpty(downloadHost)){
                String downloadIp = "";
                if(isIpAddress(downloadHost)){
                    downloadIp = downloadHost;
                    Logger.debug(TAG, "get download ip from host:", downloadIp);
                }else if(containsIp(downloadHost)){
                    downloadIp = getCachedIp(downloadHost);
                    Logger.debug(TAG, "get download ip from cache:", downloadIp);
                }else {
                    downloadIp = FileDownloadHelper.extractIp(FileDownloadHelper.pingHost(downloadHost));
                    Logger.debug(TAG, "get download ip from ping:", downloadIp);
                }
                if(!TextUtils.isEmpty(downloadIp)) {
                    info.put("downloadIp", downloadIp);
                    putIpCache(downloadHost, downloadIp);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Logger.debug(TAG, "network erro context:", info.toString());
        return info.toString();
    }

    /**
     * Nothing here removes entries, so the static cache grows by one entry per distinct host
     * resolved to a non-empty IP.
     */
    private static synchronized void putIpCache(String host, String ip){
        ipCache.put(host, ip);
    }

    private static synchronized boolean containsIp(String host){
        return ipCache.containsKey(host);
    }

    private static synchronized String getCachedIp(String host){
        return ipCache.get(host);
    }

    /**
     * Host name to IP string; read and written by both the calling-thread build and the
     * executor-thread build.
     */
    private static volatile ConcurrentHashMap<String, String> ipCache = new ConcurrentHashMap<>();

    /**
     * Delegates to matchesRegex, which rejects null and zero-length input before matching.
     */
    public static boolean isIpAddress(CharSequence str) {
        return matchesRegex("", str);
    }

    /**
     * Pattern.matches requires the whole sequence to match, not just a substring.
     */
    public static boolean matchesRegex(String regex, CharSequence str) {
        return str != null && str.length() > 0 && Pattern.matches(regex, str);
    }

    private static boolean isNetworkError(String name, int code, String errorCode) {
        if(code >= 1000) {
            return true;
        }
        return false;
    }

    /**
     * Carries the failure details to the executor so the context rebuild and the log-file write
     * run off the caller's thread.
     */
    private static class ErrorLogWriter implements Runnable {
        private long time;
        private Context context;
        private String name;
        private String originalUrl;
        private String downloadUrl;
        private String errCode;

        public ErrorLogWriter(Context context, long time, String name, String originalUrl, String downloadUrl, String errCode) {
            this.context = context;
            this.originalUrl = originalUrl;
            this.downloadUrl = downloadUrl;
            this.name = name;
            this.time = time;
            this.errCode = errCode;
        }

        @Override
        public void run() {
            String error = buildErrorContext(context, time, name, originalUrl, downloadUrl, errCode);
            // The log file sits directly in the directory returned for an empty subpath.
            String savePath = DownloadPaths.getDownloadPath(context, "") + "filedownload.log";
            StringBuilder contextNetworkErrorInfo = new StringBuilder(error);
            contextNetworkErrorInfo.append("\n");
            Logger.debug(TAG, "contextNetworkErrorInfo:", contextNetworkErrorInfo.toString());
            Logger.debug(TAG, "savePath:", savePath);

            File errorInfoFile = new File(savePath);
            Logger.debug(TAG, "errorInfoFile.length():" + errorInfoFile.length());

            // Size cap: once an existing file reaches 500*1024 = 512000 bytes, the entry is
            // written with the append flag false, which the log message calls rewriting. Smaller
            // or absent files get the entry appended.
            if (errorInfoFile.exists() && errorInfoFile.length() >= 500*1024) {
                Logger.debug(TAG, savePath, " exceed 500KB,rewrite to file");
                FileIo.writeTextAppend(contextNetworkErrorInfo.toString(), savePath, false);
            } else {
                Logger.debug(TAG, savePath, " not exceed 500KB,append to file");
                FileIo.writeTextAppend(contextNetworkErrorInfo.toString(), savePath, true);
            }
        }
    }
}
