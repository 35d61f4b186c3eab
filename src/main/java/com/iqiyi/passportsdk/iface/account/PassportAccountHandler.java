package com.iqiyi.passportsdk.iface.account;

import com.iqiyi.passportsdk.http.call.ApiCall;

/**
 * Runs passport requests (the HTTP executor, PBHttpProxy in the app). enqueue, send and request
 * are the names callers use for the same asynchronous execution; each marks the call as queued,
 * so a later ApiCall.execute() returns its key without running it again.
 */
public interface PassportAccountHandler {
    <T> void execute(ApiCall apiCall);

    default void enqueue(ApiCall apiCall) {
        apiCall.markQueued();
        execute(apiCall);
    }

    default void send(ApiCall apiCall) {
        apiCall.markQueued();
        execute(apiCall);
    }

    default void request(ApiCall apiCall) {
        apiCall.markQueued();
        execute(apiCall);
    }
}
