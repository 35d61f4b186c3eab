/*
 * Uploads batched report text from ReportDispatcher on a dedicated worker thread. init sets up the
 * shared network layer if it is not yet initialized, starts a HandlerThread, and posts one message
 * for the start reports and one for the QoS reports. Each message makes WorkerHandler fetch the
 * matching text and call upload. upload passes its message code back to scheduleMessage, so each
 * report type repeats on its own loop of about 10 seconds. The instance is created lazily with
 * double-checked locking on a volatile field.
 */
package com.iqiyi.iig.shai.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iqiyi.iig.shai.collect.ReportDispatcher;
import com.iqiyi.iig.shai.util.Logger;
import com.velreren.network.init.NetworkInitHelper;

import org.velreren.baseline.adapter.QYNetworkInitiator;
import org.velreren.baseline.adapter.QYNetworkOperator;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.entity.StringBody;
import org.velreren.net.exception.HttpException;

public class ReportManager {

    private static volatile ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    private boolean initialized = false;
    private HandlerThread workerThread;
    private Handler workerHandler;

    public void init(Context context) {
        if (initialized) {
            return;
        }

        // The network stack is configured here only when it is not yet initialized, with network
        // and pingback thread pools sized 2 to 4.
        if (!NetworkInitHelper.getInstance().isInitialized()) {
            QYNetworkInitiator.Builder builder = new QYNetworkInitiator.Builder();
            builder.netThreadPoolSize(2, 4)
                    .pingbackThreadPoolSize(2, 4);
            NetworkInitHelper.getInstance()
                    .setOperator(new QYNetworkOperator())
                    .setInitiator(builder.build())
                    .init(context);
        }

        // Later calls to init return early, so repeated calls do not start another worker thread
        // or another pair of loops.
        initialized = true;
        workerThread = new HandlerThread("worker");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
        // Both loops begin almost at once, after a 2 ms delay; the message codes double as the
        // request types that upload reschedules.
        workerHandler.sendEmptyMessageDelayed(MSG_UPLOAD_START, 2);
        workerHandler.sendEmptyMessageDelayed(MSG_UPLOAD_QOS, 2);
    }

    /**
     * Text that is empty or shorter than 20 characters is not sent; the same message code is
     * posted again after 1000 * 10 = 10000 ms. A sent request also posts the same message code
     * again after 10000 ms. It retries up to 3 times, and its callbacks run on a work thread and
     * ignore the result.
     */
    public void upload(String text, int requestType, String url) {
        if (TextUtils.isEmpty(text) || text.length() < 20) {
            scheduleMessage(requestType, 1000 * 10);
            return;
        }

        Logger.log("QYAR", "upload = " + text);
        new Request
                .Builder()
                .method(Request.Method.POST)
                .setBody(new StringBody(text))
                .url(url)
                .callBackOnWorkThread()
                .maxRetry(3)
                .build(String.class)
                .sendRequest(new IHttpCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onErrorResponse(HttpException httpException) {
                    }
                });
        // Rescheduling happens right after sendRequest returns, without waiting for the callbacks,
        // so the next upload comes 10000 ms after this call whatever the outcome.
        scheduleMessage(requestType, 1000 * 10);
    }

    /**
     * Before init the call does nothing, since the worker handler is not created yet.
     */
    private void scheduleMessage(int what, int delay) {
        if (initialized) {
            workerHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private static final int MSG_UPLOAD_START = 2;
    private static final int MSG_UPLOAD_QOS = 3;

    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with other codes are ignored; this class posts only these two codes.
            switch (msg.what) {
                case MSG_UPLOAD_START:
                    upload(ReportDispatcher.getInstance().getMessage(ReportDispatcher.ReportType.START), MSG_UPLOAD_START,
                            "http://report.example/b"
                    );
                    break;
                case MSG_UPLOAD_QOS:
                    upload(ReportDispatcher.getInstance().getMessage(ReportDispatcher.ReportType.QOS), MSG_UPLOAD_QOS,
                            "http://report.example/qos"
                    );
                    break;
            }
        }
    }
}
