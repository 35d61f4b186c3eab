package com.intel.webrtc.base;

/**
 * A failed conference action; the message says what went wrong.
 */
public class ConferenceException extends Exception {
    public ConferenceException(String message) {
        super(message);
    }
}
