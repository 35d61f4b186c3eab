package com.iqiyi.video.download.filedownload.callback;

/**
 * Progress of one segment fetch: called with the object after its complete size and speed are
 * updated.
 */
public interface DownloadCallback<B> {
    void onProgress(B downloadObject);
}
