/*
 * Downloads one file over HTTP with HttpURLConnection, resuming from the length of the partial
 * local file through a Range header and appending the response body to that file while reporting
 * progress. fetchSegment opens the connection with redirects turned off and sorts the status code:
 * 3xx and 416 answers make it call itself again, bounded by the shared counter recursiveTime, and
 * 200 or 206 hands the open connection to transfer, which streams into the file and returns 1000
 * at end of stream. openStream and getRemoteSize are separate one-shot requests that let the
 * connection follow redirects itself. The fields start, mIsFirstCallback, recursiveTime and
 * mIsRunning live on the instance and are shared by every call, and setEnabled(false) from another
 * thread stops the transfer loop at its next pass.
 */
package com.iqiyi.video.download.filedownload.cdn;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.agent.FileDownloadAgent;
import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;
import com.iqiyi.video.download.filedownload.helper.FileDownloadHelper;
import com.iqiyi.video.download.filedownload.helper.Logger;
import com.velreren.base.common.device.DeviceUtils;
import org.velreren.video.module.download.exbean.FileDownloadObject;
import org.velreren.video.module.download.exbean.RedirectInfo;

/**
 * Callers get a coarse result code (1000 when the stream was read to its end, otherwise 1001,
 * 1002, 1003 or 1004 depending on the path), while the finer reason is stored on the download
 * object through setErrorCode and setErrorInfo.
 */
public class CdnDownloadTask<B extends FileDownloadObject> implements DownloadSource<B> {
    private static final String TAG = "CdnDownloadFileTask_UrlConnection";
    private Context mContext;
    /**
     * Marked volatile so a value written by setEnabled on another thread is seen by the transfer
     * loop, which re-reads it on every pass; it starts as true.
     */
    private volatile boolean mIsRunning = true;
    /**
     * Overwritten at the start of every fetchSegment call, including each recursive retry, and
     * used only for the elapsed times in debug logs.
     */
    private long start = 0;
    /**
     * Forces the first pass of the transfer loop to report progress whatever the interval; nothing
     * in this class sets it back to true, so the forced report happens once per instance.
     */
    private boolean mIsFirstCallback = true;
    /**
     * Counts 3xx redirects and 416 retries together and is compared with 20 before each recursive
     * call; it is a field, so the count carries over to later fetchSegment calls on the same
     * instance.
     */
    private int recursiveTime = 0;//递归次数
    /**
     * 构造方法
     *
     * @param ctx 上下文
     */
    public CdnDownloadTask(Context ctx) {
        // Kept for building the qyid, NetType and traffic headers on every request.
        mContext = ctx;
    }

    /**
     * 获取下载状态
     *
     * @return 状态
     */
    public boolean getRunning() {
        // Polled by the transfer loop on each pass, so a stop request takes effect there.
        return mIsRunning;
    }

    /**
     * 设置使能
     *
     * @param isEnable 使能
     */
    @Override
    public void setEnabled(boolean isEnable) {
        // Passing false makes a running transfer leave its loop after the current read and return
        // 1001 with error code 10017.
        mIsRunning = isEnable;
    }

    /**
     * 下载器
     *
     * @param downloadObj  下载对象
     * @param interval     回调间隔
     * @param downloadCall 回调
     * @return 下载结果
     */
    @Override
    public int fetchSegment(B downloadObj, long interval, DownloadCallback<B> downloadCall) {
        HttpURLConnection urlConn = null;
        //开始连接时间
        start = System.currentTimeMillis();
        URL downloadURL;
        try {
            // A malformed URL ends the call with 1001 before any network work is done.
            downloadURL = new URL(downloadObj.getDownloadUrl());
        } catch (MalformedURLException e) {

            downloadObj.setErrorCode("10006");

            return 1001;
        }

        // Holds the HTTP status first and is then reused for the result code returned after the
        // finally block.
        int downloadErrorCode = -1;
        File downloadFile = new File(downloadObj.getDownloadingPath());
        // The length of the partial file is the resume offset; File.length gives 0 for a missing
        // file, so a fresh download asks for bytes=0-, and 5000 bytes already on disk give
        // bytes=5000-.
        long localFileSize = downloadFile.length();

        try {
            urlConn = (HttpURLConnection) downloadURL.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.addRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
            urlConn.addRequestProperty("Range", "bytes=" + localFileSize + "-");
            urlConn.addRequestProperty("qyid", DeviceUtils.getQyid(mContext));
            urlConn.addRequestProperty("NetType", FileDownloadHelper.getNetType(mContext));
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);

            // 关闭重定向
            urlConn.setInstanceFollowRedirects(false);
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " construct http header(+" + (System.currentTimeMillis() - start), ")");

