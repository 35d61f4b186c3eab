/*
 * Builds a FileDownloadBase from a ResizingTaskTable made from the given DownloadSource. The
 * context and the database callback pass through unchanged, and the class adds no behavior of its
 * own.
 */
package com.iqiyi.video.download.filedownload.controller;

import android.content.Context;

import com.iqiyi.video.download.filedownload.config.DownloadSource;
import com.iqiyi.video.download.filedownload.queue.ResizingTaskTable;
import com.iqiyi.video.download.recom.db.task.DownloadDbCallback;

public class DefaultDownloadAgent extends FileDownloadBase {
    public DefaultDownloadAgent(Context context, DownloadSource downloadSource, DownloadDbCallback callback) {
        super(context, new ResizingTaskTable<>(downloadSource), callback);
    }

}
