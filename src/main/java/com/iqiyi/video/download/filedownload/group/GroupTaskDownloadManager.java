/*
 * Tracks a group of file downloads and turns per-task events into group-level progress, completion
 * and error callbacks. start builds one GroupTaskListener for the list and registers, under each
 * task's id, a DownloadTaskListener that forwards every event to it. The listener keeps per-id
 * status and byte maps, sums them into a shared GroupDownloadInfo, and reports through
 * GroupDownloadCallback. When the first task asks for a total size, the constructor submits a
 * background job that queries each URL's remote size. Until that job finishes, progress callbacks
 * are held back, and group completion or error calls block on a lock.
 */
package com.iqiyi.video.download.filedownload.group;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener;
import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener2;
import com.iqiyi.video.download.filedownload.callback.GroupDownloadCallback;
import com.iqiyi.video.download.filedownload.bean.GroupDownloadInfo;
import com.iqiyi.video.download.filedownload.cdn.DownloadSourceProxy;
import com.iqiyi.video.download.filedownload.executor.DownloadExecutor;
import com.iqiyi.video.download.filedownload.helper.Logger;
import org.velreren.android.base.debug.Debugger;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 文件描述: 默认的多任务下载管理器
 * 功能说明: 这里主要完成总进度的回调
 */

public class GroupTaskDownloadManager {

    /**
     * 开始任务组件下载 <b>需要灌入计算总进度规则, 以自定义的回调统一处理</b>
     */
    public static void start(List<FileDownloadObject> tasks, final GroupDownloadCallback callback) {
        // Only the first task's flag is read, and it decides for the whole group whether remote
        // sizes are fetched; a null or empty list leaves it false.
        boolean requireTotalSize = false;
        if (tasks != null && tasks.size() > 0) {
            requireTotalSize = tasks.get(0).isTotalSizeRequired();
        }
        // The listener is built before registration, so its maps already hold every task id at
        // status 0 and progress 0 when the first forwarded event arrives.
        GroupTaskListener groupTaskListener = new GroupTaskListener(tasks, callback, requireTotalSize);
        bindCallbacks(tasks, groupTaskListener);
    }

    /**
     * 绑定任务回调
     *
     * @param tasks    任务列表
     * @param callback 单任务进度回调
     */
    private static void bindCallbacks(List<FileDownloadObject> tasks, final DownloadTaskListener2 callback) {
        // Each task gets its own forwarding listener keyed by its id, and all of them share the
        // one group listener, so events from several tasks feed the same maps.
        if (tasks != null && !tasks.isEmpty()) {
            for (final FileDownloadObject fileDownloadObject : tasks) {
                SendCallback.register(fileDownloadObject.getId(), new DownloadTaskListener() {
                    @Override
                    public void onStart(FileDownloadObject downloadObject) {
                        if (callback != null) {
                            callback.onStart(downloadObject);
                        }

                    }

                    @Override
                    public void onDownloading(FileDownloadObject downloadObject) {
                        if (callback != null) {
                            callback.onDownloading(downloadObject);
                        }

                    }

                    @Override
                    public void onComplete(FileDownloadObject downloadObject) {
                        if (callback != null) {
                            callback.onComplete(downloadObject);
                        }

                    }

                    @Override
                    public void onError(FileDownloadObject downloadObject) {
                        if (callback != null) {
                            callback.onError(downloadObject);
                        }
                    }

                    @Override
                    public void onAbort(FileDownloadObject downloadObject) {
                        if (callback != null) {
                            callback.onAbort(downloadObject);
                        }
                    }
                });
            }
        }
    }


    /**
     * 任务组件监听
     */
    private static class GroupTaskListener implements DownloadTaskListener2 {

        /**
         * totalsize失败
         */
        private final int TOTALSIZE_ERROR = 0;
        /**
         * totalsize成功
         */
        private final int TOTALSIZE_OK = 1;
        /**
         * totalsize未获取
         */
        private final int TOTALSIZE_UNKNOWN = -1;

