package com.iqiyi.video.download.filedownload.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool of the file downloader. INSTANCE serves the small side jobs (error logs, group
 * bookkeeping); ThreadPools holds the pools the download tasks run on.
 */
public class DownloadExecutor extends ThreadPoolExecutor {

    public static final DownloadExecutor INSTANCE = new DownloadExecutor(2, 2, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadPools.NamedThreadFactory("DownloadWorker"));

    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }
}
