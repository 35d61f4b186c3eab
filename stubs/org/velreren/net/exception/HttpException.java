// Stand-in for the in-house QYNetwork library's HttpException (the library is not served).
package org.velreren.net.exception;

public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /** The HTTP status, or -1 when no response came. */
    public int getStatusCode() {
        return statusCode;
    }
}
