package com.iqiyi.video.download.filedownload.bean;

import com.iqiyi.video.download.filedownload.helper.FileDownloadHelper;

import java.util.List;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * State of a download group: sizes summed over its tasks, how many are done, and the task the
 * last event came from.
 */
public class GroupDownloadInfo {
    private String groupName;
    private long completeSize;
    private long totalSize;
    private int taskCount;
    private int completeCount;
    private List<FileDownloadObject> tasks;
    private FileDownloadObject currentObject;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public List<FileDownloadObject> getTasks() {
        return tasks;
    }

    public void setTasks(List<FileDownloadObject> tasks) {
        this.tasks = tasks;
    }

    public FileDownloadObject getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(FileDownloadObject currentObject) {
        this.currentObject = currentObject;
    }

    /** Percent of the total size done. */
    public int getProgress() {
        return FileDownloadHelper.getPercent(completeSize, totalSize);
    }

    /** The error code of the task the last event came from. */
    public String getErrorCode() {
        return currentObject == null ? null : currentObject.getErrorCode();
    }
}
