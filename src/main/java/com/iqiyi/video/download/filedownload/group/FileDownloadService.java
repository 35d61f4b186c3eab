/*
 * Runs the file downloader inside the app's process. onCreate starts a DownloadDbCallback, builds
 * a DefaultDownloadAgent limited by SOURCE and makes the service the agent's task listener.
 * Callers reach the service through LocalBinder and handle, which registers the bean's listener
 * with SendCallback under the object id and then adds the task. Agent events come back through the
 * TaskListener methods and are forwarded to SendCallback with the task's bean, except pause
 * events, which are dropped.
 */
package com.iqiyi.video.download.filedownload.group;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.iqiyi.video.download.core.task.LotteryApi;
import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.config.DownloadSource;
import com.iqiyi.video.download.filedownload.controller.DefaultDownloadAgent;
import com.iqiyi.video.download.filedownload.helper.Logger;
import com.iqiyi.video.download.recom.db.task.DownloadDbCallback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * The file download service (bound in the app's process through FileDownloadServiceManager). It
 * queues the tasks it is sent on a DefaultDownloadAgent and passes their events to SendCallback.
 */
public class FileDownloadService extends Service implements LotteryApi.TaskListener<FileDownloadObject> {

    /** at most 3 downloads at once */
    private static final DownloadSource SOURCE = new DownloadSource(4, 3, 2);

    /**
     * Returns the service object itself, which only a caller in the same process can use.
     */
    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private DefaultDownloadAgent agent;

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadDbCallback storage = new DownloadDbCallback();
        storage.start();
        agent = new DefaultDownloadAgent(this, SOURCE, storage);
        // Without this listener, the agent's task events would never reach SendCallback.
        agent.setListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void handle(FileDownloadExBean bean) {
        if (bean == null) {
            return;
        }
        switch (bean.getAction()) {
            // Action 1001 adds a task; any other action, such as 2000 or 2001, is only logged.
            case 1001:
                FileDownloadObject object = bean.getFileDownloadObject();
                if (object == null) {
                    return;
                }
                // Registered before addTask, so the listener is already in place when the agent
                // reports the task's first event.
                SendCallback.register(object.getId(), bean.getTaskListener());
                agent.addTask(object);
                break;
            default:
                Logger.debug("FileDownloadService", "unhandled action:", bean.getAction());
                break;
        }
    }

    @Override
    public void onStart(LotteryApi<FileDownloadObject> task) {
        SendCallback.onStart(task.getBean());
    }

    @Override
    public void onDownloading(LotteryApi<FileDownloadObject> task) {
        SendCallback.onDownloading(task.getBean());
    }

    /**
     * DownloadTaskListener has no pause event, so nothing is forwarded.
     */
    @Override
    public void onPause(LotteryApi<FileDownloadObject> task) {
    }

    @Override
    public void onAbort(LotteryApi<FileDownloadObject> task) {
        SendCallback.onAbort(task.getBean());
    }

    @Override
    public void onComplete(LotteryApi<FileDownloadObject> task) {
        SendCallback.onComplete(task.getBean());
    }

    /**
     * errorCode and reportImmediately are not passed on; SendCallback receives only the bean.
     */
    @Override
    public void onError(LotteryApi<FileDownloadObject> task, String errorCode, boolean reportImmediately) {
        SendCallback.onError(task.getBean());
    }
}
