package com.iqiyi.passportsdk.helper;

/**
 * Outcome of an SMS-code login or verification. Failures reported with onError or onFailure
 * reach implementations written against onFailed; "phone verification required" (server code
 * P00908, onPhoneRequired) reaches onVerifyRequired.
 */
public interface SmsLoginListener {
    void onSuccess(String authCookie, boolean isNewUser);

    default void onError(String msg) {
        onFailure(msg);
    }

    default void onFailure(String msg) {
        onFailed(msg);
    }

    default void onFailed(String msg) {
    }

    default void onPhoneRequired(String msg) {
        onVerifyRequired(msg);
    }

    default void onVerifyRequired(String msg) {
        onShowInfo(msg);
    }

    /** The server's message for the user (pages that show it as a dialog override this). */
    default void onShowInfo(String msg) {
    }

    default void onNetworkError() {
    }
}
