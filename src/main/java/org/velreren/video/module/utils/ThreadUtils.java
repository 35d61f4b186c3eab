package org.velreren.video.module.utils;

/**
 * Runs module registration work on a named background thread.
 */
public class ThreadUtils {
    public static void execute(Runnable runnable, String name) {
        new Thread(runnable, name).start();
    }
}
