package org.velreren.basecore.db;

import org.velreren.basecore.exception.ExceptionReporter;

/**
 * A database job run off the main thread by DbTaskExecutor: doTask runs on the queue's worker,
 * then the callback (if any) runs on the main thread once the task is done.
 */
public abstract class AsyncDbTask {
    private final DbCallback callback;

    public AsyncDbTask(DbCallback callback) {
        this.callback = callback;
    }

    protected abstract void doTask();

    /** Runs the task on the calling (worker) thread; a failure is reported, not thrown. */
    public void execute() {
        try {
            doTask();
        } catch (RuntimeException e) {
            ExceptionReporter.report(e);
        }
    }

    /** Main thread, after execute. */
    public void onSuccess() {
        if (callback != null) {
            callback.execute();
        }
    }

    /** Main thread, when the task could not run. */
    public void onFailure() {
    }
}
