package com.iqiyi.passportsdk.http.callback;

/**
 * Result of one passport request: the parsed value on success, the error or server message on
 * failure. Implementations written against onFailed get the failure through onFailure too.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    default void onFailure(Object error) {
        onFailed(error);
    }

    default void onFailed(Object error) {
    }

    /**
     * A transport error (no answer from the server, or an unparsable one) is a failure carrying
     * the exception, which may be null.
     */
    default void onError(Object error) {
        onFailure(error);
    }
}