        /**
         * 任务组件状态
         */
        private GroupDownloadInfo groupInfo = new GroupDownloadInfo();
        /**
         * Starts as the sum of the non-negative fileSize values known up front; the fetch job
         * replaces it with the sum of positive remote sizes from a DownloadExecutor thread.
         */
        private volatile long totalSize;
        /**
         * Stays TOTALSIZE_UNKNOWN until the fetch job ends; both TOTALSIZE_OK and TOTALSIZE_ERROR
         * count as finished and release waiting threads.
         */
        private volatile int totalSizeStatus = TOTALSIZE_UNKNOWN;
        private GroupDownloadCallback callback;
        private List<FileDownloadObject> tasks;
        /**
         * Per-task state by id: 0 pending, 1 complete, -1 failed; an id not present at
         * construction is added by put on its first completion or error.
         */
        private HashMap<String, Integer> taskStatuses = new HashMap<>();
        /**
         * Last non-negative completed byte count per id; the group's completeSize is the sum of
         * these values.
         */
        private HashMap<String, Long> taskProgress = new HashMap<>();
        private boolean requireTotalSize;
        /**
         * Monitor used to hand the fetch result to threads blocked in onComplete or onError.
         */
        private volatile Object totalSizeLock = new Object();

        public GroupTaskListener(List<FileDownloadObject> tasks, GroupDownloadCallback callback, boolean requireTotalSize) {
            this.tasks = tasks;
            this.callback = callback;
            this.requireTotalSize = requireTotalSize;
            // With a null or empty list nothing is initialized and no fetch is started, so
            // groupInfo keeps its defaults.
            if (null != tasks && tasks.size() > 0) {
                for (FileDownloadObject task : tasks) {
                    // Negative sizes are skipped: sizes 100, -1 and 50 give an initial totalSize
                    // of 150.
                    if (task.fileSize >= 0) {
                        totalSize += task.fileSize;
                    }
                    taskStatuses.put(task.getId(), 0);
                    taskProgress.put(task.getId(), 0L);
                }
                groupInfo.setCompleteSize(0L);
                groupInfo.setTotalSize(totalSize);
                groupInfo.setGroupName(tasks.get(0).getGroupName());
                groupInfo.setTaskCount(tasks.size());
                groupInfo.setTasks(this.tasks);
                // The fetch only updates the totalSize field; groupInfo picks that value up at the
                // next callback that finds the status finished.
                if (requireTotalSize) {
                    //启动任务获取totalsize
                    fetchTotalSize();
                }
            }
        }


        @Override
        public void onStart(FileDownloadObject fileDownloadObject) {
            // Every task start is reported as a group start, with that task as current object, so
            // the group callback can see onStart once per task.
            groupInfo.setCurrentObject(fileDownloadObject);
            if (callback != null) {
                callback.onStart(groupInfo);
            }
            Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " " + "onStart");
        }

        @Override
        public void onDownloading(FileDownloadObject fileDownloadObject) {
            updateProgress(fileDownloadObject);
        }

