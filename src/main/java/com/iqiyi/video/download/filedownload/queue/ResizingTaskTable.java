/*
 * Task queue whose limits come from a DownloadSource. isFull reports a bounded queue holding at
 * least threshold tasks. needsResize is the negation of a load-factor check over running and
 * waiting tasks. The tasks, waitingTasks and bounded fields are inherited from BaseTaskQueue.
 */
package com.iqiyi.video.download.filedownload.queue;

import com.iqiyi.video.download.filedownload.config.DownloadSource;
import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;
import com.iqiyi.video.download.filedownload.helper.Logger;
import org.velreren.video.module.download.exbean.BaseDownloadObject;

public class ResizingTaskTable<B extends BaseDownloadObject> extends BaseTaskQueue {
    private int initialCapacity;
    private int threshold;
    private int loadFactor;

    public ResizingTaskTable(DownloadSource source) {
        this.initialCapacity = source.getInitialCapacity();
        this.threshold = source.getThreshold();
        this.loadFactor = source.getLoadFactor();
    }

    @Override
    public boolean isEmpty() {
        return this.tasks.size() == 0;
    }
    
    @Override
    public boolean needsResize() {
        return !this.checkLoadFactor();
    }
    
    @Override
    public boolean isFull() {
        return this.tasks != null && this.tasks.size() >= this.getThreshold() &&this.bounded;
    }
    
    private int getInitialCapacity() {
        return this.initialCapacity;
    }
    
    private int getThreshold() {
        return this.threshold;
    }
    
    private int getLoadFactor() {
        return this.loadFactor;
    }
    
    /**
     * Needs resizing when there are at least min(4, initialCapacity) tasks and either
     * tasks*loadFactor >= tasks + waiting or tasks reach the threshold. Example with capacity 8,
     * factor 2 and threshold 10: 5 tasks with 3 waiting gives 10 >= 8, so resize; 3 tasks is below
     * 4, so no resize.
     */
    private boolean checkLoadFactor() {
        final int taskAmount = this.tasks.size();
        final boolean optimized = !(taskAmount >= getInitialBucketCount() && (taskAmount * getLoadFactor() >= tasks.size() + waitingTasks.size() || taskAmount >= getThreshold()));
        // A failure while logging is reported instead of thrown, so the check still returns its
        // result.
        try {
            Logger.debug("filethread", String.format("%s: load factor check. %s = (%d < %d)|| (%d * %d < %d + %d) && (%d < %d).", Thread.currentThread().getName(), optimized, taskAmount, getInitialBucketCount(), taskAmount, getLoadFactor(), tasks.size(), waitingTasks.size(), taskAmount, getThreshold()));
        } catch (Exception ex) {
            ExceptionReporter.report(ex);
        }
        return optimized;
    }
    
    private int getInitialBucketCount() {
        return Math.min(4, getInitialCapacity());
    }
}
