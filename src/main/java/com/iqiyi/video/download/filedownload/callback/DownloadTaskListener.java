package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Events of one file download task, as FileDownloadAgent.addTask's caller gets them. onAddFailed
 * comes when the task is refused before it is queued; listeners that never add tasks themselves
 * (a group's per-task adapters) may leave it out.
 */
public interface DownloadTaskListener {
    default void onAddFailed(FileDownloadObject downloadObject) {
    }

    void onStart(FileDownloadObject downloadObject);

    void onDownloading(FileDownloadObject downloadObject);

    void onComplete(FileDownloadObject downloadObject);

    void onError(FileDownloadObject downloadObject);

    void onAbort(FileDownloadObject downloadObject);
}
