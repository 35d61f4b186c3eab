package com.iqiyi.hotfix;

/**
 * Download outcome for a submitted patch. onSuccess fires only if the downloaded version is still
 * the newest one requested.
 */
public interface PatchCallback {
    /**
     * On patch download successful, this will be invoked.
     * @param path the path of patch file.
     */
    void onSuccess(String path);

    /**
     * On patch download error, this will be invoked.
     * @param throwable the error
     */
    void onError(Throwable throwable);
}
