package com.iqiyi.video.download.filedownload.executor;

/**
 * Names of the downloader's threads, so they stand out in thread dumps.
 */
public class ThreadNameHelper {
    private static final String PREFIX = "FileDownload-";

    public static String buildName(String name) {
        return PREFIX + name + "-";
    }
}
