// Stand-in for the velreren network library's com.velreren.net.http.HttpRequest (not served by any registry),
// written from its caller (CdnDownloadFileTask): a blocking request over HttpURLConnection that hands back the
// status, length and body stream; a request that gets no response carries its exception as the cause.
package com.velreren.net.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest<T> {

    public enum Method {
        GET, POST, HEAD
    }

    private final String url;
    private final Method method;
    private final int connectTimeout;
    private final int readTimeout;
    private final Map<String, String> headers;

    private HttpRequest(HttpRequestBuilder<T> builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.headers = builder.headers;
    }

    public String getUrl() {
        return url;
    }

    /** Sends the request and waits for the response head; the body is left open in the result. */
    @SuppressWarnings("unchecked")
    public HttpResponse<T> execute() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null && !e.getValue().isEmpty()) {
                    conn.addRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = conn.getResponseCode();
            InputStream body = null;
            if (code >= 200 && code < 300) {
                body = conn.getInputStream();
            }
            return new HttpResponse<>(code, conn.getContentLengthLong(), (T) body, null);
        } catch (Exception e) {
            return new HttpResponse<>(-1, -1, null, new Exception("request failed: " + url, e));
        }
    }

    public static class HttpRequestBuilder<T> {
        private String url;
        private Method method = Method.GET;
        private int connectTimeout = 30000;
        private int readTimeout = 30000;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public HttpRequestBuilder<T> url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder<T> method(Method method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder<T> connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public HttpRequestBuilder<T> readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        /** The body type; only InputStream is delivered. */
        public HttpRequestBuilder<T> genericType(Class<T> type) {
            return this;
        }

        public HttpRequestBuilder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }
}
