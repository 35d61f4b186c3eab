package com.intel.webrtc.base;

/**
 * The result of an asynchronous conference action.
 */
public interface Callback2<T> {
    void onSuccess(T result);

    void onFailure(ConferenceException e);
}
