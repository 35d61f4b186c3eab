/*
 * Downloads a patch file through PRDownloader into the requested directory and file name, then
 * checks its MD5 before giving the absolute path to the callback. A checksum mismatch or a
 * download error reaches the callback as an IOException instead.
 */
package com.iqiyi.cola.tinker.patch;

import android.content.Context;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.iqiyi.cola.tinker.util.PatchFileVerifier;
import com.iqiyi.hotfix.patchdownloader.BasePatchDownloader;
import com.iqiyi.hotfix.patchdownloader.DownloadCallback;
import com.iqiyi.hotfix.patchdownloader.DownloadRequest;

import java.io.File;
import java.io.IOException;

public class PatchDownloader extends BasePatchDownloader {
    public PatchDownloader(Context context) {
        super(context);
    }

    @Override
    protected void startDownload(final DownloadRequest request, final DownloadCallback callback, Object... params) {
        PRDownloader.download(request.getUrl(), request.getDir(), request.getFileName())
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The listener reports no path, so the file location is rebuilt from the
                        // same directory and name that were given to the download.
                        File target = new File(request.getDir(), request.getFileName());
                        if (PatchFileVerifier.verify(target.getAbsolutePath(), request.getMd5())) {
                            callback.onSuccess(target.getAbsolutePath());
                        } else {
                            // The unverified file is deleted before the failure is reported, so it
                            // is not left at the target path.
                            target.delete();
                            callback.onFailure(new IOException("MD5 verification failed for " + request.getUrl()));
                        }
                    }

                    @Override
                    public void onError(Error e) {
                        // The message carries PRDownloader's connection and server error flags, so
                        // whoever receives the failure can tell the two kinds apart.
                        callback.onFailure(new IOException("Failed to download " + request.getUrl()
                                + " connection error: " + e.isConnectionError()
                                + " server error:" + e.isServerError()));
                    }
                });
    }
}
