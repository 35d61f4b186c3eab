// Stand-in for the in-house device fingerprint (dfp) SDK, not served by any registry: a storage read failure.
package com.velreren.device.fingerprint.exception;

public class FingerPrintException extends Exception {
    public FingerPrintException(String message) {
        super(message);
    }

    public FingerPrintException(String message, Throwable cause) {
        super(message, cause);
    }
}
