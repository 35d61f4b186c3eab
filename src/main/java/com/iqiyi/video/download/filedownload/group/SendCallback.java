package com.iqiyi.video.download.filedownload.group;

import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Task listeners by task id. The download service passes each task event to the listeners of its
 * id.
 */
public class SendCallback {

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

    static void onStart(FileDownloadObject object) {
        for (DownloadTaskListener l : of(object)) l.onStart(object);
    }

    static void onDownloading(FileDownloadObject object) {
        for (DownloadTaskListener l : of(object)) l.onDownloading(object);
    }

    static void onComplete(FileDownloadObject object) {
        for (DownloadTaskListener l : of(object)) l.onComplete(object);
    }

    static void onError(FileDownloadObject object) {
        for (DownloadTaskListener l : of(object)) l.onError(object);
    }

    static void onAbort(FileDownloadObject object) {
        for (DownloadTaskListener l : of(object)) l.onAbort(object);
    }

    private static List<DownloadTaskListener> of(FileDownloadObject object) {
        List<DownloadTaskListener> list = object == null ? null : listeners.get(object.getId());
        return list == null ? new CopyOnWriteArrayList<DownloadTaskListener>() : list;
    }
}
