/*
 * Receives the outcome of a fetch: the response text on success, or the exception on failure.
 */
package org.velreren.android.ipv6.config;

/**
 * fetch callback
 */

public interface Callback2 {
    void onFailure(Exception e);
    void onSuccess(String response);
}
