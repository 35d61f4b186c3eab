/*
 * Receives task events as an integer state with the object, and errors.
 */
package com.iqiyi.video.download.filedownload.agent;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public interface FileDownloadListener {
    void onTaskEvent(int state, FileDownloadObject object);

    void onError(Throwable e);
}
