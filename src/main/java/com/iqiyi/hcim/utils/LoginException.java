package com.iqiyi.hcim.utils;

/**
 * Thrown by LoginManager when the login parameters are not usable.
 */
public class LoginException extends RuntimeException {
    public LoginException(String message) {
        super(message);
    }
}
