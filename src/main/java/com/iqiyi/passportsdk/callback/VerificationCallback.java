package com.iqiyi.passportsdk.callback;

/**
 * Outcome of an SMS verification request: success, a required account binding, a server error
 * (code and message) or a network error.
 */
public interface VerificationCallback {
    void onSuccess();

    default void onRequireBind() {
    }

    void onError(String code, String msg);

    default void onNetworkError() {
    }
}
