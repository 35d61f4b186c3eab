/*
 * Effectively unlimited task queue: isFull needs a bounded queue holding Integer.MAX_VALUE tasks,
 * and needsResize is always false.
 */
package com.iqiyi.video.download.filedownload.queue;

import org.velreren.video.module.download.exbean.BaseDownloadObject;

public class TaskQueue<B extends BaseDownloadObject> extends BaseTaskQueue {
    @Override
    public boolean isEmpty() {
        return this.tasks.size() == 0;
    }
    
    @Override
    public boolean isFull() {
        return this.tasks != null && this.tasks.size() >= Integer.MAX_VALUE &&this.bounded;
    }
    
    @Override
    public boolean needsResize() {
        return false;
    }
}
