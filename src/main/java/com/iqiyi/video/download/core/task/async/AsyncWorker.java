package com.iqiyi.video.download.core.task.async;

/**
 * A cancellable piece of work run on an executor: onPreExecute, then onRepeatExecute until it
 * returns true (waiting getRetryDelay between rounds), then onPostExecute; a worker cancelled on
 * the way ends with onCancelled instead.
 */
public abstract class AsyncWorker implements Runnable {

    private volatile boolean cancelled = false;

    public abstract Object getParam();

    public abstract boolean onPreExecute(Object param);

    public abstract void onPreExecuteError(Object param);

    public abstract boolean onRepeatExecute(Object param);

    public abstract void onPostExecute(Object param);

    public abstract void onCancelled(Object param);

    public long getRetryDelay(long retries) {
        return 1000;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isActive() {
        return !cancelled;
    }

    @Override
    public void run() {
        Object param = getParam();
        if (!onPreExecute(param)) {
            onPreExecuteError(param);
            return;
        }
        long retries = 0;
        while (isActive()) {
            if (onRepeatExecute(param)) {
                break;
            }
            try {
                Thread.sleep(getRetryDelay(++retries));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                cancel();
            }
        }
        if (isActive()) {
            onPostExecute(param);
        } else {
            onCancelled(param);
        }
    }
}
