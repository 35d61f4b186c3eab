/*
 * Downloads a file over HTTP into the object's downloading path, resuming from however many bytes
 * that file already holds. fetchSegment builds a GET request whose Range starts at the current
 * file length and executes it. It passes a successful response to handleResponse and a failed one
 * to handleResponseError; both turn the outcome into an integer result and an error-code string on
 * the download object. writeStream appends the body to the file through a 16 KB buffer, reports
 * speed and progress every sliceSize milliseconds, and stops early once setEnabled(false) clears
 * the running flag. openStream and getRemoteSize reuse the same request builder, and the 416 retry
 * count and first-callback flag persist across calls on one instance.
 */
package com.iqiyi.video.download.filedownload.cdn;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.helper.ExceptionReporter;
import com.iqiyi.video.download.filedownload.helper.FileDownloadHelper;
import com.iqiyi.video.download.filedownload.helper.Logger;
import com.velreren.base.utils.device.DeviceUtils;
import com.velreren.net.http.HttpRequest;
import com.velreren.net.http.HttpResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * CDN下载
 */
public class CdnDownloadFileTask<B extends FileDownloadObject> implements DownloadSource<B> {
    private static final String TAG = "CdnDownloadFileTask_OkHttp";

    /**
     * Needed only for building headers: the device id, network type and traffic parameters are
     * read through it.
     */
    private Context context;
    /**
     * Volatile because setEnabled may be called from another thread while writeStream loops; the
     * loop rereads it before every read so a cancel takes effect within one read.
     */
    private volatile boolean running = true;
    //retry count for 416.
    private int retryCount = 0;
    //whether call back at first time.
    private boolean firstCallback = true;
    private long completedBytes = 0;

    /**
     * The instance is stateful, so it is meant to serve one download object at a time.
     */
    public CdnDownloadFileTask(Context context) {
        this.context = context;
    }

    @Override
    public int fetchSegment(B downloadObject, long sliceSize, DownloadCallback<B> downloadCallback) {
        // Marks the start for the elapsed-time debug logs below.
        final long startTime = System.currentTimeMillis();
        final String tvId = FileDownloadHelper.wrapWithBrackets(downloadObject.getId());
        final String fileId = downloadObject.getDownloadUrl();
        // The bytes already on disk become the Range start, so an interrupted download resumes by
        // appending; a missing file has length 0 and the request starts from byte 0.
        final long completedSize = new File(downloadObject.getDownloadingPath()).length();
        // An end of -1 leaves the range open, asking for everything from completedSize to the end
        // of the file.
        final HttpRequest request = buildRequest(fileId, completedSize, -1);
        Logger.debug(TAG, tvId, " construct http header" + FileDownloadHelper.formatElapsed(startTime));
        HttpResponse<InputStream> httpResponse = request.execute();
        // Measured right after execute, so it covers the time since the object's start time up to
        // the response.
        recordConnectTime(downloadObject);
        onRequestBuilt(downloadObject, request);

        int responseCode = httpResponse.getStatusCode();
        Logger.debug(TAG, tvId, " fileid:", fileId);
        Logger.debug(TAG, tvId, " filepath:", downloadObject.getDownloadPath());
        Logger.debug(TAG, tvId, " response code:", responseCode);
        Logger.debug(TAG, tvId, " http response" + FileDownloadHelper.formatElapsed(startTime));
        if (httpResponse != null && httpResponse.isSuccess()) {
            return handleResponse(downloadObject, sliceSize, downloadCallback, request, httpResponse);
        } else {
            return handleResponseError(downloadObject, httpResponse);
        }
    }

