package org.velreren.video.module.download.exbean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One file for the file download engine: where it comes from, where it goes, how it is checked,
 * and its progress. Data is written to getDownloadingPath() ("<path>.cdf") and renamed to
 * getDownloadPath() once verified.
 */
public class FileDownloadObject implements BaseDownloadObject, Serializable, Cloneable {

    /**
     * How a file is fetched and checked.
     */
    public static class DownloadConfig implements Serializable {
        /** verify the finished file with verifyWay / verifySign */
        public boolean needVerify;
        public int verifyWay;
        public String verifySign;
        /** unzip the finished file next to it */
        public boolean needUnzip;
        /** delete an earlier result and download again */
        public boolean forceDownload;
        /** compare the downloaded size with the server's content length */
        public boolean needVerifySize;
        /** delete the file when the download fails */
        public boolean deleteOnError;
        /** download again even when the file already exists (without verification) */
        public boolean needRedownload;
        /** the group waits for the total remote size before reporting */
        public boolean totalSizeRequired;
        /** run on the serial / exclusive thread group */
        public boolean isSerial;
        public boolean isExclusive;
        /** -1: the task's default */
        public int maxRetryTimes = -1;
        public String groupName;
        /** minimum time between two progress reports, in ms */
        public long progressInterval = 1000;
        public int priority;
    }

    /**
     * Why a download failed: type (the kind of failure) and code (1000 and above: network).
     */
    public static class ErrorInfo implements Serializable {
        public int type = -1;
        public int code;
        public String message;
        public String detail;
    }

    private String id;
    private String originalUrl;
    private String currentUrl;
    private String fileName;
    private String downloadPath;
    private String connectionUrl;
    private boolean urlReplaced;
    private String downloadKey;
    private String downloadRequestUrl;

    public DownloadConfig downloadConfig = new DownloadConfig();
    public ErrorInfo errorInfo;
    public String errorCode;
    public long fileSize = -1;
    public long completeSize;
    public long totalSize;
    public long speed;

    private int taskStatus;
    private long startTime;
    private long connectTime;
    private long downloadTime;
    private int redirectNum;
    private List<RedirectInfo> redirectInfoList;
    private HashMap<String, String> extras;

    /**
     * @param url          where the file comes from; also its id
     * @param fileName     name of the file (may be empty: the path is then taken from the url)
     * @param downloadPath full path of the finished file (may be empty: FileDownloadAgent fixes it)
     */
    public FileDownloadObject(String url, String fileName, String downloadPath) {
        this.id = url;
        this.originalUrl = url;
        this.fileName = fileName;
        this.downloadPath = downloadPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /** The URL in use: the original one, or the one a redirect or a retry put in its place. */
    public String getDownloadUrl() {
        return TextUtils.isEmpty(currentUrl) ? originalUrl : currentUrl;
    }

    public void setDownloadUrl(String url) {
        this.currentUrl = url;
    }

    public String getCurrentUrl() {
        return getDownloadUrl();
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    public void setUrlReplaced(boolean urlReplaced) {
        this.urlReplaced = urlReplaced;
    }

    public boolean isUrlReplaced() {
        return urlReplaced;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /** The file being written before it is verified and renamed. */
    public String getDownloadingPath() {
        return downloadPath + ".cdf";
    }

    /** The directory the file is saved in. */
    public String getSaveDir() {
        if (TextUtils.isEmpty(downloadPath)) {
            return "";
        }
        File parent = new File(downloadPath).getParentFile();
        return parent == null ? "" : parent.getAbsolutePath();
    }

    public DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        this.totalSize = fileSize;
    }

    /** The size the server announced for the whole file. */
    public long getContentLength() {
        return totalSize;
    }

    /** Percent done, 0 when the size is unknown. */
    public int getDownloadPercent() {
        if (fileSize <= 0) {
            return 0;
        }
        return (int) ((double) completeSize / (double) fileSize * 100D);
    }

    @Override
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /** Average speed over the time spent downloading, in KB/s. */
    public long getAverageSpeed() {
        if (downloadTime <= 0) {
            return 0;
        }
        return completeSize / downloadTime * 1000 / 1024;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorInfo getErrorInfo() {
        if (errorInfo == null) {
            errorInfo = new ErrorInfo();
        }
        return errorInfo;
    }

    public void setErrorInfo(String message) {
        getErrorInfo().message = message;
    }

    public void setErrorDetail(String detail) {
        getErrorInfo().detail = detail;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setRedirectNum(int redirectNum) {
        this.redirectNum = redirectNum;
    }

    public int getRedirectNum() {
        return redirectNum;
    }

    public List<RedirectInfo> getRedirectInfoList() {
        return redirectInfoList;
    }

    public void setRedirectInfoList(List<RedirectInfo> redirectInfoList) {
        this.redirectInfoList = redirectInfoList;
    }

    public void putExtra(String key, String value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    public boolean needVerifySize() {
        return downloadConfig.needVerifySize;
    }

    public boolean shouldDeleteOnError() {
        return downloadConfig.deleteOnError;
    }

    public boolean needRedownload() {
        return downloadConfig.needRedownload;
    }

    public boolean isTotalSizeRequired() {
        return downloadConfig.totalSizeRequired;
    }

    public boolean isSerial() {
        return downloadConfig.isSerial;
    }

    public boolean isExclusive() {
        return downloadConfig.isExclusive;
    }

    public int getMaxRetryTimes() {
        return downloadConfig.maxRetryTimes;
    }

    public String getGroupName() {
        return downloadConfig.groupName;
    }

    /** The progress interval handed to the downloader, in ms. */
    public long getRequestOptions() {
        return downloadConfig.progressInterval;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getDownloadKey() {
        return downloadKey;
    }

    @Override
    public int getTaskStatus() {
        return taskStatus;
    }

    @Override
    public void setTaskStatus(int status) {
        this.taskStatus = status;
    }

    @Override
    public DownloadExtraInfo getExtraInfo() {
        DownloadExtraInfo info = new DownloadExtraInfo();
        info.priority = downloadConfig.priority;
        return info;
    }

    @Override
    public long getDownloadedBytes() {
        return completeSize;
    }

    @Override
    public String getDownloadRequestUrl() {
        return downloadRequestUrl;
    }

    @Override
    public void setDownloadRequestUrl(String url) {
        this.downloadRequestUrl = url;
    }

    @Override
    public String getFilePath() {
        return downloadPath;
    }

    @Override
    public int getPriority() {
        return downloadConfig.priority;
    }

    @Override
    public String getDownloadFileDir() {
        return getSaveDir();
    }

    @Override
    public void setDownloadFileDir(String filePath) {
        // the directory follows the download path
    }

    @Override
    public void updateProgress(long currentBytes) {
        this.completeSize = currentBytes;
    }

    @Override
    public String getFullPath() {
        return downloadPath;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "FileDownloadObject{id=" + id + ", url=" + getDownloadUrl() + ", path=" + downloadPath
                + ", completeSize=" + completeSize + ", fileSize=" + fileSize + ", errorCode=" + errorCode + "}";
    }
}
