package com.iqiyi.video.download.filedownload.group;

/**
 * Result of binding the file download service.
 */
public interface ServiceConnectCallback {
    void onConnected();

    void onConnectFail(String reason);
}
