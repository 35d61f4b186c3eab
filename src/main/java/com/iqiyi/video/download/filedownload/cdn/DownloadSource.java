/*
 * Contract for a download backend: fetch a segment from a given position and report through a
 * callback, open a byte-range stream, query remote size, and toggle enabling.
 */
package com.iqiyi.video.download.filedownload.cdn;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.InputStream;

public interface DownloadSource<B extends FileDownloadObject> {
	int fetchSegment(B downloadObject, long downloadPos, DownloadCallback<B> callback);
	InputStream openStream(String urlStr, long rangeStart, long rangeEnd) throws Exception;
	long getRemoteSize(String serverUrl);
	void setEnabled(boolean enabled);
}
