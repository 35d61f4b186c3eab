/*
 * Wraps one OkHttp call. HttpRequestBuilder gathers the method, URL, params, headers, body,
 * timeouts and options, and build() copies them into final fields. enqueue() then builds an OkHttp
 * Request with toRequest(), runs it on a client derived from one shared client, parses a
 * successful body with the loader, and posts the outcome to a main-thread Handler. The params and
 * headers maps are the builder's own instances, not copies, so adding to the builder after build()
 * also changes requests it already built.
 */
package com.velreren.net.core;

import android.os.Handler;
import android.os.Looper;

import com.velreren.network.client.ResultParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request on OkHttp, built with HttpRequestBuilder. GET puts the params on the URL; POST
 * sends them as a form, or inside the multipart body when one is set. enqueue() runs it in the
 * background, loads the body with the loader and reports to the DefaultEnvironment on the main
 * thread.
 */
public class HttpRequest<T> {
    public enum Method {
        GET, POST
    }

    /**
     * The base for every request. newBuilder() in client() keeps its connection pool and
     * dispatcher while applying each request's own retry and timeout settings.
     */
    private static final OkHttpClient SHARED_CLIENT = new OkHttpClient();
    /**
     * Every outcome, success or error, is posted through this handler, so callbacks never run on
     * OkHttp's threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Method method;
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final ResultParser<T> loader;
    private final FileRequestBody body;
    private final HostInterceptor hostInterceptor;
    private final boolean cacheEnabled;
    private final boolean retryOnFailure;
    private final boolean authRequired;
    /**
     * Milliseconds; only values above 0 override the shared client's defaults.
     */
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    private final int callTimeout;

