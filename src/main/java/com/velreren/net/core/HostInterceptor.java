package com.velreren.net.core;

/**
 * Picks the host a request really connects to; the URL keeps its own host in the Host header.
 * A null or empty answer keeps the URL's host.
 */
public interface HostInterceptor {
    String getHostFromUrl(String url);
}
