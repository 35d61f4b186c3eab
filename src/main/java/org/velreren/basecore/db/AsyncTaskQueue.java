/*
 * Runs a single background thread that drains a FIFO of AsyncDbTask objects off the main thread.
 * enqueue adds a task under the queue's own monitor and wakes the worker, and run polls and
 * executes tasks one at a time. After each task it posts a message to a main-looper Handler, so
 * onSuccess or onFailure always runs on the main thread.
 */
package org.velreren.basecore.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.velreren.basecore.exception.ExceptionReporter;

import java.util.LinkedList;
import java.util.Queue;

/**
 * task queue
 *
 */
public class AsyncTaskQueue extends Thread {
    /**
     * Message code 1 means execute returned normally and code 2 means it threw a RuntimeException;
     * the task travels as msg.obj.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // task executed
                    final AsyncDbTask task = (AsyncDbTask) msg.obj;
                    task.onSuccess();
                    break;
                case 2:
                    ((AsyncDbTask) msg.obj).onFailure();
                    break;
                default:
                    break;
            }
        }
    };
    private Queue<AsyncDbTask> taskQueue = new LinkedList<AsyncDbTask>();
    private boolean quit = false;

    public AsyncTaskQueue() {
        super("AsyncTaskQueue");
    }

    @Override
    public void run() {
        try {
            while (!quit) {
                final AsyncDbTask task;
                // The queue is shared with enqueue, so isEmpty, wait and poll must happen under
                // the same lock.
                synchronized (taskQueue) {
                    if (taskQueue.isEmpty()) {
                        taskQueue.wait();
                        // re-check the quit flag after waking up
                        continue;
                    }
                    task = taskQueue.poll();
                }

                try {
                    task.execute();
                } catch (final RuntimeException e) {
                    ExceptionReporter.report(e);
                    // continue skips the success message, so a failing task gets only onFailure.
                    mainHandler.obtainMessage(2, task).sendToTarget();
                    continue;
                }
                // Clears a failure message still pending for this same task object from an earlier
                // run, so it does not reach onFailure after a later success.
                mainHandler
			.removeMessages(2, task);
                mainHandler
                        .obtainMessage(1, task)
                        .sendToTarget();

            }
        } catch (final InterruptedException e) {
            ExceptionReporter.report(e);
            // Restores the interrupt status after the worker loop has ended.
            Thread.currentThread().interrupt();
        }
    }

    public void enqueue(final AsyncDbTask task) {
        synchronized (taskQueue) {
            taskQueue.offer(task);
            taskQueue.notifyAll();
        }
    }
}
