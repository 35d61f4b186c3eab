package com.iqiyi.video.download.core.task;

/**
 * The base of a download task over one bean. start / pause / abort drive it, the subclass does the
 * work in onStart / onPause / onAbort and ends it with endSuccess or endError; each step is passed
 * on to the task's listener.
 */
public abstract class LotteryApi<B> {

    /**
     * Told of every step of a task.
     */
    public interface TaskListener<B> {
        void onStart(LotteryApi<B> task);

        void onDownloading(LotteryApi<B> task);

        void onPause(LotteryApi<B> task);

        void onAbort(LotteryApi<B> task);

        void onComplete(LotteryApi<B> task);

        void onError(LotteryApi<B> task, String errorCode, boolean reportImmediately);
    }

    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_PAUSED = 5;

    private final B bean;
    private volatile int status = STATUS_DEFAULT;
    private TaskListener<B> listener;

    protected LotteryApi(B bean) {
        this.bean = bean;
    }

    public B getBean() {
        return bean;
    }

    public int getStatus() {
        return status;
    }

    public void setListener(TaskListener<B> listener) {
        this.listener = listener;
    }

    public boolean start() {
        if (status == STATUS_DOWNLOADING) {
            return false;
        }
        if (!onStart()) {
            return false;
        }
        status = STATUS_DOWNLOADING;
        if (listener != null) {
            listener.onStart(this);
        }
        return true;
    }

    public boolean pause() {
        if (status != STATUS_DOWNLOADING || !onPause()) {
            return false;
        }
        status = STATUS_PAUSED;
        if (listener != null) {
            listener.onPause(this);
        }
        return true;
    }

    public boolean abort() {
        if (!onAbort()) {
            return false;
        }
        status = STATUS_DEFAULT;
        if (listener != null) {
            listener.onAbort(this);
        }
        return true;
    }

    public void endSuccess() {
        if (status == STATUS_FINISHED || !onEndSuccess()) {
            return;
        }
        status = STATUS_FINISHED;
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    public void endError(String errorCode, boolean reportImmediately) {
        if (!onEndError(errorCode, reportImmediately)) {
            return;
        }
        status = STATUS_FAILED;
        if (listener != null) {
            listener.onError(this, errorCode, reportImmediately);
        }
    }

    /**
     * Reports progress of the running task.
     *
     * @param completeSize the size done, or -1 when the bean already holds it
     */
    public void notifyDownloading(long completeSize) {
        if (listener != null) {
            listener.onDownloading(this);
        }
    }

    protected abstract boolean onStart();

    protected abstract boolean onPause();

    protected abstract boolean onAbort();

    protected abstract boolean onEndSuccess();

    protected abstract boolean onEndError(String errorCode, boolean reportImmediately);
}
