/*
 * Receives a download's outcome: the saved file path, or the failure.
 */
package com.iqiyi.hotfix.patchdownloader;

public interface DownloadCallback {
    void onSuccess(String path);

    void onFailure(Throwable e);
}
