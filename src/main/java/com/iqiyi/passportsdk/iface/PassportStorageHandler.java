package com.iqiyi.passportsdk.iface;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;

import com.iqiyi.passportsdk.callback.Marker;
import com.iqiyi.passportsdk.model.LoginCallback;

import java.io.File;

/**
 * Threads, files and keyboard hooks of the host (PassportClient.getSdkAccountStore()). The app
 * supplies it: com.iqiyi.cola.passport.base.PassportHostImpl.
 */
public interface PassportStorageHandler {
    /** Runs the task on a background thread. */
    void execute(Runnable task);

    /** Runs the task on the main thread. */
    void post(Runnable task);

    int getKeyboardHeight(Activity activity);

    ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(Activity activity, LoginCallback callback);

    void removeKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener);

    File getDirectory(Context context, String name);

    String getPublicDir(Context context, String type);

    void fetchConfig(String authCookie, String platform, String url);

    void downloadFile(String url, String fileName, String localPath, Marker marker);
}
