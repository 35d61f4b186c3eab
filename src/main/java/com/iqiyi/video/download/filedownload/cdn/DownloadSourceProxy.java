/*
 * Forwards every DownloadSource call unchanged to one backend chosen at construction, and the
 * delegate never changes afterwards.
 */
package com.iqiyi.video.download.filedownload.cdn;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.InputStream;

public class DownloadSourceProxy<B extends FileDownloadObject> implements DownloadSource<B> {
	
	private DownloadSource<B> delegate;

	
	/**
	 * Same choice as the two-argument constructor with type 0: always a CdnDownloadTask.
	 */
	public DownloadSourceProxy(Context context) {
		delegate = new CdnDownloadTask<B>(context);
	}
	
	public DownloadSourceProxy(Context context, int downloadFileType) {
		// Type 1 selects CdnDownloadFileTask, while 0 and any other value fall back to
		// CdnDownloadTask, so an unknown type never leaves the delegate null.
		switch (downloadFileType) {
		case 0:
			delegate = new CdnDownloadTask<B>(context);
			break;
			
		case 1:
			delegate = new CdnDownloadFileTask<B>(context);
			break;

		default:
			delegate = new CdnDownloadTask<B>(context);
			break;
		}
	}
	
	@Override
	public int fetchSegment(B downloadObject, long downloadPos,
			DownloadCallback<B> callback) {
		return delegate.fetchSegment(downloadObject, downloadPos, callback);
	}
	
	@Override
	public InputStream openStream(String urlStr, long rangeStart, long rangeEnd) throws Exception {
		return delegate.openStream(urlStr, rangeStart, rangeEnd);
	}
	
	@Override
	public long getRemoteSize(String serverUrl) {
		return delegate.getRemoteSize(serverUrl);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Enabling is only passed through, because the proxy keeps no state of its own.
		delegate.setEnabled(enabled);
	}
	
}
