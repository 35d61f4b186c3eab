package com.iqiyi.video.download.filedownload.callback;

import com.iqiyi.video.download.filedownload.bean.GroupDownloadInfo;

/**
 * Events of a group of downloads, with the group's summed progress.
 */
public interface GroupDownloadCallback {
    void onStart(GroupDownloadInfo info);

    void onDownloading(GroupDownloadInfo info);

    void onComplete(GroupDownloadInfo info);

    void onError(GroupDownloadInfo info);
}
