package com.iqiyi.passportsdk.helper;

/**
 * The SDK's common outcome callback. Every method is a no-op by default, so an implementation
 * overrides only the outcomes it cares about. A failure reported through onFailure reaches
 * implementations written against onFailed, and onNetError reaches onNetworkError.
 */
public interface DeviceCallback {
    default void onSuccess() {
    }

    default void onFailure(String code, String msg) {
        onFailed(code, msg);
    }

    default void onFailed(String code, String msg) {
    }

    default void onError() {
    }

    default void onError(String code, String msg) {
        onFailure(code, msg);
    }

    default void onNetworkError() {
    }

    default void onNetError() {
        onNetworkError();
    }

    default void onCancel() {
    }

    default void onFinish() {
    }

    /** The SDK reports a finished request here; callers that only override onSuccess hear it there. */
    default void onComplete() {
        onSuccess();
    }

    default void onTimeout() {
    }

    default void onUnavailable() {
    }

    default void onResult(String code, String msg) {
    }

    /** The session may be renewed with the stored token (PassportTestActivity). */
    default void onAutoRelogin() {
    }

    /** The user has to log in again: the re-login screen with the token and name. */
    default void onGuideLogin(String token, String uname) {
    }
}
