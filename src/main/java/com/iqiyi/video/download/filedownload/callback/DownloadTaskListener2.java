/*
 * Receives the start, progress, completion, error and abort events of a queued file download task,
 * each with its FileDownloadObject; it has no add-failed or pause event.
 */
package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Events of a queued file download task.
 */
public interface DownloadTaskListener2 {
    void onStart(FileDownloadObject downloadObject);

    void onDownloading(FileDownloadObject downloadObject);

    void onComplete(FileDownloadObject downloadObject);

    void onError(FileDownloadObject downloadObject);

    void onAbort(FileDownloadObject downloadObject);
}
