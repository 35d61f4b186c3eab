/*
 * Binds FileDownloadService and keeps the bound service in a volatile field that the connection
 * callbacks set and clear. enqueue reads that field and passes each bean straight to the service's
 * handle on the caller's thread. Until the binding connects, or after a disconnect, beans are
 * logged and dropped rather than queued.
 */
package com.iqiyi.video.download.filedownload.group;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.helper.Logger;

/**
 * Binds FileDownloadService and hands it the beans FileDownloadAgent sends.
 */
public class FileDownloadServiceManager {

    private static final FileDownloadServiceManager instance = new FileDownloadServiceManager();

    /**
     * Set on connect and nulled on disconnect; volatile so that other threads calling enqueue see
     * the change.
     */
    private volatile FileDownloadService service;

    public static FileDownloadServiceManager getInstance() {
        return instance;
    }

    public boolean isBound() {
        return service != null;
    }

    public void bindService(Context context, final ServiceConnectCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A binder from another process is not a LocalBinder, so that case reports failure
                // instead of casting.
                if (binder instanceof FileDownloadService.LocalBinder) {
                    service = ((FileDownloadService.LocalBinder) binder).getService();
                    if (callback != null) {
                        callback.onConnected();
                    }
                } else if (callback != null) {
                    callback.onConnectFail("unexpected binder:" + binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // The application context keeps the binding from being tied to a short-lived activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean bound = appContext.bindService(new Intent(appContext, FileDownloadService.class), connection, Context.BIND_AUTO_CREATE);
        // When bindService returns false, no connection callback follows, so the failure is
        // reported here.
        if (!bound && callback != null) {
            callback.onConnectFail("bindService returned false");
        }
    }

    public void enqueue(FileDownloadExBean bean) {
        // Read once, so a disconnect between the null check and handle cannot null the reference
        // in use.
        FileDownloadService current = service;
        if (current == null) {
            Logger.error("FileDownloadServiceManager", "service not bound, bean dropped");
            return;
        }
        current.handle(bean);
    }
}
