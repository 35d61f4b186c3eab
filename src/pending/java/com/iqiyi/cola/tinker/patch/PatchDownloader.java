package com.iqiyi.cola.tinker.patch;

import android.content.Context;

import com.d.a_2;
import com.d.c_2;
import com.d.g_2;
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
        g_2.a(request.getUrl(), request.getDir(), request.getFileName())
                .a()
                .a(new c_2() {
                    @Override
                    public void a() {
                        File target = new File(request.getDir(), request.getFileName());
                        if (PatchFileVerifier.verify(target.getAbsolutePath(), request.getMd5())) {
                            callback.onSuccess(target.getAbsolutePath());
                        } else {
                            target.delete();
                        }
                    }

                    @Override
                    public void a(a_2 e) {
                        callback.onFailure(new IOException("Failed to download " + request.getUrl()
                                + " connection error: " + e.b()
                                + " server error:" + e.a()));
                    }
                });
    }
}
