/*
 * The calls the download engine makes on any record: identity and URL, target directory and file,
 * an int task status, size and progress, speed, error code and scheduling data.
 */
package org.velreren.video.module.download.exbean;

/**
 * What every download record offers the download engine (the members DownloadObject implements).
 */
public interface BaseDownloadObject {
    boolean isSupported();

    String getDownloadKey();

    /**
     * Status travels as the int task code, not as a DownloadStatus value.
     */
    int getTaskStatus();

    void setTaskStatus(int status);

    /**
     * Carries the priority and subPriority the engine uses to order tasks.
     */
    DownloadExtraInfo getExtraInfo();

    long getDownloadedBytes();

    void setErrorCode(String errorCode);

    String getDownloadRequestUrl();

    void setDownloadRequestUrl(String url);

    String getFilePath();

    long getFileSize();

    void setFileSize(long fileSize);

    int getPriority();

    String getDownloadFileDir();

    void setDownloadFileDir(String filePath);

    void updateProgress(long currentBytes);

    String getFileName();

    void setSpeed(long speed);

    String getFullPath();
}