    /**
     * Reachable only through HttpRequestBuilder.build().
     */
    private HttpRequest(HttpRequestBuilder<T> builder) {
        method = builder.method;
        url = builder.url;
        params = builder.params;
        headers = builder.headers;
        loader = builder.loader;
        body = builder.body;
        hostInterceptor = builder.hostInterceptor;
        cacheEnabled = builder.cacheEnabled;
        retryOnFailure = builder.retryOnFailure;
        authRequired = builder.authRequired;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        callTimeout = builder.callTimeout;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    /**
     * Builds requests. Callers subclass it anonymously (new HttpRequestBuilder<T>(){}).
     */
    public static class HttpRequestBuilder<T> {
        /**
         * Defaults are GET, auth required, no retry, and all timeouts 0.
         */
        private Method method = Method.GET;
        private String url;
        /**
         * LinkedHashMap keeps insertion order, so params reach the URL or form in the order they
         * were added. Adding a name again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private ResultParser<T> loader;
        private FileRequestBody body;
        private HostInterceptor hostInterceptor;
        private boolean cacheEnabled;
        private boolean retryOnFailure;
        private boolean authRequired = true;
        private int connectTimeout;
        private int readTimeout;
        private int writeTimeout;
        private int callTimeout;

        public HttpRequestBuilder<T> setMethod(Method method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder<T> setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public HttpRequestBuilder<T> setLoader(ResultParser<T> loader) {
            this.loader = loader;
            return this;
        }

        /** A failed connection is tried once more. */
        public HttpRequestBuilder<T> setRetryOnFailure() {
            this.retryOnFailure = true;
            return this;
        }

        public HttpRequestBuilder<T> setAuthRequired(boolean authRequired) {
            this.authRequired = authRequired;
            return this;
        }

        /** Milliseconds; 0 keeps OkHttp's default. The same for the other timeouts. */
        public HttpRequestBuilder<T> setConnectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public HttpRequestBuilder<T> setReadTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public HttpRequestBuilder<T> setWriteTimeout(int millis) {
            this.writeTimeout = millis;
            return this;
        }

        public HttpRequestBuilder<T> setCallTimeout(int millis) {
            this.callTimeout = millis;
            return this;
        }

        public HttpRequestBuilder<T> setBody(FileRequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * A repeated name replaces the earlier value. These headers are applied after the Host
         * override in toRequest, so a "Host" added here wins.
         */
        public HttpRequestBuilder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequestBuilder<T> addParam(String name, String value) {
            params.put(name, value);
            return this;
        }

        public HttpRequestBuilder<T> setHostInterceptor(HostInterceptor hostInterceptor) {
            this.hostInterceptor = hostInterceptor;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }

    private OkHttpClient client() {
        // Always set, so without setRetryOnFailure the request does not retry a failed connection,
        // even though OkHttp retries by default.
        OkHttpClient.Builder builder = SHARED_CLIENT.newBuilder().retryOnConnectionFailure(retryOnFailure);
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        if (writeTimeout > 0) {
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        if (callTimeout > 0) {
            builder.callTimeout(callTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    private Request toRequest() {
        // HttpUrl.get throws on a malformed URL; enqueue catches this and reports it through
        // onError.
        HttpUrl httpUrl = HttpUrl.get(url);
        String originalHost = httpUrl.host();
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (hostInterceptor != null) {
            // The interceptor sees the URL string as given, before any params are added.
            String host = hostInterceptor.getHostFromUrl(url);
            if (host != null && !host.isEmpty()) {
                urlBuilder.host(host);
            }
        }
        Request.Builder request = new Request.Builder();
        // GET params are appended after any query string already in the URL.
        if (method == Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            request.get();
        } else {
            RequestBody requestBody;
            // With a multipart body, the params become form fields inside it and no separate form
            // is built.
            if (body != null) {
                requestBody = body.toRequestBody(params);
            } else {
                // A null param value is sent as an empty field.
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
                }
                requestBody = form.build();
            }
            request.post(requestBody);
        }
        // If the interceptor returns another host, the connection goes there while the Host header
        // still names the URL's own host.
        HttpUrl target = urlBuilder.build();
        request.url(target);
        if (!target.host().equals(originalHost)) {
            request.header("Host", originalHost);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        return request.build();
    }

    /**
     * Runs the request in the background. Exactly one of the environment's methods is called, on
     * the main thread.
     */
    public void enqueue(final DefaultEnvironment<T> environment) {
        final Request request;
        try {
            // Build errors go through the same error path, so a caller learns of every failure
            // through onError and never from a throw out of enqueue.
            request = toRequest();
        } catch (Exception e) {
            deliverError(environment, e);
            return;
        }
        // The callbacks below run on OkHttp's dispatcher thread and hop to the main thread only
        // through MAIN.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(environment, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an error: a 404 gives "HTTP 404 for " plus the URL,
                    // delivered to onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    ResponseBody responseBody = response.body();
                    // UTF-8 is used when the Content-Type names no charset.
                    String charset = "UTF-8";
                    String text = "";
                    if (responseBody != null) {
                        MediaType type = responseBody.contentType();
                        Charset bodyCharset = type == null ? null : type.charset();
                        if (bodyCharset != null) {
                            charset = bodyCharset.name();
                        }
                        // string() reads the whole body into memory and decodes it itself. The
                        // charset name is passed separately for the loader's own use.
                        text = responseBody.string();
                    }
                    // With no loader set, onSuccess still runs, with a null result.
                    final T result = loader == null ? null : loader.load(text, charset);
                    // The headers are copied before the finally block closes the response.
                    final Map<String, List<String>> headers = response.headers().toMultimap();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            environment.onSuccess(result, headers);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown before the success post, including one from the loader,
                    // goes to onError, and onSuccess is not posted.
                    deliverError(environment, e);
                } finally {
                    // The response is closed in every case, which releases its connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the main thread so onError runs on the same thread as onSuccess.
     */
    private static <T> void deliverError(final DefaultEnvironment<T> environment, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                environment.onError(e);
            }
        });
    }
}
