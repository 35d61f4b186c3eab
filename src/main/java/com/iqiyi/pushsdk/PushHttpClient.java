/*
 * Sends asynchronous HTTP GET requests through one OkHttp client that each instance builds in its
 * constructor. The constructor creates a connection pool, a fixed thread pool sized from the CPU
 * count, and a Dispatcher that runs calls on that pool. request forwards to enqueueRequest, which
 * builds the call and hands the caller's Callback to OkHttp. Results reach the caller only through
 * that Callback, and an IOException from enqueueRequest is printed rather than rethrown.
 */
package com.iqiyi.pushsdk;

import android.content.Context;

import com.iqiyi.pushsdk.log.PushLogger;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PushHttpClient {
    private static final String TAG = "b";

    // okhttp 重连接池大小
    private static int maxIdleConnections = 10;
    // okhttp 连接超时, seconds
    private static int timeoutSeconds = 30;

    // okhttp 访问
    private final OkHttpClient client;
    // dispatcher 线程池
    private Dispatcher dispatcher;
    // 线程池
    private ThreadPoolExecutor executor;

    /**
     * Callers get no return value or exception from this method, so they learn the outcome only
     * from the Callback.
     */
    public void request(Context context, String url, Callback callback) {
        try {
            enqueueRequest(context, url, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PushHttpClient() {
        // init okhttpClient
        final ConnectionPool connectionPool = new ConnectionPool(maxIdleConnections, 30, TimeUnit.SECONDS);

        // dispatcher线程池
        int coreThreadPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        // The pool gets two threads per processor plus one, so a 4-core device gets 9 threads.
        PushLogger.log("core thread pool size is " + coreThreadPoolSize);
        // The cast succeeds because newFixedThreadPool returns a ThreadPoolExecutor, and only that
        // type exposes the keep-alive settings below.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(coreThreadPoolSize);
        // 设置非核心线程空闲阈值
        executor.setKeepAliveTime(20, TimeUnit.SECONDS);
        // 设置核心线程空闲阈值
        executor.allowCoreThreadTimeOut(true);

        // OkHttp runs every enqueued call of this client on this executor, so the callbacks run on
        // its threads.
        dispatcher = new Dispatcher(executor);

        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(connectionPool)
                .retryOnConnectionFailure(true)
                .dispatcher(dispatcher)
                .build();
    }

    protected void enqueueRequest(Context context, String url, Callback callback) throws IOException {
        Request.Builder builder = new Request.Builder();
        // 添加url
        if (null == url) {
            // A null url returns without enqueuing anything, so the callback is never invoked.
            return;
        }
        PushLogger.log("start request : " + url);
        builder.url(url);
        Call call = client.newCall(builder.build());
        call.enqueue(callback);
    }
}
