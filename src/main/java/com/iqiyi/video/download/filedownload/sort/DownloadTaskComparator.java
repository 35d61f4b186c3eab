/*
 * Orders download extra info by priority, then by subPriority, both descending.
 */
package com.iqiyi.video.download.filedownload.sort;

import com.iqiyi.video.download.core.task.Environment2;

import org.velreren.video.module.download.exbean.DownloadExtraInfo;

public class DownloadTaskComparator implements Environment2<DownloadExtraInfo> {
    @Override
    public int compare(DownloadExtraInfo o1, DownloadExtraInfo o2) {
        // A null on either side counts as equal.
        if (o1 == null || o2 == null) {
            return 0;
        }

        if (o1.priority == o2.priority) {
            return o2.subPriority - o1.subPriority;
        } else {
            // Subtracting o1 from o2 puts larger values first: priority 5 against 3 gives -2, so
            // o1 sorts earlier.
            return o2.priority - o1.priority;
        }
    }
}
