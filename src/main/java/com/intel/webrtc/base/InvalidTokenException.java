package com.intel.webrtc.base;

/**
 * A join token (or ICE setting) that cannot be used.
 */
public class InvalidTokenException extends ConferenceException {
    public InvalidTokenException(String message) {
        super(message);
    }
}
