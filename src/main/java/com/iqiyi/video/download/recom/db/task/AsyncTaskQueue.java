/*
 * Runs DbTask objects one at a time on its own thread and reports each outcome on the main thread.
 * The loop takes the head of a shared queue under that queue's lock, and waits on the lock while
 * the queue is empty. It runs execute() outside the lock, then posts message 1 (onSuccess) or, if
 * execute threw a RuntimeException, message 2 (onFailure) to a main-looper handler.
 */
package com.iqiyi.video.download.recom.db.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 异步task队列
 */
public class AsyncTaskQueue extends Thread {
	private Queue<DbTask> taskQueue;
	private boolean quit = false;
	@SuppressLint("HandlerLeak")
	private static final Handler handler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: //success
				((DbTask)msg.obj).onSuccess();
				break;
			case 2: //failure
				((DbTask)msg.obj).onFailure();
			default:
				break;
			}
		}
	};
	
	public AsyncTaskQueue() {
		super("AsyncRecomDBTaskQueue");
		taskQueue = new LinkedList<DbTask>();
	}
	
	@Override
	public void run() {
		try {
			while (!quit) {
				DbTask task;
				synchronized (taskQueue) {
					if (taskQueue.isEmpty()) {
						// Waiting releases the lock; on waking, the loop checks quit and the queue
						// again.
						taskQueue.wait();
						continue;
					}
					task = taskQueue.poll();
				}
				try {
					task.execute();
				} catch (RuntimeException e) {
					handler.removeMessages(2, task);
					handler.obtainMessage(2, task).sendToTarget();
					continue;
				}
				handler.removeMessages(2,task);
				handler.obtainMessage(1, task).sendToTarget();
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting ends the loop and restores the thread's interrupt flag.
			Thread.currentThread().interrupt();
		}
	}

}
