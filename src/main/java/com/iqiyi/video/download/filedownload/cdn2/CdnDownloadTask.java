/*
 * Runs one file download as a task: onStart hands a new CdnDownloadWorker to one of three shared
 * thread pools, and pause, abort or either end callback drops that worker again. The worker checks
 * the URL and path, then prepares a temp file beside the destination, resuming from its length
 * when it exists. It then fetches repeatedly through a DownloadSourceProxy and reacts to each
 * result code by verifying, retrying after a delay, or failing. A verified download is renamed
 * from the temp file to the destination and unzipped. The worker's success and error flags end the
 * fetch loop and decide whether this task gets endSuccess or endError.
 */
package com.iqiyi.video.download.filedownload.cdn2;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.core.task.LotteryApi;
import com.iqiyi.video.download.core.task.async.AsyncWorker;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.cdn.DownloadSourceProxy;
import com.iqiyi.video.download.filedownload.dns.HttpDnsManager;
import com.iqiyi.video.download.filedownload.executor.ThreadPools;
import com.iqiyi.video.download.filedownload.helper.FileDownloadHelper;
import com.iqiyi.video.download.filedownload.helper.Logger;
import com.iqiyi.video.download.filedownload.helper.NetworkErrorCollector;
import com.iqiyi.video.download.recom.db.task.DownloadDbCallback;
import com.velreren.common.utils.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.velreren.android.base.debug.Debugger;
import org.velreren.basecore.storage.SpUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class CdnDownloadTask extends LotteryApi<FileDownloadObject> {

    private Context context;
    /**
     * Volatile because start, pause, abort and the end callbacks all read or write it; non-null
     * means a worker is in flight, which onStart uses to refuse a second start.
     */
    private volatile CdnDownloadWorker worker;
    private DownloadDbCallback storage;
    private String tag;

    public CdnDownloadTask(Context context, FileDownloadObject object, DownloadDbCallback downloadDbCallback) {
        super(object);
        this.context = context;
        this.storage = downloadDbCallback;
        tag = FileDownloadHelper.wrapWithBrackets(object.getId());

    }

    @Override
    protected boolean onStart() {
        Logger.debug("CdnDownloadFileTask", tag, " onStart");
        long startTime = System.currentTimeMillis();
        // A live worker means the task is already running, so a repeated start returns false
        // instead of submitting a duplicate worker.
        if (worker != null) return false;
        worker = new CdnDownloadWorker(context, this, storage);
        // The exclusive flag is checked first, so a bean flagged both exclusive and serial goes to
        // the exclusive pool; with neither flag the universal pool is used.
        if (getBean().isExclusive()) {
            Logger.debug("CdnDownloadFileTask", tag, " is running on ExclusiveDownloader thread group");
            ThreadPools.exclusiveExecutor.submit(worker);
        } else if (getBean().isSerial()) {
            Logger.debug("CdnDownloadFileTask", tag, " is running on SerialDownloader thread group");
            ThreadPools.serialExecutor.submit(worker);
        } else {
            Logger.debug("CdnDownloadFileTask", tag, " is running on UniversalDownloader thread group");
            ThreadPools.universalExecutor.submit(worker);
        }
        Logger.debug("CdnDownloadFileTask", tag, " onStart excute ", FileDownloadHelper.formatElapsed(startTime));
        return true;
    }

    @Override
    protected boolean onPause() {
        Logger.debug("CdnDownloadFileTask", tag, " onPause");
        // Cancels the worker and disables its downloader, then forgets it so a later onStart can
        // build a fresh worker.
        stopWorker();
        return true;
    }

    @Override
    protected boolean onAbort() {
        Logger.debug("CdnDownloadFileTask", tag, " onAbort");
        stopWorker();
        return true;
    }

    @Override
    protected boolean onEndSuccess() {
        Logger.debug("CdnDownloadFileTask", tag, " onEndSuccess");
        // Cleared so that a later restart passes the null check in onStart.
        worker = null;
        return true;
    }

    @Override
    protected boolean onEndError(String errorCode, boolean reportImmediately) {
        Logger.debug("CdnDownloadFileTask", tag, " onEndError");
        worker = null;
        int type = -1;
        if (getBean().errorInfo != null) {
            type = getBean().errorInfo.type;
        }
        // Prefixes the code with the error type, or with -1 when no errorInfo is set; for example
        // type 3 with code 10008 becomes 3#10008, and no errorInfo gives -1#10008.
        getBean().errorCode = type + "#" + errorCode;
        Logger.debug("CdnDownloadFileTask", tag, " errorCode = ", getBean().errorCode);
        return true;
    }

    private void stopWorker() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }


    /**
     * Clamps the bean's configured retry count: -1, 0 or any negative value gives defaultVal, 1 to
     * 30 is used as is, and anything above 30 is capped; with default 3, a setting of 45 gives 30
     * and 0 gives 3.
     */
    private int getMaxRetries(int defaultVal) {
        int val = getBean().getMaxRetryTimes();
        Logger.debug("CdnDownloadFileTask", getBean().getId(), "  config max retry times = ", val);
        if (val == -1) {
            return defaultVal;
        } else if (val > 0) {
            if (val > 30) {
                return 30;
            }
            return val;
        } else {
            return defaultVal;
        }
    }


    /**
     * Inner class, so its retry handlers can call the outer task's getMaxRetries; its success and
     * error flags are set by the result handlers and read by repeatExecute, postExecute and
     * onCancelled to decide how the task ends.
     */
    class CdnDownloadWorker extends AsyncWorker {

        private Context context;
        private boolean success, error;
        private LotteryApi<FileDownloadObject> task;
        /**
         * The temp file is the download path plus .cdf; its length seeds completeSize when
         * resuming, and it is renamed to the destination only after the checks pass.
         */
        private File tempFile = null, destinationFile = null;
        /**
         * One counter per kind of failure, except that verifyRetries is shared by the size check
         * and the file check; each counter resets to 0 once its limit is reached.
         */
        private int verifyRetries = 0, networkRetries = 0, unzipRetries = 0;
        /**
         * Passed to FileDownloadHelper.getRetryDelay when computing network retry delays.
         */
        private Random random = null;
        private long startTime = 0;
        /**
         * Lets only the first progress callback log the time taken to the first update.
         */
        private boolean firstCallback = true;
        private DownloadDbCallback storage;
        /**
         * Replaced in prepare by the instance built with argument 1 when the stored network-lib
         * preference is 1; cancel disables whichever instance is current.
         */
        private DownloadSourceProxy<FileDownloadObject> downloader;
        private String tag;


        protected CdnDownloadWorker(Context context, LotteryApi<FileDownloadObject> task, DownloadDbCallback downloadDbCallback) {
            this.context = context;
            // Assigned before the getTask calls below, which read the bean through this field.
            this.task = task;
            random = new Random();
            storage = downloadDbCallback;
            startTime = System.currentTimeMillis();
            tempFile = new File(getTask().getDownloadPath() + ".cdf");
            destinationFile = new File(getTask().getDownloadPath());
            downloader = new DownloadSourceProxy<FileDownloadObject>(context);
            tag = FileDownloadHelper.wrapWithBrackets(getTask().getId());
        }

        // AsyncWorker passes untyped parameters; hand them to the typed handlers below
        @Override
        public Object getParam() {
            return getTask();
        }

        @Override
        public boolean onPreExecute(Object param) {
            return prepare((FileDownloadObject) param);
        }

        @Override
        public void onPreExecuteError(Object param) {
            reportStatus((FileDownloadObject) param);
        }

        @Override
        public boolean onRepeatExecute(Object param) {
            return repeatExecute((FileDownloadObject) param);
        }

        @Override
        public void onPostExecute(Object param) {
            postExecute((FileDownloadObject) param);
        }

        @Override
        public void onCancelled(Object param) {
            // The task still ends successfully on cancel if success was already set, as
            // prepareFiles does when it finds a finished file and cancels the worker itself.
            finishIfSuccess((FileDownloadObject) param);
        }

        public boolean prepare(FileDownloadObject task) {
            Logger.debug("CdnDownloadFileTask", tag, " onPreExecute ", FileDownloadHelper.formatElapsed(startTime));

            // Each failed check records its own code on the bean before returning false;
            // reportStatus later passes that code to endError.
            if (TextUtils.isEmpty(task.getDownloadUrl())) {
                Logger.debug("CdnDownloadFileTask", tag, " download url is empty");
                getTask().errorCode = "10001";
                return false;
            }
            if (TextUtils.isEmpty(task.getDownloadPath())) {
                Logger.debug("CdnDownloadFileTask", tag, " download path is empty");
                getTask().errorCode = "10002";
                return false;
            }

            // With forceDownload an existing complete file is deleted; only when there is none is
            // the temp file deleted instead, so a temp file lying beside a complete one is kept.
            if (getTask().getDownloadConfig().forceDownload) {
                if (destinationFile.exists()) {
                    boolean deleted = destinationFile.delete();
                    Logger.debug("CdnDownloadFileTask", tag, "force download delete complete file:", deleted);
                } else if (tempFile.exists()) {
                    boolean deleted = tempFile.delete();
                    Logger.debug("CdnDownloadFileTask", tag, "force download delete temp file:", deleted);
                }
            }

            // Besides creating files, this may set success and cancel the worker when the
            // destination is already complete.
            if (!prepareFiles(task, destinationFile, tempFile)) {
                Logger.debug("CdnDownloadFileTask", tag, " file create failed");
                return false;
            }
            // Any stored value other than 1, including the default 0, keeps the downloader built
            // in the constructor.
            int downloadNetworkLib = SpUtils.get(context, "SP_KEY_DOWNLOAD_NETWORKLIB", 0, null);
            Logger.debug("CdnDownloadFileTask", tag, " downloadNetworkLib:", downloadNetworkLib);
            if (downloadNetworkLib == 1) {
                downloader = new DownloadSourceProxy<FileDownloadObject>(context, 1);
            }
            return true;
        }


        public void finishIfSuccess(FileDownloadObject task) {
            if (success) {
                this.task.endSuccess();
            }
        }

        public void reportStatus(FileDownloadObject task) {
            this.task.endError(task.errorCode, true);
        }


        @Override
        public void cancel() {
            super.cancel();
            cancelDownloader();
        }


        private void cancelDownloader() {
            if (downloader != null) {
                downloader.setEnabled(false);
            }
        }

        public boolean repeatExecute(FileDownloadObject task) {
            Logger.debug("CdnDownloadFileTask", tag, " onRepeatExecute ", FileDownloadHelper.formatElapsed(startTime));
            // Stamps the bean with the start time of this run.
            task.setStartTime(System.currentTimeMillis());
            // One fetch per pass, until the worker stops or a handler sets success or error; a
            // result outside 1000 to 1004 matches no case, so the loop simply fetches again.
            while (isRunning()) {
                int result = downloader.fetchSegment(task, task.getRequestOptions(), new DownloadCallback<FileDownloadObject>() {
                    @Override
                    public void onProgress(FileDownloadObject downloadObject) {
                        // When size verification is on but no size was given (-1), the server's
                        // content length becomes the expected size.
                        if (downloadObject.needVerifySize() && downloadObject.getFileSize() == -1) {
                            Logger.debug("CdnDownloadFileTask", tag, "fix file size is -1 with server content-length by caller");
                            downloadObject.setFileSize(downloadObject.getContentLength());
                        }

                        Logger.debug("CdnDownloadFileTask", tag, ">>progrss:", downloadObject.getDownloadPercent(), "%", "  speed：", StringUtils2.formatSize(downloadObject.speed), "/s");
                        CdnDownloadWorker.this.task.notifyDownloading(-1);
                        if (firstCallback) {
                            firstCallback = false;
                            Logger.debug("CdnDownloadFileTask", tag, " first callback to ui", FileDownloadHelper.formatElapsed(startTime));
                        }
                    }
                });
                Logger.debug("CdnDownloadFileTask", tag, ">>downloadFile result = ", result);
                // Stopping during the fetch wins over its result, so nothing is verified or
                // retried after cancellation.
                if (!isRunning()) {
                    break;
                }
                switch (result) {
                    // 1000 leads to verification, 1001 to plain failure, 1002 and 1003 to a
                    // delayed network retry and 1004 to an error; a retry leaves both flags clear,
                    // so the loop fetches again.
                    case 1000:
                        verifyDownload();
                        break;
                    case 1001:
                        markFailed();
                        break;
                    case 1002: {
                        retryNetwork(getMaxRetries(3));
                        break;
                    }
                    case 1003: {
                        retryNetwork(getMaxRetries(3));
                        break;
                    }
                    case 1004: {
                        handleSslError();
                        break;
                    }
                }
                if (success || error) {
                    Logger.debug("CdnDownloadFileTask", tag, ">>success = ", success, ">>error = ", error);
                    Logger.debug("CdnDownloadFileTask", tag, ">>before download = " + task.getDownloadUrl());
                    Logger.debug("CdnDownloadFileTask", tag, ">>after download = " + task.getCurrentUrl());
                    break;
                }
            }
            // Always returns true; the outcome travels in the success and error flags that
            // postExecute reads.
            return true;
        }

        public void postExecute(FileDownloadObject task) {
            Logger.debug("CdnDownloadFileTask", tag, " onPostExecute ", FileDownloadHelper.formatElapsed(startTime));
            if (success) {
                Logger.debug("CdnDownloadFileTask", tag, " download success,filesize:", task.totalSize, " path:", getTask().getDownloadPath());
                this.task.endSuccess();
            } else {
                Logger.debug("CdnDownloadFileTask", tag, " download failed ", " path:", getTask().getDownloadPath());
                NetworkErrorCollector.collect(context, task);
                deleteFailedFile(task);
                this.task.endError(getTask().errorCode, true);
            }
        }

        private void deleteFailedFile(FileDownloadObject downloadObject) {
            if (downloadObject != null) {
                if (downloadObject.shouldDeleteOnError()) {
                    boolean delete = new File(downloadObject.getFilePath()).delete();
                    Debugger.log("CdnDownloadFileTask", (Object) (downloadObject.getFilePath() + " delete:" + delete));
                }
            }
        }

        public boolean isRunning() {
            return isActive();
        }


        @Override
        public long getRetryDelay(long retries) {
            // Returns the same value for every retry count; the network backoff itself comes from
            // FileDownloadHelper.getRetryDelay in retryNetwork.
            return 1000;
        }


        public FileDownloadObject getTask() {
            return task.getBean();
        }

        private void handleSslError() {
            Logger.debug("CdnDownloadFileTask", tag, " handle ssl exception");
            CdnDownloadWorker.this.error = true;
        }


        private void retryNetwork(int maxRetries) {
            Logger.debug("CdnDownloadFileTask", tag, ">>network retry,max retry times:", maxRetries);
            int retryDelay = FileDownloadHelper.getRetryDelay(random, networkRetries, maxRetries);
            // -1 means the retry budget is spent: the counter resets so a later run starts with a
            // full budget, and error ends the loop.
            if (retryDelay == -1) {
                Logger.debug("CdnDownloadFileTask", tag, ">>finite retry over");
                networkRetries = 0;
                CdnDownloadWorker.this.error = true;
            } else {
                networkRetries++;
                Logger.debug("CdnDownloadFileTask", tag, ">>finite retry networkRetryTimes:", networkRetries, ">>>sleepTime>>>", retryDelay);
                // Otherwise waits for the returned delay before the loop fetches again.
                FileDownloadHelper.waitWhile(isRunning(), retryDelay);
            }
        }

        private void markFailed() {
            CdnDownloadWorker.this.error = true;
        }

        private void verifyDownload() {
            // Checks run in order: byte count against content length, then
            // FileDownloadHelper.verifyFile, then rename, then unzip; any retry returns early with
            // both flags clear, so the loop fetches again.
            if (getTask().needVerifySize()) {
                // For example, a content length of 2048 with 1024 bytes completed goes to
                // retryContentLengthVerify.
                if (getTask().getContentLength() != getTask().getCompleteSize()) {
                    Logger.debug("CdnDownloadFileTask", tag, " verify file size failed,server content-length:" + getTask().getContentLength()
                            + ",but download size:" + getTask().getCompleteSize());
                    retryContentLengthVerify();
                    return;
                } else {
                    Logger.debug("CdnDownloadFileTask", tag, " verify file size success");
                }
            } else {
                Logger.debug("CdnDownloadFileTask", tag, " file size not verify");
            }
            int verifyResult = FileDownloadHelper.verifyFile(getTask(), tempFile, destinationFile);
            Logger.debug("CdnDownloadFileTask", tag, ">>verifyResult = ", verifyResult);
            // 2 triggers a retry; 1 and any other value fall through to the rename.
            if (verifyResult == 2) {
                Logger.debug("CdnDownloadFileTask", tag, ">>verify failed");
                retryVerify();
                return;
            }
            if (verifyResult == 1) {
                Logger.debug("CdnDownloadFileTask", tag, ">>verify pass");
            }

            // The rename sets success, or it sets error with code 10011 when it fails.
            boolean renameSuccess = renameTempFile();
            if (renameSuccess) {
                Logger.debug("CdnDownloadFileTask", tag, ">>rename success");
            } else {
                Logger.debug("CdnDownloadFileTask", tag, ">>rename failed");
            }
            boolean unzipSuccess = FileDownloadHelper.unzipDownloadFile(getTask(), destinationFile);
            if (!unzipSuccess) {
                Logger.debug("CdnDownloadFileTask", tag, ">>unzip failed");
                // Clears the success the rename just set, so the loop keeps going; retryUnzip then
                // removes the destination file for a fresh fetch.
                success = false;
                retryUnzip();
                return;
            }

        }


        private void retryVerify() {
            // With a limit of 3, failures one to three retry and the fourth sets code 10008 and
            // error; the counter is shared with retryContentLengthVerify, so mixed failures draw
            // on one budget.
            if (verifyRetries >= getMaxRetries(3)) {
                Logger.debug("CdnDownloadFileTask", tag, ">>exceed max verify times,return error");
                verifyRetries = 0;
                getTask().setErrorDetail(getTask().getCurrentUrl());
                getTask().errorCode = "10008";
                CdnDownloadWorker.this.error = true;
            } else {
                verifyRetries++;
                Logger.debug("CdnDownloadFileTask", tag, ">>verifyRetryTimes = ", verifyRetries);
                // completeSize is zeroed and the temp file deleted, so the next fetch starts again
                // from byte 0.
                getTask().completeSize = 0;
                FileDownloadHelper.deleteFileQuietly(tempFile);
                // Only the second retry switches to the URL rewritten by HttpDnsManager, and only
                // when a non-empty one comes back; the download URL itself is left unchanged.
                if (verifyRetries == 2) {
                    String backupUrl = HttpDnsManager.getInstance().rewriteUrl(context, getTask().getDownloadUrl());
                    if (!TextUtils.isEmpty(backupUrl)) {
                        getTask().setCurrentUrl(backupUrl);
                        getTask().setUrlReplaced(true);
                    }
                }
            }
        }


        private void retryContentLengthVerify() {
            if (verifyRetries >= getMaxRetries(3)) {
                Logger.debug("CdnDownloadFileTask", tag, ">>exceed max content-length verify times,return error");
                verifyRetries = 0;
                getTask().setErrorDetail(getTask().getCurrentUrl());
                getTask().errorCode = "10018";
                CdnDownloadWorker.this.error = true;
            } else {
                verifyRetries++;
                Logger.debug("CdnDownloadFileTask", tag, ">>verifyRetryTimes = ", verifyRetries);
                getTask().completeSize = 0;
                FileDownloadHelper.deleteFileQuietly(tempFile);

                // Unlike retryVerify, every content-length retry tries the rewritten URL.
                String backupUrl = HttpDnsManager.getInstance().rewriteUrl(context, getTask().getDownloadUrl());
                if (!TextUtils.isEmpty(backupUrl)) {
                    getTask().setCurrentUrl(backupUrl);
                    getTask().setUrlReplaced(true);
                }
            }
        }


        private void retryUnzip() {
            // Same budget rule as the verify retries, but with its own counter and code 10009.
            if (unzipRetries >= getMaxRetries(3)) {
                Logger.debug("CdnDownloadFileTask", tag, ">>exceed max unzip times,return error");
                unzipRetries = 0;
                getTask().errorCode = "10009";
                CdnDownloadWorker.this.error = true;
            } else {
                unzipRetries++;
                Logger.debug("CdnDownloadFileTask", tag, ">>unzipRetryTimes = ", unzipRetries);
                getTask().completeSize = 0;
                // Deleting the destination and zeroing completeSize forces a full new fetch on the
                // next pass.
                FileDownloadHelper.deleteFileQuietly(destinationFile);
            }
        }

        private boolean renameTempFile() {
            boolean renameResult = FileDownloadHelper.renameFile(tempFile, destinationFile);
            if (renameResult) {
                success = true;
            } else {
                getTask().errorCode = "10011";
                CdnDownloadWorker.this.error = true;
            }
            return renameResult;
        }

        /**
         * Handles three states: no destination but a temp file resumes from the temp file's
         * length; neither file means the parent directory and an empty temp file are created. An
         * existing destination is treated as done, unless verification fails or the bean needs a
         * redownload; then it is deleted and true is returned.
         */
        private boolean prepareFiles(FileDownloadObject downloadObject, File destinationFile, File tempFile) {

            if (!destinationFile.exists()) {
                if (tempFile.exists()) {
                    downloadObject.completeSize = tempFile.length();
                    Logger.debug("CdnDownloadFileTask", tag, ">>file exist:", downloadObject.completeSize);
                } else {
                    boolean createParentsResult = false;
                    File parentFile = tempFile.getParentFile();
                    if (!parentFile.exists()) {
                        try {
                            // Asking for the app's external files directory makes the platform
                            // create it before the parent directory is created.
                            context.getExternalFilesDir(null);
                            createParentsResult = FileDownloadHelper.createDirectory(parentFile.getAbsolutePath());
                        } catch (Exception e) {
                            // The exception text is kept as error detail; createParentsResult
                            // stays false, so the 10004 branch below runs.
                            downloadObject.setErrorDetail(e.getMessage() + ":" + parentFile.getAbsolutePath());
                        }

                        if (!createParentsResult) {
                            Logger.debug("CdnDownloadFileTask", tag, ",create parent dir failed");
                            downloadObject.errorCode = "10004";
                            return false;
                        }
                    }
                    boolean createTempFileResult = false;
                    try {
                        createTempFileResult = FileDownloadHelper.createFile(tempFile.getAbsolutePath());
                    } catch (IOException e) {
                        downloadObject.setErrorDetail(e.getMessage() + ":" + parentFile.getAbsolutePath());
                    }

                    if (!createTempFileResult) {
                        Logger.debug("CdnDownloadFileTask", tag, ",create file dir failed");
                        downloadObject.errorCode = "10003";
                        return false;
                    }
                }
            } else {
                Logger.debug("CdnDownloadFileTask", tag, ">>file exist,download complete before start task");
                if (downloadObject.getDownloadConfig().needVerify) {
                    Logger.debug("CdnDownloadFileTask", tag, ">>needVerify = ", downloadObject.getDownloadConfig().needVerify);
                    // A result other than 1 deletes the existing destination and returns true, so
                    // the fetch produces a new copy.
                    int result = FileDownloadHelper.verifyFile(downloadObject, destinationFile, tempFile);
                    if (result == 1) {
                        Logger.debug("CdnDownloadFileTask", tag, ">>verify success");
                    } else {
                        Logger.debug("CdnDownloadFileTask", tag, ">>verify failed ,delete file = ", destinationFile.getAbsolutePath());
                        boolean deleted = destinationFile.delete();
                        Logger.debug("CdnDownloadFileTask", tag, ">>delete:", deleted);
                        return true;
                    }

                } else {
                    Logger.debug("CdnDownloadFileTask", tag, ">>no need to verify file");
                    if (getTask().needRedownload()) {
                        boolean deleted = destinationFile.delete();
                        Logger.debug("CdnDownloadFileTask", tag, ">>delete:", deleted);
                        return true;
                    }
                }

                // The file is already complete: success is set and the worker cancels itself, so
                // finishIfSuccess ends the task successfully when onCancelled runs.
                CdnDownloadWorker.this.success = true;
                cancel();
                try {
                    // Pauses 500 ms after cancelling; if the sleep is interrupted, the interrupt
                    // flag is restored.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        }

    }
}
