/*
 * Runs image tasks on a thread pool, but holds back a task whose key is already running and later
 * hands it the finished task's value instead of running it again. execute checks runningKeys and
 * parks matches in the pending map supplied by the caller. beforeExecute marks a key as running,
 * and afterExecute clears it and delivers to every parked task with the same key. Parking and
 * delivery both hold the pending map's monitor, and execute rechecks the key under it.
 */
package org.velreren.basecore.c.c.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link ThreadPoolExecutor}
 * 相同 key 的任务正在执行时暂存后续请求，执行结束后把结果分发给暂存的请求。
 */
public class DedupThreadPoolExecutor extends ThreadPoolExecutor {
	/**
	 * Parked tasks keyed by request key, so several tasks with different request keys can wait on
	 * the same running key.
	 */
	private Map<String, ImageTask> pendingTasks;
	/**
	 * Used as a concurrent set: each key maps to itself.
	 */
	private ConcurrentHashMap<Object, Object> runningKeys = new ConcurrentHashMap<Object, Object>();
	
	public DedupThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
			RejectedExecutionHandler handler, Map<String, ImageTask> map) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
		this.pendingTasks = map;
	}
	
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
    	// Runs on the worker thread after the task's run, whether it returned normally or threw.
    	if (r instanceof ImageTask) {
    		ImageTask imageTask = (ImageTask)r;
	    	Object key = imageTask.getKey();
			// A null key opts the task out of deduplication entirely.
			if (key != null) {
				synchronized (this.pendingTasks) {
					runningKeys.remove(key);
					Iterator<Map.Entry<String, ImageTask>> iterator = this.pendingTasks.entrySet().iterator();
					while (iterator.hasNext()) {
						ImageTask pendingTask = iterator.next().getValue();
						if (key.equals(pendingTask.getKey())) {
							// A waiter is served when the finished value is non-null or the
							// finished task is not a CancelableLoadTask, so a cancelable task that
							// produced nothing leaves its waiters parked.
							if (imageTask.getValue() != null || !(imageTask instanceof LegacyImageLoader.CancelableLoadTask)) {
								pendingTask.deliver(imageTask.getValue(), false);
								iterator.remove();
							}
						}
					}
				}
			}
    	}
	    super.afterExecute(r, t);
	}
    
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
    	if (r != null &&  r instanceof ImageTask){
    		ImageTask task = (ImageTask)r;
	    	Object key = task.getKey();
			if (key != null) {
				runningKeys.put(key, key);
				// Once more keys are tracked than the maximum pool size, all of them are dropped,
				// and later tasks with those keys run instead of waiting.
				if (runningKeys.size() > getMaximumPoolSize()) {
					runningKeys.clear();
				}
			}
    	}
	    super.beforeExecute(t, r);
	}
    
    @Override
	public void execute(Runnable command) {
    	if (command instanceof ImageTask) {
    		ImageTask task = (ImageTask)command;
	    	Object key = task.getKey();
			if (key != null && runningKeys.containsKey(key)) {
				String requestKey = task.getRequestKey();
				if (requestKey != null) {
					synchronized (this.pendingTasks) {
						// Rechecked under the lock because afterExecute removes the key while
						// holding it, so a task parked here is still seen by that delivery pass
						// rather than stranded.
						if (runningKeys.containsKey(key)) {
							// A later task with the same request key replaces the one already
							// parked.
							this.pendingTasks.put(requestKey, task);
							return;
						}
					}
				} else {
					// With its key running and no request key to park it under, the task is
					// dropped without running.
					return;
				}
			}
    	}
		super.execute(command);
	}
}
