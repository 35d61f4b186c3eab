/*
 * Contract for running a Runnable, implemented by the dispatcher's backing executor.
 */
package com.velreren.fingerprint2;

public interface FingerPrintDispatcherDelegate {
    void dispatch(Runnable runnable);
}
