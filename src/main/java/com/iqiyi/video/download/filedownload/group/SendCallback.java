package com.iqiyi.video.download.filedownload.group;

import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener;
import com.iqiyi.video.download.filedownload.executor.DownloadExecutor;
import com.iqiyi.video.download.filedownload.executor.ThreadPools;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Task listeners by task id. The download service passes each task event to the listeners of its
 * id, one event at a time on one callback thread, in the order the download workers report them.
 */
public class SendCallback {

    private static final DownloadExecutor callbacks = ThreadPools.newExecutor(1, 1, "DownloadCallback");

    private static final Map<String, List<DownloadTaskListener>> listeners = new ConcurrentHashMap<>();

    public static void register(String id, DownloadTaskListener listener) {
        if (id == null || listener == null) {
            return;
        }
        List<DownloadTaskListener> list = listeners.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void unregister(String id) {
        if (id != null) {
            listeners.remove(id);
        }
    }

    static void onStart(final FileDownloadObject object) {
        callbacks.execute(() -> {
            for (DownloadTaskListener l : of(object)) l.onStart(object);
        });
    }

    static void onDownloading(final FileDownloadObject object) {
        callbacks.execute(() -> {
            for (DownloadTaskListener l : of(object)) l.onDownloading(object);
        });
    }

    static void onComplete(final FileDownloadObject object) {
        callbacks.execute(() -> {
            for (DownloadTaskListener l : of(object)) l.onComplete(object);
        });
    }

    static void onError(final FileDownloadObject object) {
        callbacks.execute(() -> {
            for (DownloadTaskListener l : of(object)) l.onError(object);
        });
    }

    static void onAbort(final FileDownloadObject object) {
        callbacks.execute(() -> {
            for (DownloadTaskListener l : of(object)) l.onAbort(object);
        });
    }

    private static List<DownloadTaskListener> of(FileDownloadObject object) {
        List<DownloadTaskListener> list = object == null ? null : listeners.get(object.getId());
        return list == null ? new CopyOnWriteArrayList<DownloadTaskListener>() : list;
    }
}
