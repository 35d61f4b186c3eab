// Stand-in for the velreren network library's com.velreren.net.http.HttpResponse (not served by any registry):
// what HttpRequest.execute got back.
package com.velreren.net.http;

public class HttpResponse<T> {
    private final int statusCode;
    private final long contentLength;
    private final T result;
    private final Exception exception;

    HttpResponse(int statusCode, long contentLength, T result, Exception exception) {
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.result = result;
        this.exception = exception;
    }

    /** True when a response came back (whatever its status). */
    public boolean isSuccess() {
        return exception == null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getContentLength() {
        return contentLength;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
