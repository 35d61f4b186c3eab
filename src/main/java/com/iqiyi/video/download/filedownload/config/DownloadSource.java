package com.iqiyi.video.download.filedownload.config;

/**
 * Sizing of a download task table: initial capacity, the number of tasks that may run at once
 * (threshold) and the load factor.
 */
public class DownloadSource {
    private final int initialCapacity;
    private final int threshold;
    private final int loadFactor;

    public DownloadSource(int initialCapacity, int threshold, int loadFactor) {
        this.initialCapacity = initialCapacity;
        this.threshold = threshold;
        this.loadFactor = loadFactor;
    }

    public int getInitialCapacity() {
        return initialCapacity;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getLoadFactor() {
        return loadFactor;
    }
}
