package org.velreren.video.module.download.exbean;

import java.io.Serializable;

/**
 * Scheduling data of a download task: the higher priority runs first, and within one priority the
 * higher subPriority.
 */
public class DownloadExtraInfo implements Serializable {
    public int priority;
    public int subPriority;
}