        @Override
        public void onComplete(FileDownloadObject fileDownloadObject) {
            Logger.debug("GroupTaskDownloadManager", fileDownloadObject.getFileName() + " " + "onComplete");
            // Keying by id means a repeated completion of the same task does not raise the count,
            // though the group check below still runs again.
            taskStatuses.put(fileDownloadObject.getId(), 1);
            int completeTaskNum = 0;
            Iterator iterator = taskStatuses.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int value = (Integer) entry.getValue();
                if (value == 1) {
                    ++completeTaskNum;
                }
            }
            groupInfo.setCompleteCount(completeTaskNum);
            // Progress is recomputed before the aggregate check, so the completeSize reported with
            // the group completion includes this task's final bytes.
            updateProgress(fileDownloadObject);
            //当前状态
            int status = aggregateStatus();
            // The group completes only when no entry is 0 or -1; after any failure aggregateStatus
            // returns -1, so completion is never reported.
            if (status == 1) {
                if (requireTotalSize) {
                    if (totalSizeStatus != TOTALSIZE_UNKNOWN) {
                        groupInfo.setTotalSize(totalSize);
                        if (callback != null) {
                            callback.onComplete(groupInfo);
                            Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " " + "onComplete");
                        }
                    } else {
                        // Blocks the task's calling thread until fetchTotalSize sets a final
                        // status. The loop re-checks under the lock, so if the status was set
                        // between the outer check and entering this block, wait is skipped.
                        synchronized (totalSizeLock) {
                            try {
                                Debugger.log("GroupTaskDownloadManager", (Object) (groupInfo.getGroupName() + " " + "wait for totalsize onComplete"));
                                while (totalSizeStatus == TOTALSIZE_UNKNOWN) {
                                    totalSizeLock.wait();//等待totalSize拉取
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                                return;
                            }
                            // Read after the wait, so the reported total is the fetched sum, or
                            // the partial sum when some remote size failed.
                            groupInfo.setTotalSize(totalSize);
                            if (callback != null) {
                                callback.onComplete(groupInfo);
                                Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " " + "onComplete");
                            }
                        }
                    }
                } else {
                    // Without a size requirement the total stays the constructor's sum of known
                    // file sizes.
                    if (callback != null) {
                        callback.onComplete(groupInfo);
                        Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " " + "onComplete");
                    }
                }
            }
        }

        @Override
        public void onError(FileDownloadObject fileDownloadObject) {
            Logger.debug("GroupTaskDownloadManager", fileDownloadObject.getFileName() + " onError:" + fileDownloadObject.getErrorCode());
            // A failed task turns the aggregate to -1 at once, even while others are pending, so
            // the group error fires on the first failure and again on each later one.
            taskStatuses.put(fileDownloadObject.getId(), -1);
            groupInfo.setCurrentObject(fileDownloadObject);
            int status = aggregateStatus();
            if (status == -1) {
                if (requireTotalSize) {
                    if (totalSizeStatus != TOTALSIZE_UNKNOWN) {
                        groupInfo.setTotalSize(totalSize);
                        if (callback != null) {
                            callback.onError(groupInfo);
                            Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " onError:" + groupInfo.getErrorCode());
                        }
                    } else {
                        // Same wait as in onComplete: the error report is held until the size
                        // fetch ends.
                        synchronized (totalSizeLock) {
                            try {
                                Debugger.log("GroupTaskDownloadManager", (Object) (groupInfo.getGroupName() + "wait for totalsize onError"));
                                while (totalSizeStatus == TOTALSIZE_UNKNOWN) {
                                    totalSizeLock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                                return;
                            }
                            groupInfo.setTotalSize(totalSize);
                            if (callback != null) {
                                callback.onError(groupInfo);
                                Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " onError:" + groupInfo.getErrorCode());
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(groupInfo);
                        Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " onError:" + groupInfo.getErrorCode());
                    }
                }
            }
        }

        @Override
        public void onAbort(FileDownloadObject fileDownloadObject) {
            groupInfo.setCurrentObject(fileDownloadObject);
            // An abort is reported to the group as onStart, with the aborted task as current
            // object.
            callback.onStart(groupInfo);
            Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " " + "onAbort");
        }


        private void updateProgress(FileDownloadObject task) {
            long downSize = 0;
            // A negative completed size keeps the task's previous value rather than adding a
            // negative amount.
            if (task.getCompleteSize() >= 0) {
                taskProgress.put(task.getId(), task.getCompleteSize());
            }
            Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName() + " " + task.getFileName() + " " + task.getDownloadPercent() + "%");
            if (callback != null) {
                // The sum covers every task, whatever its status: A at 30 and B at 70 give
                // completeSize 100.
                Iterator<Map.Entry<String, Long>> iterator = taskProgress.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> entry = iterator.next();
                    downSize += entry.getValue();
                }
                Logger.debug("GroupTaskDownloadManager", groupInfo.getGroupName()
                        + " groupProgress:" + groupInfo.getProgress()
                        + "%" + " completeSize = " + downSize);
                groupInfo.setCurrentObject(task);
                groupInfo.setCompleteSize(downSize);
                // While the size fetch runs, the sum is stored in groupInfo but onDownloading is
                // not sent; the next event after the fetch ends reports the accumulated bytes.
                if (requireTotalSize) {
                    if (totalSizeStatus != TOTALSIZE_UNKNOWN) {
                        groupInfo.setTotalSize(totalSize);
                        callback.onDownloading(groupInfo);
                    } else {
                        Debugger.log("GroupTaskDownloadManager", (Object) (groupInfo.getGroupName() + " " + "wait for totalsize onDownloading"));
                    }
                } else {
                    callback.onDownloading(groupInfo);
                }
            }
        }

        /**
         * 聚合任务状态
         */
        private int aggregateStatus() {
            // Returns -1, 1 or 0, and an empty map yields 1. Because any -1 wins, HashMap
            // iteration order cannot change the result.
            boolean isComplete = true;
            boolean isError = false;
            // The scan stops at the first -1, which yields error. Otherwise any 0 yields pending.
            Iterator iterator = taskStatuses.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int value = (Integer) entry.getValue();
                if (value == 1) {
                } else if (value == 0) {
                    isComplete = false;
                } else if (value == -1) {
                    isError = true;
                    isComplete = true;
                    break;
                }
            }
            return isError ? -1 : isComplete ? 1 : 0;
        }

        /**
         * 获取所有任务的总大小
         */
        private void fetchTotalSize() {
            // The remote size queries run as one DownloadExecutor job per group, off the caller's
            // thread.
            DownloadExecutor.INSTANCE.submit(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the first task's flag and group name; the queries only run when the
                    // flag is set.
                    boolean requireTotalSize = false;
                    String tagName = "";
                    if (null != tasks && tasks.size() > 0) {
                        FileDownloadObject task = tasks.get(0);
                        requireTotalSize = task.isTotalSizeRequired();
                        tagName = task.getGroupName();
                    }
                    if (requireTotalSize) {
                        long fetchedSize = 0;
                        boolean fetchFailed = false;
                        for (FileDownloadObject task : tasks) {
                            DownloadSourceProxy infoProxy = new DownloadSourceProxy<>(QyContext.getAppContext());
                            long fileSize = infoProxy.getRemoteSize(task.getDownloadUrl());
                            // A size of 0 or less marks the fetch as failed, but the loop goes on:
                            // remote sizes 100, 0 and 50 give totalSize 150 with TOTALSIZE_ERROR.
                            if (fileSize > 0) {
                                fetchedSize += fileSize;
                            } else {
                                fetchFailed = true;
                            }
                            Logger.debug("GroupTaskDownloadManager", task.getFileName() + " filesize:" + fileSize + " KB");
                        }
                        // Size is written before the volatile status, so a thread that sees a
                        // finished status also reads the new total.
                        totalSize = fetchedSize;
                        totalSizeStatus = fetchFailed ? TOTALSIZE_ERROR : TOTALSIZE_OK;
                        Debugger.log("GroupTaskDownloadManager", (Object) (tagName + " mTotalSizeStatus:" + totalSizeStatus));
                        Debugger.log("GroupTaskDownloadManager", (Object) (tagName + " mTotalSize:" + totalSize));
                        // notifyAll wakes every thread blocked in onComplete or onError; the lock
                        // must be held to call it.
                        synchronized (totalSizeLock) {
                            totalSizeLock.notifyAll();
                        }
                    }
                }
            });
        }
    }

}
