package org.velreren.video.module.download.exbean;

/**
 * State of a download record; DownloadObject.setTaskStatus maps the task codes -1..5 onto it.
 */
public enum DownloadStatus {
    WAITING,
    DEFAULT,
    DOWNLOADING,
    FINISHED,
    FAILED,
    STARTING,
    PAUSING
}
