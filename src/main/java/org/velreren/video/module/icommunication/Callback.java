package org.velreren.video.module.icommunication;

/**
 * The answer of an asynchronous module request: onSuccess with the result, or onFail with the
 * error (which may be null).
 */
public abstract class Callback<T> {
    public void onSuccess(T result) {
    }

    public void onFail(Object error) {
    }
}
