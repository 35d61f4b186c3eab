/*
 * Supplies one shared single-thread executor whose thread is named "tinker_patch", so submitted
 * patch tasks run one at a time in submission order.
 */
package com.iqiyi.hotfix;

import android.annotation.SuppressLint;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class PatchExecutor {
    /**
     * Created once when the class loads and never shut down.
     */
    private static final Executor executor =
            Executors.newSingleThreadScheduledExecutor(new PatchThreadFactory());
    
    static Executor getExecutor() {
        return executor;
    }

    private static class PatchThreadFactory implements ThreadFactory {
        @Override
        @SuppressLint("NewThreadDirectly")
        public Thread newThread(Runnable r) {
            return new Thread(r, "tinker_patch");
        }
    }
}
