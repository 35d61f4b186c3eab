/*
 * Holds one passport request's settings in a mutable object that callers fill through chained
 * setters and then hand to the executor returned by PassportComponents.getHttpClient(). Each call
 * gets its key when it is created, and that key serves as both key and request tag. A queued flag,
 * set either by execute() or by the executor's markQueued(), makes execute() calls after the first
 * one only return the key.
 */
package com.iqiyi.passportsdk.http.call;

import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.internal.PassportComponents;
import com.iqiyi.passportsdk.network.BaseParser;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One passport request: URL, method (0 GET, 1 POST), params, parser and callback. Built with the
 * set* chain or the short url()/method()/params()/parser() chain; build() returns the call itself.
 * execute(callback) and send(callback) hand it to the installed HTTP executor
 * (PassportComponents' account handler); execute() returns the call's key.
 */
public class ApiCall<T> {
    /**
     * Shared by every call, so two calls created in the same millisecond still get different keys,
     * for example psdk_<millis>_7 and psdk_<millis>_8.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Class<T> resultType;
    private final String key;
    private String url;
    private int method;
    private Map<String, String> params;
    private Map<String, Object> fileParams;
    private Map<String, String> headers;
    private BaseParser parser;
    private ResultCallback<T> callback;
    /**
     * These four stay 0 unless their setter is called; a retry count of 0 makes shouldRetry()
     * false.
     */
    private int timeout;
    private int connectTimeout;
    private int retryCount;
    private int cacheType;
    private boolean noAuth;

    private ApiCall(Class<T> resultType) {
        this.resultType = resultType;
        this.key = "psdk_" + System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet();
    }

    public static <T> ApiCall<T> create(Class<T> resultType) {
        return new ApiCall<>(resultType);
    }

    /**
     * Returns this object, not a copy, so setters called after build() still change the call that
     * was built.
     */
    public ApiCall<T> build() {
        return this;
    }

    public ApiCall<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiCall<T> url(String url) {
        return setUrl(url);
    }

    public ApiCall<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    public ApiCall<T> method(int method) {
        return setMethod(method);
    }

    public ApiCall<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public ApiCall<T> params(Map<String, String> params) {
        return setParams(params);
    }

    public ApiCall<T> setFileParams(Map<String, Object> fileParams) {
        this.fileParams = fileParams;
        return this;
    }

    public ApiCall<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public ApiCall<T> setParser(BaseParser parser) {
        this.parser = parser;
        return this;
    }

    public ApiCall<T> parser(BaseParser parser) {
        return setParser(parser);
    }

    /**
     * A raw ResultCallback is accepted, so nothing at compile time ties it to T; storing it in the
     * typed field is the unchecked step.
     */
    @SuppressWarnings("unchecked")
    public ApiCall<T> setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public ApiCall<T> callback(ResultCallback callback) {
        return setCallback(callback);
    }

    public ApiCall<T> setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ApiCall<T> timeout(int timeout) {
        return setTimeout(timeout);
    }

    public ApiCall<T> setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public ApiCall<T> setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ApiCall<T> retry(int retryCount) {
        return setRetryCount(retryCount);
    }

    public ApiCall<T> cacheType(int cacheType) {
        this.cacheType = cacheType;
        return this;
    }

    /**
     * Same as cacheType(0), which is also the field's value when nothing is set.
     */
    public ApiCall<T> disableCache() {
        this.cacheType = 0;
        return this;
    }

    /**
     * Sets the callback and runs the call on the installed executor.
     */
    public String execute(ResultCallback callback) {
        setCallback(callback);
        return execute();
    }

    public String send(ResultCallback callback) {
        return execute(callback);
    }

    /**
     * Runs the call when it has not been handed to the executor yet, and returns its key.
     */
    public String execute() {
        // The flag is set before the hand-off, so an executor that calls execute() on this call
        // again does not start it a second time; the same holds for enqueue, send and request,
        // which call markQueued() first.
        if (!queued) {
            queued = true;
            PassportComponents.getInstance().getHttpClient().execute(this);
        }
        return key;
    }

    /**
     * Volatile, so a flag set on one thread is seen by execute() on another.
     */
    private volatile boolean queued;

    /**
     * Marks the call as handed to the executor, so a later execute() only returns the key.
     */
    public void markQueued() {
        queued = true;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the same key as getKey().
     */
    public String getRequestTag() {
        return key;
    }

    public Class<T> getResultType() {
        return resultType;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, Object> getFileParams() {
        return fileParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public BaseParser getParser() {
        return parser;
    }

    public ResultCallback<T> getCallback() {
        return callback;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getCacheType() {
        return cacheType;
    }

    /**
     * A count of 0 or any negative count means no retry.
     */
    public boolean shouldRetry() {
        return retryCount > 0;
    }

    public boolean isNoAuth() {
        return noAuth;
    }

    @Override
    public String toString() {
        // Headers and file params are left out of this text.
        return "ApiCall{url=" + url + ", method=" + method + ", params=" + params + "}";
    }
}
