package org.velreren.video.router.utils;

/**
 * Runs the router's background work on the app's pool when one is set, else on a new thread.
 */
public class ThreadUtils {
    public interface IThreadPool {
        void execute(Runnable runnable, String name);
    }

    private static volatile IThreadPool threadPool;

    public static void setThreadPool(IThreadPool pool) {
        threadPool = pool;
    }

    public static void execute(Runnable runnable, String name) {
        IThreadPool pool = threadPool;
        if (pool != null) {
            pool.execute(runnable, name);
        } else {
            new Thread(runnable, name).start();
        }
    }
}
