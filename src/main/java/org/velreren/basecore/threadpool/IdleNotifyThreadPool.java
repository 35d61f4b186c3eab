/*
 * Thread pool that keeps a count of running tasks and an idle flag, both guarded by one private
 * lock object. beforeExecute raises the count and clears the flag as each task starts.
 * afterExecute lowers the count and wakes every waiter on the lock once the pool has drained.
 */
package org.velreren.basecore.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IdleNotifyThreadPool extends ThreadPoolExecutor {
    private boolean idle = false;

    private Object lock = new Object();

    private int running = 0;

    public IdleNotifyThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable run) {
        // The increment here pairs with the decrement in afterExecute, so running stays equal to
        // the number of tasks between those two hooks.
        super.beforeExecute(thread, run);
        synchronized (lock) {
            running++;
            idle = false;
        }
    }

    @Override
    protected void afterExecute(Runnable run, Throwable t) {
        super.afterExecute(run, t);
        // After each task, if nothing is left queued or running, the pool is marked idle and every thread
        // waiting on lock is woken.
        synchronized (lock) {
            running--;
            // Checking the queue as well keeps idle false while tasks still wait to start, even at
            // a moment when no thread is busy.
            if (getQueue().size() == 0 && running == 0) {
                idle = true;
                lock.notifyAll();
            }
        }
    }
}
