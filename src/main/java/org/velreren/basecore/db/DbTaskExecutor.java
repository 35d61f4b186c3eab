package org.velreren.basecore.db;

/**
 * Runs database tasks one after another on a single background queue, started on first use.
 */
public class DbTaskExecutor {
    private static AsyncTaskQueue queue;

    public static synchronized void execute(AsyncDbTask task) {
        if (task == null) {
            return;
        }
        if (queue == null) {
            queue = new AsyncTaskQueue();
            queue.setDaemon(true);
            queue.start();
        }
        queue.enqueue(task);
    }
}
