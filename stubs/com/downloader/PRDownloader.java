// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served): only the members the app calls.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {
    private static Context appContext;

    private PRDownloader() {
    }

    /**
     * Only keeps the context; PRDownloader also builds its config and request queue here.
     */
    public static void initialize(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static Context getContext() {
        return appContext;
    }
}