    /**
     * Dispatches on the status code of a response already reported as successful; 200 and 206 hand
     * the open body to writeStream, and each other code sets an error code and returns without
     * reading it.
     */
    private int handleResponse(B downloadObject, long sliceSize, DownloadCallback<B> downloadCallback, HttpRequest<InputStream> request, HttpResponse<InputStream> httpResponse) {
        final int responseCode = httpResponse.getStatusCode();
        // Only the 200 and 206 branches consume the body, so every other code closes it here to
        // release the connection.
        if (responseCode != 200 && responseCode != 206) {
            closeBody(httpResponse);
        }
        if (responseCode != -1) {
            switch (responseCode) {
                case 200:
                    // A full body replaces any partial file instead of being appended to it.
                    FileDownloadHelper.deleteFileQuietly(new File(downloadObject.getDownloadingPath()));
                // Reached both by 206 and, through the missing break, by 200 after the delete
                // above. The content length is stored first and writeStream then adds the bytes
                // already on disk to it.
                case 206: {
                    downloadObject.setFileSize(httpResponse.getContentLength());
                    return writeStream(downloadObject, sliceSize, downloadCallback, request, httpResponse);
                }
                case 408:
                    // request timeout
                    Logger.debug(TAG, downloadObject.getId(), " download file return code:408");
                    downloadObject.setErrorCode("10021");
                    return 1003;
                // Range not satisfiable: the local file is discarded so the next fetchSegment sees
                // length 0 and asks again from byte 0.
                case 416:
                    //recursion
                    Logger.debug(TAG, downloadObject.getId(), " download file return code:416");
                    downloadObject.setErrorCode("10015");
                    downloadObject.setCompleteSize(0);
                    FileDownloadHelper.deleteFileQuietly(new File(downloadObject.getDownloadingPath()));
                    // retryCount is an instance field, so this allows three recursive retries in
                    // the life of the task; the fourth 416 returns 1001 with the partial file
                    // already deleted.
                    if (retryCount >= 3) {
                        Logger.debug(TAG, downloadObject.getId(), " download file 416 exceed max times");
                        return 1001;
                    }
                    retryCount++;
                    Logger.debug(TAG, downloadObject.getId(), " recursive time: = ", retryCount);
                    return fetchSegment(downloadObject, sliceSize, downloadCallback);
                default:
                    downloadObject.setErrorCode("10016-" + httpResponse.getStatusCode());
                    return 1001;
            }
        } else {
            Logger.debug(TAG, downloadObject.getId(), " download file return code:-1");
            downloadObject.setErrorCode("10020");
            return 1003;
        }
    }

    /**
     * Classifies the exception's cause. The checks go from most to least specific because
     * SocketTimeoutException, SocketException and SSLException are all IOException subclasses;
     * moving the IOException test earlier would swallow them. With no exception or no cause it
     * returns 1001 and sets no error code.
     */
    private int handleResponseError(B downloadObject, HttpResponse<InputStream> httpResponse) {
        if (httpResponse.getException() == null || httpResponse.getException().getCause() == null) {
            return 1001;
        }
        Throwable throwable = httpResponse.getException().getCause();
        if (throwable instanceof SocketTimeoutException) {
            Logger.debug(TAG, downloadObject.getId(), " get response code failed for:", throwable.getMessage());
            downloadObject.setErrorCode("10010");
            downloadObject.setErrorInfo(throwable.getMessage());
            return 1003;
        } else if (throwable instanceof SocketException) {
            Logger.debug(TAG, downloadObject.getId(), " get response code failed for:", throwable.getMessage());
            downloadObject.setErrorCode("10019");
            downloadObject.setErrorInfo(throwable.getMessage());
            return 1003;
        } else if (throwable instanceof SSLException) {
            Logger.debug(TAG, downloadObject.getId(), " get response code failed for:", throwable.getMessage());
            downloadObject.setErrorCode("10012");
            downloadObject.setErrorInfo(throwable.getMessage());
            return 1004;
        } else if (throwable instanceof IOException) {
            Logger.debug(TAG, downloadObject.getId(), " get response code failed for:", throwable.getMessage());
            downloadObject.setErrorCode("10007");
            downloadObject.setErrorInfo(throwable.getMessage());
            return 1002;
        } else {
            Logger.debug(TAG, downloadObject.getId(), " get response code failed for:", throwable.getMessage());
            downloadObject.setErrorCode("10022");
            downloadObject.setErrorInfo(throwable.getMessage());
            return 1001;
        }
    }

    @Override
    public InputStream openStream(String url, long rangeStart, long rangeEnd) throws Exception {
        HttpRequest request = buildRequest(url, rangeStart, rangeEnd);
        HttpResponse<InputStream> httpResponse = request.execute();
        if (httpResponse != null && httpResponse.isSuccess()) {
            return httpResponse.getResult();
        } else {
            return null;
        }
    }

    @Override
    public long getRemoteSize(String url) {
        HttpRequest request = buildRequest(url, -1, -1);
        HttpResponse<InputStream> httpResponse = request.execute();
        if (httpResponse != null && httpResponse.isSuccess()) {
            long size = httpResponse.getContentLength();
            closeBody(httpResponse);
            return size;
        } else {
            if (httpResponse != null) {
                closeBody(httpResponse);
            }
            return 0;
        }
    }

    /**
     * Read by writeStream on every loop pass to decide whether to abort.
     */
    public boolean getRunning() {
        return running;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.running = enabled;
    }


