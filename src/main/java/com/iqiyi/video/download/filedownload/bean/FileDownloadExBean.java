/*
 * Holds one request that FileDownloadServiceManager.enqueue hands to FileDownloadService.handle.
 * The action, fixed at construction, decides which of the settable fields the receiver reads. For
 * action 1001 the service reads the download object and the task listener. The int and string
 * values are not read by that service.
 */
package com.iqiyi.video.download.filedownload.bean;

import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * A message to the download service: an action (1001 add a task, 2000 a task event, 2001 a url)
 * with its object, listener and values.
 */
public class FileDownloadExBean {
    /**
     * Final, so a bean cannot change its kind after it is built.
     */
    private final int action;
    private FileDownloadObject fileDownloadObject;
    private DownloadTaskListener taskListener;
    private int intValue;
    private String stringValue;

    public FileDownloadExBean(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public FileDownloadObject getFileDownloadObject() {
        return fileDownloadObject;
    }

    public void setFileDownloadObject(FileDownloadObject fileDownloadObject) {
        this.fileDownloadObject = fileDownloadObject;
    }

    /**
     * Writes the same field as setFileDownloadObject, so either setter may be used.
     */
    public void setDownloadObject(FileDownloadObject fileDownloadObject) {
        this.fileDownloadObject = fileDownloadObject;
    }

    public DownloadTaskListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(DownloadTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