            // Redirects are turned off above, so 3xx answers arrive here and each new Location is
            // counted and recorded before retrying; getResponseCode can throw, which sends network
            // failures to the catch blocks below.
            downloadErrorCode = urlConn.getResponseCode();
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " download url:", downloadURL);
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " filepath:", downloadObj.getFilePath());
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " response code:", downloadErrorCode);
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " http response(+" + (System.currentTimeMillis() - start), ")");

            long contentLength;
            switch (downloadErrorCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    // A 200 answer to a request with a non-zero Range means the server is sending
                    // the whole body, so the partial file is deleted and the complete size reset;
                    // otherwise the full content would be appended after the old bytes.
                    if (downloadErrorCode == HttpURLConnection.HTTP_OK && localFileSize > 0) {
                        FileDownloadHelper.deleteFileQuietly(downloadFile);
                        downloadObj.setCompleteSize(0);
                    }
                    // For 206 this is only the remaining byte count, and transfer adds the bytes
                    // already done; HttpURLConnection gives -1 when the length is unknown or
                    // larger than an int.
                    contentLength = urlConn.getContentLength();
                    downloadObj.setFileSize(contentLength);
                    recordConnectTime(downloadObj);
                    // Returns transfer's result directly; the finally block below still
                    // disconnects once transfer has finished.
                    return transfer(urlConn, downloadObj, interval, downloadCall);

                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    Logger.debug(TAG, "[", downloadObj.getId(), "]", " download file return code:302");
                    String redirectUrl = urlConn.getHeaderField("Location");
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        // With 20 hops already taken the redirect is refused with 1002 and error
                        // code 10013.
                        if (recursiveTime >= 20) {
                            Logger.debug(TAG, "[", downloadObj.getId(), "]", " download file 302 redirect exceed max times");
                            downloadObj.setErrorCode("10013");
                            recordRedirect(downloadObj, recursiveTime);
                            return 1002;
                        }
                        // The object's URL is replaced before recursing, so the nested call
                        // requests the new location with a Range again taken from the local file
                        // length.
                        downloadObj.setDownloadUrl(redirectUrl);
                        recursiveTime += 1;
                        recordRedirect(downloadObj, recursiveTime);
                        // saveRedirectInfo does a DNS lookup of the new host, which blocks this
                        // thread.
                        saveRedirectInfo(downloadObj, recursiveTime);
                        Logger.debug(TAG, "[", downloadObj.getId(), "]", " recursive time:", recursiveTime);
                        urlConn.disconnect();
                        // The nested call's result is returned unchanged, and the nested call
                        // resets start for its own timing.
                        return fetchSegment(downloadObj, interval, downloadCall);
                    } else {
                        // A redirect status without a Location header cannot be followed and ends
                        // with 1002.
                        downloadObj.setErrorCode("10014");
                        recordRedirect(downloadObj, recursiveTime);
                        return 1002;
                    }
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    Logger.debug(TAG, downloadObj.getId(), " download file return code:408");
                    downloadObj.setErrorCode("10021");
                    return 1003;
                // 416 means the requested range is past the remote end; with 5000 bytes on disk
                // and a 4000-byte remote file, the file is deleted and the retry asks for
                // bytes=0-.
                case 416:
                    Logger.debug(TAG, downloadObj.getId(), " download file return code:416");
                    downloadObj.setErrorCode("10015");
                    downloadObj.setCompleteSize(0);
                    // 删除本地文件,再次请求
                    FileDownloadHelper.deleteFileQuietly(downloadFile);
                    // This check comes after the delete, so even when giving up with 1001 the
                    // local file has been removed and the complete size reset.
                    if (recursiveTime >= 20) {
                        Logger.debug(TAG, downloadObj.getId(), " download file 416 exceed max times");
                        return 1001;
                    }
                    recursiveTime += 1;
                    Logger.debug(TAG, downloadObj.getId(), " recursive time: = ", recursiveTime);
                    urlConn.disconnect();
                    return fetchSegment(downloadObj, interval, downloadCall);
                // getResponseCode yields -1 when the reply is not valid HTTP.
                case -1:
                    Logger.debug(TAG, downloadObj.getId(), " download file return code:-1");
                    downloadObj.setErrorCode("10020");
                    return 1003;
                default:
                    // 其他错误
                    downloadObj.setErrorCode("10016-" + downloadErrorCode);
                    // Any other status keeps 10016 plus the status as its error code and leaves
                    // the switch with 1001.
                    downloadErrorCode = 1001;
            }
        } catch (SocketTimeoutException ste) {
            Logger.debug(TAG, downloadObj.getId(), " get response code failed for:", ste.getMessage());
            downloadObj.setErrorCode("10010");
            downloadObj.setErrorInfo(ste.getMessage());
            downloadErrorCode = 1003;
        } catch (SocketException se) {
            Logger.debug(TAG, downloadObj.getId(), " get response code failed for:", se.getMessage());
            downloadObj.setErrorCode("10019");
            downloadObj.setErrorInfo(se.getMessage());
            downloadErrorCode = 1003;
        } catch (SSLException sslEx) {
            Logger.debug(TAG, downloadObj.getId(), " get response code failed for:", sslEx.getMessage());
            downloadObj.setErrorCode("10012");
            downloadObj.setErrorInfo(sslEx.getMessage());
            downloadErrorCode = 1004;
        } catch (IOException t) {
            Logger.debug(TAG, downloadObj.getId(), " get response code failed for:", t.getMessage());
            downloadObj.setErrorCode("10007");
            downloadObj.setErrorInfo(t.getMessage());
            downloadErrorCode = 1002;
        } catch (Exception e) {
            Logger.debug(TAG, downloadObj.getId(), " get response code failed for:", e.getMessage());
            downloadObj.setErrorCode("10022");
            downloadObj.setErrorInfo(e.getMessage());

            downloadErrorCode = 1001;
        } finally {
            // Runs on every path, including after a successful transfer and after a recursive call
            // has returned.
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return downloadErrorCode;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private int transfer(HttpURLConnection urlConn, B downloadObj, long interval, DownloadCallback<B> downloadCall) {
        int downloadErrorCode = -1;
        InputStream urlInStream = null;
        FileOutputStream fileOutStream = null;
        BufferedInputStream bufInStream = null;
        try {
            // The server answered with data, so any error code left from an earlier attempt is
            // cleared.
            downloadObj.setErrorCode("");
            if (urlConn.getURL() != null) {
                // The connection's URL is written back to the object, so later retries use the
                // address that actually answered.
                downloadObj.setDownloadUrl(urlConn.getURL().toString());
                Logger.debug(TAG, "[", downloadObj.getId(), "]", " connection URL = " + urlConn.getURL().toString());
            }

            urlInStream = urlConn.getInputStream();
            if (urlInStream == null) {
                Logger.debug(TAG, downloadObj.getId(), " input stream is null");
                downloadObj.setErrorCode("10005");
                return 1002;
            }

            byte[] buf = new byte[16384];// 16KB的缓冲区
            // This is the value fetchSegment just stored from Content-Length, not yet the total
            // size.
            long contentLength = downloadObj.getFileSize();
            long completeSize = downloadObj.getCompleteSize();
            File downloadFile = new File(downloadObj.getDownloadingPath());

            Logger.debug(TAG, "[", downloadObj.getId(), "]", " content length:", contentLength);
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " complete size:", completeSize);

            // When the length is unknown or zero the listener gets a failure event, yet streaming
            // still goes on below.
            if (contentLength <= 0) {
                Logger.error(TAG, downloadObj.getId(), " error content length:", contentLength);
                // 数据错误, 通知上层
                notifyFailure(downloadObj);
            } else {
                //校正当前已完成位置
                completeSize = completeSize < 0 ? 0 : completeSize;
                // For a resumed 206, 5000 bytes done plus 15000 remaining gives a total of 20000;
                // after a 200 reset the complete size is 0 and the total equals the content
                // length. The complete size comes from the object, so it must match the file
                // length used for the Range.
                long totalSize = completeSize + contentLength;

                // In this branch totalSize is always positive, so the size is rewritten only when
                // completeSize is above zero.
                if (totalSize > 0 && totalSize != downloadObj.getFileSize()) {
                    Logger.debug(TAG, downloadObj.getId(), " update total size:", totalSize);
                    downloadObj.setFileSize(totalSize);
                }
            }

            bufInStream = new BufferedInputStream(urlInStream);
            // Append mode keeps the bytes already on disk and writes new data after them.
            fileOutStream = new FileOutputStream(downloadFile, true);

            int bufCount = 0;
            // Running count of bytes received, starting from the bytes already completed.
            long len = completeSize;
            long lastTime = System.currentTimeMillis();
            long currentTime;

            Logger.debug(TAG, "[", downloadObj.getId(), "]", " get input stream(+" + (System.currentTimeMillis() - start), ")");

            // The running flag is checked only between reads, and a read can block for up to the
            // 30-second read timeout, so a stop request may wait that long.
            while ((getRunning())) {
                // Bytes collect in buf from offset bufCount, and each read asks for at most 16384
                // - bufCount, so buf never overflows and is written to the file when full, at each
                // progress report, or at end of stream.
                currentTime = System.currentTimeMillis();
                int bytesRead = bufInStream.read(buf, bufCount, 16384 - bufCount);

                // End of stream: any bytes still buffered are written and the final size is
                // reported; 1000 is returned whether or not the byte count reached the expected
                // file size, and the download time is recorded only when a callback is present.
                if (bytesRead == -1) {
                    //读取结束时, 把缓冲区中剩余的数据写入文件, 以防出现数据不完整的bug
                    if (bufCount > 0) {
                        fileOutStream.write(buf, 0, bufCount);
                    }
                    if (downloadCall != null) {
                        downloadObj.setCompleteSize(len);
                        downloadCall.onProgress(downloadObj);
                        recordDownloadTime(downloadObj);
                    }
                    // The finally block closes the streams before this value reaches the caller.
                    return 1000;
                }

                len += bytesRead;
                long timeDuration = currentTime - lastTime;

                // Inside the interval, reads only collect in the buffer; with a 1000 ms interval,
                // a read 300 ms after the last report is buffered, and the buffer is written to
                // the file only once all 16384 bytes are filled.
                if (timeDuration < interval && !mIsFirstCallback) {
                    bufCount += bytesRead;
                    if (bufCount < 16384) {
                        continue;
                    }
                    fileOutStream.write(buf, 0, bufCount);
                    bufCount = 0;
                } else {
                    // Taken on the first pass or once the interval has passed since the last
                    // report.
                    if (mIsFirstCallback) {
                        mIsFirstCallback = false;
                        Logger.debug(TAG, "[", downloadObj.getId(), "]", " first callback(+" + (System.currentTimeMillis() - start), ")");
                    }
                    lastTime = currentTime;
                    // completeSize holds the position at the last report, so this is the number of
                    // bytes received since then.
                    long readSize = len - completeSize;
                    long averageSpeed = 0;

                    if (timeDuration != 0) {
                        //计算平均速度时单位 B/s
                        averageSpeed = readSize * 1000 / timeDuration;
                    }
                    downloadObj.setSpeed(averageSpeed);
                    bufCount += bytesRead;
                    // The buffer is written before the callback, so the file on disk matches the
                    // complete size reported by onProgress.
                    fileOutStream.write(buf, 0, bufCount);
                    bufCount = 0;
                    completeSize = len;
                    //设置百分比进度
                    downloadObj.setCompleteSize(completeSize);

                    if (!(downloadCall == null)) {
                        downloadCall.onProgress(downloadObj);
                    }
                }
            }

            // Reached only when the running flag was cleared; bytes still in the buffer are
            // dropped, so the file length stays at the last written position and a resumed request
            // restarts from there.
            Logger.debug(TAG, downloadObj.getId(), " is abort while write stream to file");
            downloadObj.setErrorCode("10017");
            recordDownloadTime(downloadObj);
            downloadErrorCode = 1001;
        } catch (SocketTimeoutException ste) {
            Logger.debug(TAG, downloadObj.getId(), " download failed for:", ste.getMessage());
            downloadObj.setErrorCode("10010");
            downloadObj.setErrorInfo(ste.getMessage());
            downloadErrorCode = 1003;
        } catch (SocketException se) {
            Logger.debug(TAG, downloadObj.getId(), " download failed for:", se.getMessage());
            downloadObj.setErrorCode("10019");
            downloadObj.setErrorInfo(se.getMessage());
            downloadErrorCode = 1003;
        } catch (IOException t) {
            Logger.debug(TAG, downloadObj.getId(), " download failed for:", t.getMessage());
            downloadObj.setErrorCode("10007");
            downloadObj.setErrorInfo(t.getMessage());
            downloadErrorCode = 1002;
        }finally {
            // Each close has its own try, so a failure closing one stream still lets the others
            // close; failures are only reported.
            if (bufInStream != null) {
                try {
                    bufInStream.close();
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
            if (urlInStream != null) {
                try {
                    urlInStream.close();
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        }
        return downloadErrorCode;
    }

    /**
     * 根据url 打开一个http连接
     */
    @Override
    public InputStream openStream(String downloadUrl, long offset, long limit) throws Exception {
        URL downloadURL;
        try {
            downloadURL = new URL(downloadUrl);
        } catch (MalformedURLException exception) {
            // A malformed URL gives null rather than an exception; other failures, including those
            // from getResponseCode, reach the caller through the throws clause.
            return null;
        }

        HttpURLConnection urlConn = (HttpURLConnection) downloadURL.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.addRequestProperty("Connection", "Keep-Alive");
        // An offset of -1 sends an empty Range value; offset 100 with limit 199 gives
        // bytes=100-199, and a limit of 100 or less leaves the range open as bytes=100-.
        StringBuilder value = new StringBuilder();
        if (offset != -1) {
            value.append("bytes=" + offset + "-");
            if (limit != -1) {
                if (limit > offset) {
                    value.append(limit);
                }
            }
        }
        urlConn.addRequestProperty("Range", value.toString());

        urlConn.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        urlConn.setConnectTimeout(30000);
        urlConn.setReadTimeout(30000);

        // 打开重定向
        urlConn.setInstanceFollowRedirects(true);
        // Unlike fetchSegment, this connection follows redirects itself, so redirects are neither
        // counted nor recorded here.
        urlConn.addRequestProperty("qyid", DeviceUtils.getQyid(mContext));
        urlConn.addRequestProperty("NetType", FileDownloadHelper.getNetType(mContext));

        FileDownloadHelper.addTrafficParamsToHeader(mContext, urlConn);

        final int code = urlConn.getResponseCode();

        Logger.debug("CdnDownloadFileTask_UrlConnection", "connection url:", downloadUrl);
        Logger.debug("CdnDownloadFileTask_UrlConnection", "response code:", code);

        // Any status other than 200 or 206 disconnects and returns null.
        if ((code != HttpURLConnection.HTTP_OK) && (code != HttpURLConnection.HTTP_PARTIAL)) {
            urlConn.disconnect();
            return null;
        }

        // The connection is left open, so the caller owns the returned stream and must close it.
        return urlConn.getInputStream();

    }

    @Override
    public long getRemoteSize(String downloadUrl) {
        URL downloadURL;
        try {
            downloadURL = new URL(downloadUrl);
        } catch (MalformedURLException exception) {
            return -1;
        }

        long fileSize = -1;
        HttpURLConnection urlConn = null;

        try {
            urlConn = (HttpURLConnection) downloadURL.openConnection();
            // A plain GET with no Range header: only the status and Content-Length are read before
            // the connection is dropped, without reading the body.
            urlConn.setRequestMethod("GET");
            urlConn.addRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
            urlConn.setConnectTimeout(30000);
            urlConn.setReadTimeout(30000);

            // 打开重定向
            urlConn.setInstanceFollowRedirects(true);
            urlConn.addRequestProperty("qyid", DeviceUtils.getQyid(mContext));
            urlConn.addRequestProperty("NetType", FileDownloadHelper.getNetType(mContext));
            FileDownloadHelper.addTrafficParamsToHeader(mContext, urlConn);

            int code = urlConn.getResponseCode();

            Logger.debug("CdnDownloadFileTask_UrlConnection", "get file size,url:", downloadUrl);
            Logger.debug("CdnDownloadFileTask_UrlConnection", "get file size,response code:", code);

            if ((code == HttpURLConnection.HTTP_OK) || (code == HttpURLConnection.HTTP_PARTIAL)) {
                // getContentLength gives -1 when the length is absent or does not fit an int, and
                // that -1 is returned unchanged.
                fileSize = urlConn.getContentLength();
            }
        } catch (IOException ioe) {
            //上报异常
            ExceptionReporter.report(ioe);
        } catch (StackOverflowError soe) {
            //上报堆栈溢出异常堆栈
            ExceptionReporter.report(soe);
        } catch (OutOfMemoryError oom) {
            //上报内存溢出异常堆栈
            ExceptionReporter.report(oom);
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        // -1 also covers a malformed URL, a status other than 200 or 206, an IOException, and the
        // two caught errors; runtime exceptions are not caught here and reach the caller.
        return fileSize;
    }

    /**
     * Stores the time from the object's start time to the moment the response arrived; B is
     * bounded by FileDownloadObject, so the instanceof check holds for any non-null object.
     */
    private void recordConnectTime(B downloadObj) {
        long mConnectTime;
        if (downloadObj instanceof FileDownloadObject) {
            long mStartTime = ((FileDownloadObject) downloadObj).getStartTime();
            long mEndTime = System.currentTimeMillis();
            mConnectTime = mEndTime - mStartTime;
            ((FileDownloadObject) downloadObj).setConnectTime(mConnectTime);
            Logger.debug(TAG, "[", downloadObj.getId(), "]", " connect time:", mConnectTime, " ms");
        }
    }

    /**
     * 记录重定向次数
     *
     * @param obj B
     */
    private void recordRedirect(B obj, int redirectTime) {
        // Stores the current hop count on the object, even when the redirect is refused.
        if (obj instanceof FileDownloadObject) {
            ((FileDownloadObject) obj).setRedirectNum(redirectTime);
            Logger.debug(TAG, "[", obj.getId(), "]", " redirect num:", redirectTime);
        }
    }


    /**
     * Resolves the host of the new download URL to an IP and appends a record with URL, IP, time
     * and hop count to the object's list, creating the list on first use.
     */
    private void saveRedirectInfo(B obj, int redirectTime) {
        String urlAddress = obj.getDownloadUrl();
        //记录重定向下载相关信息
        try {
            URI uri = new URI(urlAddress);
            String host = uri.getHost();
            InetAddress inetAddress = InetAddress.getByName(host);
            String ip = inetAddress.getHostAddress();
            RedirectInfo redirectInfo = new RedirectInfo();
            redirectInfo.setUrl(obj.getDownloadUrl());
            redirectInfo.setIp(ip);
            redirectInfo.setTime(System.currentTimeMillis());
            redirectInfo.setRedirectNum(redirectTime);

            Logger.debug(TAG, "302 redirect info:" + redirectInfo.toString());

            if (((FileDownloadObject) obj).getRedirectInfoList() == null) {
                List<RedirectInfo> redirectInfoList = new ArrayList<>();
                redirectInfoList.add(redirectInfo);
                ((FileDownloadObject) obj).setRedirectInfoList(redirectInfoList);
            } else {
                ((FileDownloadObject) obj).getRedirectInfoList().add(redirectInfo);
            }
        } catch (Exception e) {
            // A failed lookup or URI parse is only printed, so the redirect still goes ahead
            // without a record.
            e.printStackTrace();
        }

    }

    /**
     * 记录单文件下载的时间
     *
     * @param obj B
     */
    private void recordDownloadTime(B obj) {
        // Adds the time since the object's start time to the download time already stored, so
        // totals build up across calls; with a start of 10000, a current time of 15000 and 3000
        // stored, the result is 8000.
        long fileDownloadTime;
        if (obj instanceof FileDownloadObject) {
            long mStartTime = ((FileDownloadObject) obj).getStartTime();
            long mEndTime = System.currentTimeMillis();
            fileDownloadTime = mEndTime - mStartTime + ((FileDownloadObject) obj).getDownloadTime();
            ((FileDownloadObject) obj).setDownloadTime(fileDownloadTime);
            ((FileDownloadObject) obj).setStartTime(mStartTime);

            fileDownloadTime = ((FileDownloadObject) obj).getDownloadTime();
            long mAverageSpeed = ((FileDownloadObject) obj).getAverageSpeed();
            Logger.debug(TAG, "[", obj.getId(), "]", " avg speed:", mAverageSpeed, " KB/s");
            Logger.debug(TAG, "[", obj.getId(), "]", " download time:", fileDownloadTime, " ms");
        }
    }

    //下载失败通知上层
    private void notifyFailure(B obj) {
        // Returns without notifying when no listener is registered.
        Object data;
        if ((FileDownloadAgent.getListener() == null) || !(obj instanceof FileDownloadObject)) {
            return;
        }
        try {
            // The listener receives a clone carrying error code 7000 with event 6, so the object
            // being downloaded keeps its own error code.
            data = obj.clone();
            ((FileDownloadObject) data).errorCode = "7000";

            FileDownloadAgent.getListener().onTaskEvent(6, (FileDownloadObject) data);
        } catch (CloneNotSupportedException e) {
            Logger.debug(TAG, "deliver exception:" + e.getMessage());
        }
    }
}
