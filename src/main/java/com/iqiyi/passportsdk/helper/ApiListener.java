package com.iqiyi.passportsdk.helper;

/**
 * The answer of an open-API request (PassportAccountApi): the parsed value, the server's refusal
 * (code and message), or a network failure.
 */
public interface ApiListener<T> {
    void onSuccess(T result);

    void onFailed(String code, String msg);

    void onNetworkError();
}
