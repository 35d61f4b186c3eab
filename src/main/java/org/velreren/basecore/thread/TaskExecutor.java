package org.velreren.basecore.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a shared pool; the label names the worker thread while the task runs.
 */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(final Runnable runnable, final String label) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Thread t = Thread.currentThread();
                String old = t.getName();
                t.setName(label == null ? old : label);
                try {
                    runnable.run();
                } finally {
                    t.setName(old);
                }
            }
        });
    }
}
