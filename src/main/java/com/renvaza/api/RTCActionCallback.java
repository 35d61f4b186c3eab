package com.renvaza.api;

/**
 * The result of an SDK action (switch views, flash light...): the value, or why it failed.
 */
public interface RTCActionCallback<T> {
    void onSuccess(T result);

    void onFailure(String reason);
}
