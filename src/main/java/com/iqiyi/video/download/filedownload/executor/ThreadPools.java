/*
 * Holds three shared download pools, universal, exclusive and serial, each built by newExecutor
 * with 4 core threads, Integer.MAX_VALUE as the maximum, 10 seconds, an unbounded
 * LinkedBlockingQueue and a NamedThreadFactory. The factory gives each thread a pool-specific name
 * with a running number, non-daemon status and normal priority.
 */
package com.iqiyi.video.download.filedownload.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static final DownloadExecutor universalExecutor = newExecutor(4,
            Integer.MAX_VALUE, "UniversalDownloader");
    public static final DownloadExecutor exclusiveExecutor = newExecutor(4,
            Integer.MAX_VALUE, "ExclusiveDownloader");
    public static final DownloadExecutor serialExecutor = newExecutor(4,
            Integer.MAX_VALUE, "SerialDownloader");

    /**
     * Synchronized on the ThreadPools class, so concurrent callers build pools one at a time.
     */
    public synchronized static DownloadExecutor newExecutor(int corePoolSize, int maxPoolSize, String threadName) {
        return new DownloadExecutor(
                corePoolSize,
                maxPoolSize,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue(),
                new NamedThreadFactory(threadName)
        );
    }


    static class NamedThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so the first thread of a pool is named with the prefix followed by 1.
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix;
        private final ThreadGroup threadGroup;

        NamedThreadFactory(String namePrefix) {
            // Threads join the group of whichever thread created the factory, which for the static
            // pools is the thread that initialized this class.
            this.threadGroup = Thread.currentThread().getThreadGroup();
            this.namePrefix = ThreadNameHelper.buildName(namePrefix);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(this.threadGroup, runnable,
                    namePrefix + threadCounter.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            // 5 is the value of Thread.NORM_PRIORITY.
            int fixedThreadPriorityNorm = 5;
            if (thread.getPriority() != fixedThreadPriorityNorm) {
                thread.setPriority(fixedThreadPriorityNorm);
            }
            return thread;
        }
    }
}
