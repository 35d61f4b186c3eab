package com.iqiyi.passportsdk.callback;

/**
 * A value produced in the background, or the error text (may be null or empty) when there is
 * none.
 */
public interface ValueCallback<T> {
    void onResult(T value);

    void onError(String err);
}
