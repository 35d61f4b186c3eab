/*
 * Runs fingerprint-related tasks by handing each Runnable to one static delegate.
 */
package com.velreren.fingerprint2;

public class FingerPrintDispatcher {
    private static FingerPrintDispatcherDelegate delegate = new FingerPrintDispatcherImpl();
    public static void dispatch(Runnable runnable) {
        delegate.dispatch(runnable);
    }
}
