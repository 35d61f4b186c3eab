/*
 * Prepares the local target for a patch zip and hands the actual transfer to a subclass.
 * downloadPatch picks the file name, clears any old file at that path in the app's private files
 * directory, then builds a DownloadRequest from the request result's URL and MD5 and passes it,
 * with the callback and extra arguments, to startDownload.
 */
package com.iqiyi.hotfix.patchdownloader;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hotfix.patchrequester.PatchRequestResult;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public abstract class BasePatchDownloader {
    private final Context context;

    public BasePatchDownloader(Context context) {
        this.context = context;
    }

    public void downloadPatch(String version, PatchRequestResult patchRequestResult, DownloadCallback callback, Object... extraParams) {
        String fileName;
        // An explicit version wins: version "12" gives "patch12.zip"; a null or empty one falls
        // back to the version in the request result.
        if (!TextUtils.isEmpty(version)) {
            fileName = String.format("patch%s.zip", version);
        } else {
            fileName = String.format("patch%s.zip", patchRequestResult.getVersion());
        }
        String dir = context.getFilesDir().getAbsolutePath();
        File file = new File(dir, fileName);
        // Remove any stale patch file left from an earlier download
        if (file.exists()) {
            TinkerLog.i("HotFix:Downloader", "Patch file %s is exist!", file.getAbsolutePath());
            if (!file.delete()) {
                TinkerLog.i("HotFix:Downloader", "Failed to delete patch file %s!", file.getAbsolutePath());
            }
        }
        startDownload(DownloadRequest.builder()
                .setUrl(patchRequestResult.getUrl())
                .setDir(dir)
                .setFileName(fileName)
                .setMd5(patchRequestResult.getMd5())
                .build(), callback, extraParams);
    }

    protected abstract void startDownload(DownloadRequest request, DownloadCallback callback, Object... extraParams);

    public Context getContext() {
        return context;
    }
}
