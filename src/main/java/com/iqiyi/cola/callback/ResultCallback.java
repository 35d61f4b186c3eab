package com.iqiyi.cola.callback;

/**
 * Outcome of an operation that returns nothing: success, or the error that stopped it.
 */
public interface ResultCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
