package com.iqiyi.video.download.recom.db.task;

/**
 * A database job for AsyncTaskQueue: execute runs on the queue's thread, onSuccess / onFailure on
 * the main thread.
 */
public abstract class DbTask {
    public abstract void execute();

    public abstract void onSuccess();

    public abstract void onFailure();
}
