package com.iqiyi.video.download.filedownload.controller;

import android.content.Context;

import com.iqiyi.video.download.core.task.LotteryApi;
import com.iqiyi.video.download.filedownload.cdn2.CdnDownloadTask;
import com.iqiyi.video.download.filedownload.helper.Logger;
import com.iqiyi.video.download.filedownload.queue.BaseTaskQueue;
import com.iqiyi.video.download.recom.db.task.DownloadDbCallback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Runs file download tasks through a task queue: a task waits until the queue has room, and each
 * task that ends lets the next one start. Task events go to the controller's listener.
 */
public class FileDownloadBase implements LotteryApi.TaskListener<FileDownloadObject> {

    private final Context context;
    private final BaseTaskQueue queue;
    private final DownloadDbCallback storage;
    private LotteryApi.TaskListener<FileDownloadObject> listener;

    public FileDownloadBase(Context context, BaseTaskQueue queue, DownloadDbCallback storage) {
        this.context = context;
        this.queue = queue;
        this.storage = storage;
    }

    public void setListener(LotteryApi.TaskListener<FileDownloadObject> listener) {
        this.listener = listener;
    }

    public void addTask(FileDownloadObject object) {
        CdnDownloadTask task = new CdnDownloadTask(context, object, storage);
        task.setListener(this);
        queue.addWaiting(task);
        startNext();
    }

    private void startNext() {
        LotteryApi next;
        while ((next = queue.promoteNext()) != null) {
            if (!next.start()) {
                Logger.error("FileDownloadBase", "task start failed");
                queue.remove(next);
            }
        }
    }

    private void finish(LotteryApi<FileDownloadObject> task) {
        queue.remove(task);
        startNext();
    }

    @Override
    public void onStart(LotteryApi<FileDownloadObject> task) {
        if (listener != null) listener.onStart(task);
    }

    @Override
    public void onDownloading(LotteryApi<FileDownloadObject> task) {
        if (listener != null) listener.onDownloading(task);
    }

    @Override
    public void onPause(LotteryApi<FileDownloadObject> task) {
        finish(task);
        if (listener != null) listener.onPause(task);
    }

    @Override
    public void onAbort(LotteryApi<FileDownloadObject> task) {
        finish(task);
        if (listener != null) listener.onAbort(task);
    }

    @Override
    public void onComplete(LotteryApi<FileDownloadObject> task) {
        finish(task);
        if (listener != null) listener.onComplete(task);
    }

    @Override
    public void onError(LotteryApi<FileDownloadObject> task, String errorCode, boolean reportImmediately) {
        finish(task);
        if (listener != null) listener.onError(task, errorCode, reportImmediately);
    }
}