    /**
     * create request
     *
     * @param url   request url
     * @param start offset range start
     * @param end   offset range end
     * @return the request
     */
    private HttpRequest buildRequest(String url, long start, long end) {
        // Both timeouts are 30 seconds, and the generic type makes the response result the raw
        // body InputStream used by writeStream and openStream.
        HttpRequest.HttpRequestBuilder<InputStream> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.url(url);
        builder.method(HttpRequest.Method.GET);
        builder.connectTimeout(30000);
        builder.readTimeout(30000);
        builder.genericType(InputStream.class);
        Map<String, String> headers = buildHeaders(context, start, end);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Builds the request headers, including the byte range.
     */
    private HashMap<String, String> buildHeaders(Context context, long start, long end) {
        // Every request carries keep-alive, the device user agent, the device id, the network type
        // and traffic parameters, plus the Range value built below.
        HashMap<String, String> headers = new HashMap<>(8);
        headers.put("Connection", "Keep-Alive");
        headers.put("User-Agent", DeviceUtils.getUserAgent());
        StringBuilder builder = new StringBuilder();
        // Examples: start 4000, end 8999 gives bytes=4000-8999; start 4000, end -1 gives
        // bytes=4000-; an end not above start is dropped, so start 4000, end 4000 also gives
        // bytes=4000-. With start -1 the Range value stays empty.
        if (start != -1) {
            builder.append("bytes=" + start + "-");
            if (end != -1 && end > start) {
                builder.append(end);
            }
        }
        headers.put("Range", builder.toString());
        headers.put("qyid", DeviceUtils.getQiyiId(context));
        //network
        headers.put("NetType", FileDownloadHelper.getNetType(context));
        //traffic params
        FileDownloadHelper.addTrafficParamsToMap(context, headers);
        return headers;
    }

    /**
     * Appends the response body to the downloading file and returns 1000 at end of stream. A
     * cancel returns 1001, and an IO failure returns 1003 or 1002 with an error code set.
     */
    private int writeStream(B downloadObject, long sliceSize, DownloadCallback<B> downloadCallback, HttpRequest<InputStream> request, HttpResponse<InputStream> httpResponse) {
        final String tvId = FileDownloadHelper.wrapWithBrackets(downloadObject.getId());
        // Clears any error code left by an earlier attempt before this one starts writing.
        downloadObject.setErrorCode("");
        InputStream inputStream = null;
        BufferedInputStream in = null;
        FileOutputStream output = null;
        try {
            if (request != null) {
                //http url
                downloadObject.setConnectionUrl("");
                Logger.debug(TAG, tvId, " connection url:" + "");
            }
            //body stream
            inputStream = httpResponse.getResult();
            if (inputStream == null) {
                Logger.debug(TAG, tvId, " input stream is null");
                downloadObject.setErrorCode("10005");
                return 1002;
            }

            //write to file.
            byte data[] = new byte[1024 * 16];
            // Here getFileSize still holds the response's Content-Length set just before this
            // call, which for a 206 is only the remaining bytes.
            long realContentLength = downloadObject.getFileSize();
            long total = new File(downloadObject.getDownloadingPath()).length();
            File outFile = new File(downloadObject.getDownloadingPath());
            Logger.debug(TAG, tvId, " content length:", realContentLength);
            Logger.debug(TAG, tvId, " complete size:", total);
            //validate the content length
            if (realContentLength <= 0) {
                Logger.error(TAG, tvId, " error content length:", realContentLength);
            } else {
                total = total < 0 ? 0 : total;
                // Turns the remaining length into the full size. Example: 4000 bytes on disk and a
                // Content-Length of 6000 give a file size of 10000; after a 200 the file was
                // deleted, so total is 0 and the size stays 6000.
                long newTotal = total + realContentLength;
                //update total size.
                if (newTotal > 0 && newTotal != downloadObject.getFileSize()) {
                    Logger.debug(TAG, tvId, " update total size:", newTotal);
                    downloadObject.setFileSize(newTotal);
                }
            }

            in = new BufferedInputStream(inputStream);
            // Opened in append mode so new bytes follow the part already on disk rather than
            // overwriting it.
            output = new FileOutputStream(outFile, true);
            // Progress counts from the bytes already present, so completeSize reflects the whole
            // file rather than only this response.
            long currentLength = total;
            int bytesRead;
            int tempRead = 0;
            long time = System.currentTimeMillis();
            Logger.debug(TAG, tvId, " get input stream ", FileDownloadHelper.formatElapsed(completedBytes));
            while (true) {
                if (!getRunning()) {
                    //for cancel
                    Logger.debug(TAG, tvId, " is abort while write stream to file");
                    downloadObject.setErrorCode("10017");
                    recordDownloadTime(downloadObject);
                    return 1001;
                }
                long time2 = System.currentTimeMillis();
                // Reads into the unfilled tail of the buffer, so small network reads accumulate
                // until 16 KB is ready. Example: reads of 10000 and 6384 bytes fill 16384 and
                // trigger one write.
                bytesRead = in.read(data, tempRead, data.length - tempRead);
                // At end of stream any partly filled buffer must be written here, otherwise its
                // last bytes would be lost.
                if (bytesRead == -1) {
                    //complete write, update the downloaded size.
                    if (tempRead > 0) {
                        output.write(data, 0, tempRead);
                    }
                    // callback
                    if (downloadCallback != null) {
                        downloadObject.setCompleteSize(currentLength);
                        downloadCallback.onProgress(downloadObject);
                        recordDownloadTime(downloadObject);
                    }
                    return 1000;
                }
                currentLength += bytesRead;
                //update speed
                if (time2 - time >= sliceSize || firstCallback) {
                    if (firstCallback) {
                        firstCallback = false;
                        Logger.debug(TAG, tvId, " first callback ", FileDownloadHelper.formatElapsed(this.completedBytes));
                    }
                    // Bytes since the previous report, not since the start, so speed is the rate
                    // over the last interval.
                    long bytes = currentLength - total;
                    // Bytes are scaled to per second before dividing, so 1500 bytes in 1000 ms
                    // gives 1500.
                    long speed = ((time2 - time) != 0) ? bytes * 1000 / (time2 - time) : 0;
                    downloadObject.setSpeed(speed);
                    downloadObject.setCompleteSize(currentLength);
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(downloadObject);
                    }
                    // Moving total and time forward makes the next interval measure from this
                    // report.
                    total = currentLength;
                    time = time2;
                }
                tempRead += bytesRead;
                if (tempRead < data.length) {
                    continue;
                }
                // Written only once the buffer is full, which keeps file writes to 16 KB each.
                output.write(data, 0, data.length);
                tempRead = 0;
            }
        } catch (SocketTimeoutException ex) {
            Logger.debug(TAG, downloadObject.getId(), " download failed for:", ex.getMessage());
            downloadObject.setErrorCode("10010");
            downloadObject.setErrorInfo(ex.getMessage());
            return 1003;
        } catch (SocketException ex) {
            Logger.debug(TAG, downloadObject.getId(), " download failed for:", ex.getMessage());
            downloadObject.setErrorCode("10019");
            downloadObject.setErrorInfo(ex.getMessage());
            return 1003;
        } catch (IOException ex) {
            Logger.debug(TAG, downloadObject.getId(), " download failed for:", ex.getMessage());
            downloadObject.setErrorCode("10007");
            downloadObject.setErrorInfo(ex.getMessage());
            return 1002;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    private void onRequestBuilt(B downloadObject, HttpRequest request) {
    }

    /**
     * Used for responses whose body is not read; a close failure is reported rather than thrown so
     * the caller's result code still applies.
     */
    private static void closeBody(HttpResponse<InputStream> httpResponse) {
        try {
            InputStream body = httpResponse.getResult();
            if (body != null) {
                body.close();
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * The time is elapsed milliseconds since the object's recorded start time; setConnectTime
     * overwrites any earlier value.
     */
    private void recordConnectTime(B downloadObject) {
        if (downloadObject instanceof FileDownloadObject) {
            final FileDownloadObject object = (FileDownloadObject) downloadObject;
            final long connectStartTime = object.getStartTime();
            final long connectTime = System.currentTimeMillis() - connectStartTime;
            object.setConnectTime(connectTime);
            Logger.debug(TAG, "[", downloadObject.getId(), "]", " connect time:", connectTime, " ms");
        }
    }

    /**
     * record the time
     */
    private void recordDownloadTime(B downloadObject) {
        // Adds the time elapsed since the object's start time to its accumulated download time, so
        // several attempts sum up. Example: 2000 ms stored, start at t and now t+500 gives 2500
        // ms.
        if (downloadObject instanceof FileDownloadObject) {
            final FileDownloadObject object = (FileDownloadObject) downloadObject;
            final long startTime = object.getStartTime();
            final long endTime = System.currentTimeMillis();
            final long downloadTime = object.getDownloadTime() + (endTime - startTime);
            object.setDownloadTime(downloadTime);
            // Writes back the same start time that was read above.
            object.setStartTime(startTime);
            final long newDownloadTime = object.getDownloadTime();
            final long averageSpeed = object.getAverageSpeed();
            Logger.debug(TAG, "[", downloadObject.getId(), "]", " avg speed:", averageSpeed, " KB/s");
            Logger.debug(TAG, "[", downloadObject.getId(), "]", " download time:", newDownloadTime, " ms");
        }
    }

}
