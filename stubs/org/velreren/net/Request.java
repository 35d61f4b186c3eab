// Stand-in for the in-house QYNetwork library's Request (the library is not served): sends the request with
// HttpURLConnection on the library's thread pool, retrying failures up to maxRetry times, and answers on the worker
// thread (callBackOnWorkThread) or on the main thread.
package org.velreren.net;

import android.os.Handler;
import android.os.Looper;

import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.entity.StringBody;
import org.velreren.net.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Request<T> {
    public enum Method {
        GET, POST
    }

    private static volatile ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Method method;
    private final String url;
    private final StringBody body;
    private final boolean callBackOnWorkThread;
    private final int maxRetry;
    private final Class<T> responseType;

    private Request(Builder builder, Class<T> responseType) {
        this.method = builder.method;
        this.url = builder.url;
        this.body = builder.body;
        this.callBackOnWorkThread = builder.callBackOnWorkThread;
        this.maxRetry = builder.maxRetry;
        this.responseType = responseType;
    }

    /** Used by NetworkInitHelper to apply the initiator's pool size. */
    public static void setExecutor(ExecutorService newExecutor) {
        executor = newExecutor;
    }

    public String getUrl() {
        return url;
    }

    public Method getMethod() {
        return method;
    }

    public void sendRequest(final IHttpCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpException lastError = null;
                for (int attempt = 0; attempt <= Math.max(0, maxRetry); attempt++) {
                    try {
                        deliver(callback, execute(), null);
                        return;
                    } catch (HttpException e) {
                        lastError = e;
                    }
                }
                deliver(callback, null, lastError);
            }
        });
    }

    private T execute() throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            connection.setRequestMethod(method.name());
            if (method == Method.POST && body != null) {
                byte[] bytes = body.getContent().getBytes(Charset.forName("UTF-8"));
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException("HTTP " + code, code, null);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return convert(new String(buffer.toByteArray(), Charset.forName("UTF-8")));
            }
        } catch (IOException e) {
            throw new HttpException(String.valueOf(e), -1, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(String text) {
        if (responseType == null || responseType == String.class || responseType == Object.class) {
            return (T) text;
        }
        throw new IllegalArgumentException("unsupported response type " + responseType);
    }

    private void deliver(final IHttpCallback<T> callback, final T response, final HttpException error) {
        if (callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onResponse(response);
                } else {
                    callback.onErrorResponse(error);
                }
            }
        };
        if (callBackOnWorkThread) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static class Builder {
        private Method method = Method.GET;
        private String url;
        private StringBody body;
        private boolean callBackOnWorkThread;
        private int maxRetry;

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder setBody(StringBody body) {
            this.body = body;
            return this;
        }

        public Builder callBackOnWorkThread() {
            this.callBackOnWorkThread = true;
            return this;
        }

        public Builder maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public <T> Request<T> build(Class<T> responseType) {
            return new Request<>(this, responseType);
        }
    }
}
