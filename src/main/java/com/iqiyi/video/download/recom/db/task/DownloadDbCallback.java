/*
 * Holds one AsyncTaskQueue thread: the constructor builds it and start() starts it, and any
 * exception is reported rather than thrown; if building failed, start() does nothing.
 */
package com.iqiyi.video.download.recom.db.task;

import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;

/**
 * 利用task队列，实现异步database操作
 */
public class DownloadDbCallback {
	private AsyncTaskQueue queue;

	public DownloadDbCallback() {
		try {
			queue = new AsyncTaskQueue();
		} catch (Exception e) {
			ExceptionReporter.report(e);
			queue = null;
		}
	}

	public void start() {
		try {
			if (queue != null) {
				queue.start();
			}
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}

}
