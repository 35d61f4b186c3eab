/*
 * Forwards a throwable to the FileDownloadAgent listener's onError; when no listener is set, the
 * error is silently dropped.
 */
package com.iqiyi.video.download.filedownload.helper;

import com.iqiyi.video.download.filedownload.agent.FileDownloadAgent;

/**
 * 统一异常上报类
 */
public class ExceptionReporter {
    public static void report(Throwable tr) {
        if(FileDownloadAgent.getListener() != null) {
            FileDownloadAgent.getListener().onError(tr);
        }
    }
}
