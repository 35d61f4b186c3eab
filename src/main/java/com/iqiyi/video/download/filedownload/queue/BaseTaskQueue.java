package com.iqiyi.video.download.filedownload.queue;

import com.iqiyi.video.download.core.task.LotteryApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Running tasks and tasks waiting for a free place. The subclass says when the running set is full.
 */
public abstract class BaseTaskQueue {
    protected final List<LotteryApi> tasks = new ArrayList<>();
    protected final List<LotteryApi> waitingTasks = new ArrayList<>();
    protected boolean bounded = true;

    public abstract boolean isEmpty();

    public abstract boolean isFull();

    public abstract boolean needsResize();

    public synchronized void addWaiting(LotteryApi task) {
        if (!tasks.contains(task) && !waitingTasks.contains(task)) {
            waitingTasks.add(task);
        }
    }

    /**
     * Moves the first waiting task to the running set, or returns null when none waits or the
     * running set is full.
     */
    public synchronized LotteryApi promoteNext() {
        if (waitingTasks.isEmpty() || isFull()) {
            return null;
        }
        LotteryApi task = waitingTasks.remove(0);
        tasks.add(task);
        return task;
    }

    public synchronized void remove(LotteryApi task) {
        tasks.remove(task);
        waitingTasks.remove(task);
    }
}
