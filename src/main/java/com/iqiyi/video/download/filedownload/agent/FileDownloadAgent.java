/*
 * Adds file download tasks to a download service, binding that service on demand first. addTask
 * hands an AddTaskCallback to bindServiceAndRun, which calls onBound at once if
 * FileDownloadServiceManager is already bound, or else binds and relays the connect or fail
 * result. onBound corrects the download path, then dispatchAddTask checks the task and enqueues it
 * wrapped in a FileDownloadExBean. Failures found along the way reach the task's
 * DownloadTaskListener through onAddFailed. Two static fields, a listener and an id source, are
 * shared process-wide through static getters.
 */
package com.iqiyi.video.download.filedownload.agent;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener;
import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.group.FileDownloadServiceManager;
import com.iqiyi.video.download.filedownload.group.ServiceConnectCallback;
import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;
import com.iqiyi.video.download.filedownload.helper.FileDownloadHelper;
import com.iqiyi.video.download.filedownload.helper.Logger;

import org.velreren.video.module.download.exbean.FileDownloadObject;

public class FileDownloadAgent {

    /**
     * Shared by all callers; read through the synchronized getListener.
     */
    private static FileDownloadListener listener;

    private static FileIdSource idSource;

    /**
     * onBound runs on the caller's thread when the service is already bound, otherwise from the
     * service connect callback.
     */
    public interface AddTaskCallback {
        void onBound();

        void onBindFail();
    }

    /**
     * Binds the download service if needed, then adds the task.
     *
     * @param context            context used to bind the service
     * @param fileDownloadObject task to add
     * @param listener           notified when adding fails
     */
    public static void addTask(final Context context, final FileDownloadObject fileDownloadObject, final DownloadTaskListener listener) {
        bindServiceAndRun(context, new AddTaskCallback() {
            @Override
            public void onBound() {
                // The path is corrected before dispatch so that the enqueued object already
                // carries it.
                FileDownloadHelper.fixDownloadPath(context, fileDownloadObject);
                dispatchAddTask(fileDownloadObject, listener);
            }

            @Override
            public void onBindFail() {
                // A bind failure is logged and the task's DownloadTaskListener gets
                // onAddFailed.
                Logger.error("FileDownloadAgent", "one tasks add fail");
                if (listener != null) {
                    listener.onAddFailed(fileDownloadObject);
                }
            }
        });
    }

    /**
     * Runs the callback once the download service is bound, binding it first if necessary.
     *
     * @param context  context used to bind the service
     * @param callback notified of the bind result
     */
    private static void bindServiceAndRun(Context context, final AddTaskCallback callback) {
        // A null context returns silently: neither callback runs, so the listener never hears of
        // the failure.
        if (context == null) {
            return;
        }
        // A VerifyError is only reported; no callback runs in that case either.
        try {
            if (!FileDownloadServiceManager.getInstance().isBound()) {
                Logger.debug("FileDownloadAgent", "file download service is not bind");
                FileDownloadServiceManager.getInstance().bindService(context, new ServiceConnectCallback() {
                    @Override
                    public void onConnected() {
                        Logger.debug("FileDownloadAgent", "file download service bindSuccess");
                        if (callback != null) {
                            callback.onBound();
                        }

                    }

                    @Override
                    public void onConnectFail(String reason) {
                        Logger.debug("FileDownloadAgent", "file download service bindFail");
                        if (callback != null) {
                            callback.onBindFail();
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onBound();
                }
            }
        } catch (VerifyError e) {
            ExceptionReporter.report(e);
        }
    }

    private static void dispatchAddTask(FileDownloadObject fileDownloadObject, DownloadTaskListener listener) {
        // A null object still reaches onAddFailed, with null as the argument.
        if (fileDownloadObject != null) {
            // A null or empty id fails the add; the error text is set only when there is a
            // listener to read it.
            if (!TextUtils.isEmpty(fileDownloadObject.getId())) {
                // Start time for the elapsed value logged after enqueueing.
                long start = System.currentTimeMillis();
                FileDownloadExBean bean = new FileDownloadExBean(1001);
                bean.setFileDownloadObject(fileDownloadObject);
                // The listener travels with the bean, so the service side can report on this task.
                bean.setTaskListener(listener);

                FileDownloadServiceManager.getInstance().enqueue(bean);

                // Logs the bracketed file name, the time since start and the calling thread's tag.
                Logger.debug("FileDownloadAgent", FileDownloadHelper.wrapWithBrackets(fileDownloadObject.getFileName()), FileDownloadHelper.formatElapsed(start), FileDownloadHelper.getThreadTag());
            } else {
                Logger.error("FileDownloadAgent", "add file download task failed,file id is null");
                if (listener != null) {
                    fileDownloadObject.setErrorInfo("file id is null");
                    listener.onAddFailed(fileDownloadObject);
                }
            }
        } else {
            Logger.error("FileDownloadAgent", "add file download task failed,file download object is null");
            if (listener != null) {
                listener.onAddFailed(fileDownloadObject);
            }
        }
    }

    /**
     * Synchronized on the class, unlike getIdSource.
     */
    public synchronized static FileDownloadListener getListener() {
        return listener;
    }

    public static FileIdSource getIdSource() {
        return idSource;
    }

}
