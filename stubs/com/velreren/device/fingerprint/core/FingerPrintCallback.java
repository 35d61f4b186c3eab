// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: the result callback.
package com.velreren.device.fingerprint.core;

public interface FingerPrintCallback<T> {
    void onSuccess(T result);

    void onFail(String msg);
}
