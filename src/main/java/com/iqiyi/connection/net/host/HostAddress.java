package com.iqiyi.connection.net.host;

/**
 * A connector host and port to try, with the failure of the last attempt on it.
 */
public class HostAddress {
    private final String host;
    private final int port;
    private Exception exception;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
