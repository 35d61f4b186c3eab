package org.velreren.android.ipv6.config;

/**
 * real fetch details
 */

public interface Requester {
    /**
     * The result comes back through the callback, not as a return value.
     */
    public void request(String url, Callback2 callback);
}
